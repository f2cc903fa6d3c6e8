/*
 * A LoadingView2 always built with playback false, so it carries the "loading" and "loading-card"
 * tags.
 */
package app.lordalix.ui;

import android.content.Context;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function1;
public final class PlaybackLoadingView extends LoadingView2 {
    public PlaybackLoadingView(@NonNull Context context, @NonNull Function1 localization) {
        super(context, localization, false);
    }
}
