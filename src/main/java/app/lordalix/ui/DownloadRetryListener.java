/*
 * Dialog click handler for one offline download item. When which is 1, it records state 2 in the
 * store, removes the download through the Media3 DownloadManager and notifies listeners. Otherwise
 * it either replays the item's channel or records state 1 and resumes and schedules pending
 * downloads.
 */
package app.lordalix.ui;

import android.content.DialogInterface;

import app.lordalix.MainActivity;

import java.util.Set;

import kotlin.Pair;

public final class DownloadRetryListener implements DialogInterface.OnClickListener {
    public final OfflineManager controller;
    public final MyListItem item;
    public final boolean restart;
    public final MainActivity activity;

    public DownloadRetryListener(OfflineManager controller, MyListItem item, boolean restart, MainActivity activity) {
        this.controller = controller;
        this.item = item;
        this.restart = restart;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Set types = MainActivity.contentTypes;
        ChannelRepository store = this.controller.jsonStore;
        String downloadId = this.item.downloadId;

        if (which == 1) {
            // The store is updated before the download is removed, and listeners are notified only
            // after both changes.
            store.saveOfflineState(new JsonPendingUpdate(2, downloadId));
            androidx.media3.exoplayer.offline.DownloadManager downloadManager = this.controller.downloadManager;
            downloadManager.removeDownload(downloadId);
            this.controller.notifyListeners();
        } else if (this.restart) {
            // With restart set, the downloads view is closed, cachedParams becomes a one-entry map
            // from the item's channel to its source, and that channel is played.
            this.activity.showDownloads(false);
            this.activity.cachedParams = kotlin.collections.MapsKt.mapOf(new Pair(this.item.channel, this.item.source));
            this.activity.playChannel(this.item.channel);
        } else {
            try {
                // A failure while saving, resuming or scheduling is caught and shown as a toast,
                // so this click handler never throws from this branch.
                store.saveOfflineState(new JsonPendingUpdate(1, downloadId));
                this.controller.resumePending();
                this.controller.scheduleJob();
            } catch (Throwable e) {
                this.activity.showToast("Download could not be restarted.");
            }
        }
    }
}
