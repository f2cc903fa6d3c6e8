/*
 * Fetches a subtitle file's contents as text on demand. It asks the store for a download of the
 * entry's fileId under the given session, then reads the bytes behind the returned link. Both mode
 * branches do the same work.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.Set;

import app.subtitles.SubtitleSourceHelper;

import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;
public final class ContentStringSupplier implements Function0 {
    public final int mode;
    public final SubtitleSourceHelper store;
    public final SubtitleResult entry;
    public final Session lookupKey;

    public ContentStringSupplier(SubtitleSourceHelper store, SubtitleResult entry, Session lookupKey, int mode) {
        this.mode = mode;
        this.store = store;
        this.entry = entry;
        this.lookupKey = lookupKey;
    }

    public final Object invoke() {
        switch (this.mode) {
            case 0:
                Set set = MainActivity.contentTypes;
                // Nothing here catches errors, so any exception from requestDownload or
                // downloadBytes reaches the caller of invoke.
                Download requestDownload = this.store.requestDownload(this.entry.fileId, this.lookupKey);
                // Bytes are decoded with the Charsets.UTF_8 charset.
                return new String(this.store.downloadBytes(requestDownload.link), Charsets.UTF_8);
            default:
                Download download = this.store.requestDownload(this.entry.fileId, this.lookupKey);
                return new String(this.store.downloadBytes(download.link), Charsets.UTF_8);
        }
    }
}
