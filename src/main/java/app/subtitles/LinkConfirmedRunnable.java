package app.subtitles;

import app.lordalix.MainActivity;
import app.lordalix.ui.LocalizedStrings;

import kotlin.Unit;

/**
 * Runs on the UI thread after the portal accepted the answer to a device-link request. It tells
 * the user the outcome; after an approval the portal playlists are synced again, so the newly
 * linked account's playlists appear.
 */
public final class LinkConfirmedRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean approved;

    public LinkConfirmedRunnable(MainActivity activity, boolean approved) {
        this.activity = activity;
        this.approved = approved;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        if (this.approved) {
            activity.showToast(LocalizedStrings.translate(activity, "Device linked."));
            activity.loadPlaylists(false, () -> Unit.INSTANCE);
        } else {
            activity.showToast(LocalizedStrings.translate(activity, "Request rejected."));
        }
    }
}
