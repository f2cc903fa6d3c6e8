package app.lordalix.ui;

/**
 * The five settings pages that MainActionHandler builds. Only EnumSwitchMaps reads this enum,
 * by ordinal; the order of the constants is not known from the code that uses them.
 */
public enum SectionType {
    PLAYLIST,
    PLAYBACK,
    MEDIA,
    CONTROLS,
    CATEGORIES
}
