package app.lordalix.ui;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Loading indicator built with the playback flag set to false.
 */
public final class PlaybackLoadingView extends LoadingView2 {
    public PlaybackLoadingView(@NonNull Context context, @NonNull j1.l_2 localization) {
        super(context, localization, false);
    }
}
