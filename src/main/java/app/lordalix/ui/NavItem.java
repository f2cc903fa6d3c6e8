package app.lordalix.ui;

/**
 * Top-navigation target of the programme guide. When the guide has one, it shows the nav bar; a
 * chosen section key ("my", "live", "movie", "series", "settings", "search") is handed here after
 * the guide is dismissed.
 */
public interface NavItem {
    void onSelected(String sectionKey);
}
