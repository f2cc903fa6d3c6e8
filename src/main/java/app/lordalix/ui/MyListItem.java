package app.lordalix.ui;

import java.util.Objects;

/**
 * One card of the My List shelves: a movie or series, with its resume state and, for the
 * downloads shelf, the download's status text and id. Value type.
 */
public final class MyListItem {
    public final ChannelEntry channel;
    /** "movie" or "series"; the My List filters compare it with FilterType.key. */
    public final String kind;
    /** Watched fraction 0..1 for Continue Watching; 0 when unknown. */
    public final float progress;
    /** Resume position in ms; 0 when none. */
    public final long resumeMs;
    /** Download status text; blank when the item is not a download. */
    public final String downloadStatus;
    /** Download id (DownloadRequest.id); blank when the item is not a download. */
    public final String downloadId;
    /** The kind under the name DownloadRetryListener reads (the cachedParams value, as in MainActionHandler). */
    public final String source;
    /** The kind again, as the content type ItemClickAction builds the source key from. */
    public final String sourceId;

    public MyListItem(ChannelEntry channel, String kind, float progress, long resumeMs, String downloadStatus, String downloadId) {
        this.channel = channel;
        this.kind = kind;
        this.progress = progress;
        this.resumeMs = resumeMs;
        this.downloadStatus = downloadStatus;
        this.downloadId = downloadId;
        this.source = kind;
        this.sourceId = kind;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MyListItem)) {
            return false;
        }
        MyListItem item = (MyListItem) other;
        return Objects.equals(this.channel, item.channel) && Objects.equals(this.kind, item.kind)
                && Float.compare(this.progress, item.progress) == 0 && this.resumeMs == item.resumeMs
                && Objects.equals(this.downloadStatus, item.downloadStatus) && Objects.equals(this.downloadId, item.downloadId);
    }

    @Override
    public final int hashCode() {
        int result = Objects.hashCode(this.channel);
        result = result * 31 + Objects.hashCode(this.kind);
        result = result * 31 + Float.hashCode(this.progress);
        result = result * 31 + Long.hashCode(this.resumeMs);
        result = result * 31 + Objects.hashCode(this.downloadStatus);
        return result * 31 + Objects.hashCode(this.downloadId);
    }

    @Override
    public final String toString() {
        return "MyListItem(channel=" + this.channel + ", kind=" + this.kind + ", progress=" + this.progress
                + ", resumeMs=" + this.resumeMs + ", downloadStatus=" + this.downloadStatus + ", downloadId="
                + this.downloadId + ")";
    }
}
