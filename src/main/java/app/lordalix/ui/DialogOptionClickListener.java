/*
 * Handles a choice in one of three option dialogs, picked by mode. Mode 0 sets playback speed,
 * mode 1 sets the picture mode, and any other mode sets a sleep timer. options is indexed by the
 * clicked position, so it must hold values in the order the dialog shows them. Every branch
 * dismisses the dialog.
 */
package app.lordalix.ui;

import android.content.DialogInterface;
import android.os.Handler;

import app.lordalix.MainActivity;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.List;
import java.util.Set;

public final class DialogOptionClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final List options;

    public DialogOptionClickListener(MainActivity activity, List options, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.options = options;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        MainActivity activity = this.activity;
        List options = this.options;
        switch (mode) {
            case 0:
                ExoPlayer player = activity.player;
                float value = ((Number) options.get(which)).floatValue();
                PlaybackParameters params = player.getPlaybackParameters();
                // Only the speed changes; the current pitch is kept.
                player.setPlaybackParameters(new PlaybackParameters(value, params.pitch));
                dialog.dismiss();
                break;
            case 1:
                Set set = MainActivity.contentTypes;
                String str = activity.pictureMode = (String) options.get(which);
                activity.picturePreferences.setMode(str);
                activity.applyPictureMode();
                dialog.dismiss();
                break;
            default:
                Set set2 = MainActivity.contentTypes;
                int minutes = ((Number) options.get(which)).intValue();
                PlayerTask2 previous = activity.hideTask;
                Handler handler = activity.mainHandler;
                // Any earlier timer is removed first, so a new choice replaces it and 0 or less
                // only cancels it.
                if (previous != null) handler.removeCallbacks(previous);
                activity.hideTask = null;
                activity.sleepMinutes = minutes;
                if (minutes > 0) {
                    PlayerTask2 task = new PlayerTask2(activity, 15);
                    activity.hideTask = task;
                    // minutes is widened to long before multiplying, so the product cannot
                    // overflow int. For example, 30 minutes posts the task 1,800,000 ms later.
                    handler.postDelayed(task, (long) minutes * 60000);
                    activity.showToast(activity.getFormattedString("Playback pauses in %1$s minutes.", String.valueOf(minutes)));
                }
                dialog.dismiss();
                break;
        }
    }
}
