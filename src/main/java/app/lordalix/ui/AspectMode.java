package app.lordalix.ui;

/**
 * How the picture fills the screen, as the first three picture modes of PictureModePrefs. Only
 * AspectModeMappings reads it, by ordinal.
 */
public enum AspectMode {
    FIT,
    STRETCH,
    ZOOM
}
