package app.lordalix.ui;

import android.view.View;

import kotlin.jvm.functions.Function1;

/** Small view helpers. */
public final class ViewUtil {
    private ViewUtil() {
    }

    /** Runs action on the view when there is one (e.g. a PlayerView's optional SubtitleView). */
    public static <V extends View> void runWith(V view, Function1<? super V, ?> action) {
        if (view != null) {
            action.invoke(view);
        }
    }
}
