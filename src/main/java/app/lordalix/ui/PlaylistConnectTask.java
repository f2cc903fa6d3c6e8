package app.lordalix.ui;

import android.app.Dialog;

import app.lordalix.MainActivity;

import kotlin.jvm.functions.Function0;

import java.util.Set;

/**
 * Stores the device code after connecting to the website, then either reloads the playlists
 * or, while the activity is still loading, only runs the callback.
 */
public final class PlaylistConnectTask implements Runnable {
    public final MainActivity activity;
    public final String token;
    public final String deviceCode;
    public final boolean quiet;
    public final Function0 onDone;

    public PlaylistConnectTask(MainActivity activity, String token, String deviceCode, boolean quiet, Function0 onDone) {
        this.activity = activity;
        this.token = token;
        this.deviceCode = deviceCode;
        this.quiet = quiet;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        Set types = MainActivity.contentTypes;
        // The token and code are stored, and the portal loading flag is cleared, before either
        // branch runs.
        activity.footerText = this.token;
        activity.deviceId = this.deviceCode;
        activity.isLoadingPortal = false;
        // While the activity is still loading, playlists are not reloaded and only the callback
        // runs.
        if (activity.isLoading2) {
            Function0 onDone = this.onDone;
            if (onDone != null) {
                onDone.invoke();
            }
        } else {
            // The toast appears only when the connect is not quiet.
            if (!quiet) {
                activity.showToast(LocalizedStrings.translate(activity, "Connected to website. Use the Device Code to add playlists."));
            }

            Dialog dialog = activity.loadingDialog;
            // The settings screen is rebuilt on the PLAYLIST category only while the loading
            // dialog is visible.
            if (dialog != null && dialog.isShowing()) {
                activity.selectedCategory = "PLAYLIST";
                activity.rebuildSettings();
            }

            // onDone is handed to loadPlaylists and is not invoked here.
            activity.loadPlaylists(true, onDone);
        }
    }
}
