package app.lordalix.ui;

public abstract class TitlePatterns {
    /**
     * Matches a leading tag in brackets or parentheses, such as "[HD] ".
     */
    public static final runtime.RegexPattern leadingTagPattern = new runtime.RegexPattern("^\\s*[\\[(][^\\])]{1,12}[\\])]\\s*");
    /**
     * Matches a short uppercase prefix followed by a separator, such as "UK | ".
     */
    public static final runtime.RegexPattern channelPrefixPattern = new runtime.RegexPattern("^\\s*[A-Z0-9][A-Z0-9+._/&-]{0,11}\\s*[|\\-–:]\\s+");
    /**
     * Matches a trailing year or code, such as "(2019)" or "[EN]".
     */
    public static final runtime.RegexPattern trailingYearPattern = new runtime.RegexPattern("\\s*[(\\[](?:(?:19|20)\\d{2}|[A-Z]{2,3})[)\\]]\\s*$");
}
