/*
 * Declares lookups for a subtitle index by hash, for subtitle lists and for languages.
 */
package app.lordalix.ui;

import java.util.List;

public interface SubtitleDao {
    int findIndex(String hash);

    List getSubtitles(int subId, String userId, String format);

    List getLanguages(int userId, int movieId, String format);
}
