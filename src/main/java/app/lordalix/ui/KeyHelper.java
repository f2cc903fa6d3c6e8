package app.lordalix.ui;

/**
 * Keys and checks shared by the offline downloads and the background catalogue prefetch.
 */
public final class KeyHelper {
    public KeyHelper() {
    }

    /**
     * Key of an entry's offline download and of its pending slot: SHA-256 hex of
     * "category/id/url", so the same entry in the same category always maps to one download.
     */
    public static String keyFor(ChannelEntry entry, String category) {
        return PlaylistUtilsKt.sha256Hex(category + "/" + entry.id + "/" + entry.url);
    }

    /**
     * Whether a movie or series catalogue should be fetched again: it is not loaded, has no save
     * time, is older than a day, or a refresh is forced (the catalogue validity rule of
     * PlaylistUtil.isCacheExpired).
     */
    public static boolean shouldRefresh(boolean loaded, Long updatedAtMillis, boolean force) {
        return PlaylistUtil.isCacheExpired(loaded, updatedAtMillis, force);
    }
}
