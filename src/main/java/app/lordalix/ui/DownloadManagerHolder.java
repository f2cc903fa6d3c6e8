/*
 * Wraps a single OfflineManager reference fixed at construction.
 */
package app.lordalix.ui;

public final class DownloadManagerHolder {

    public final OfflineManager manager;

    public DownloadManagerHolder(OfflineManager manager) {
        this.manager = manager;
    }
}
