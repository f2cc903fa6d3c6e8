/*
 * Regexes for trimming decorations from titles, such as a leading "[HD] ", a "UK: " style prefix,
 * or a trailing " (2004)".
 */
package app.lordalix.ui;

import kotlin.text.Regex;

public abstract class TitlePatterns {
    public static final Regex leadingTagPattern = new Regex("^\\s*[\\[(][^\\])]{1,12}[\\])]\\s*");
    public static final Regex channelPrefixPattern = new Regex("^\\s*[A-Z0-9][A-Z0-9+._/&-]{0,11}\\s*[|\\-–:]\\s+");
    public static final Regex trailingYearPattern = new Regex("\\s*[(\\[](?:(?:19|20)\\d{2}|[A-Z]{2,3})[)\\]]\\s*$");
}
