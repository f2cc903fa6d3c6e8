package app.lordalix.ui;

import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import s.G_2;
import s.K_2;

public final class TrailerErrorListener implements K_2 {

    public final TrailerDialog dialog;

    public TrailerErrorListener(TrailerDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Every playback error shows the same fixed message. The error's details are never displayed.
     */
    @Override
    public final void l(G_2 error) {
        Intrinsics.checkNotNullParameter(error, "error");
        TextView textView = this.dialog.messageView;
        textView.setText("The trailer could not be played.");
        textView.setVisibility(0);
    }
}
