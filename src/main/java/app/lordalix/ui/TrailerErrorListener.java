/*
 * Media3 player listener that, on any playback error, writes a fixed failure message into the
 * TrailerView's message text and makes it visible. Other Player.Listener callbacks keep their
 * default empty behaviour.
 */
package app.lordalix.ui;

import android.widget.TextView;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import kotlin.jvm.internal.Intrinsics;

public final class TrailerErrorListener implements Player.Listener {

    public final TrailerView dialog;

    public TrailerErrorListener(TrailerView dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        TextView textView = this.dialog.messageView;
        textView.setText("The trailer could not be played.");
        textView.setVisibility(0);
    }
}
