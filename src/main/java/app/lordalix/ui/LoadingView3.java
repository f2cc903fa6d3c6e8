/*
 * FrameLayout that always holds a single child describing playback progress, rebuilt from scratch
 * on each render. While loading with the default localized loading text, it shows a LoadingView2.
 * For any other text, or once loading stops, it shows a LoadingView whose label is the upper-cased
 * text and whose dots are visible only while loading. updateText stores the new state and
 * re-renders only when the text or the loading flag actually differs.
 */
package app.lordalix.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.lordalix.MainActivity;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public final class LoadingView3 extends FrameLayout {

    public final ServerProbeAdapter labels;
    public boolean loading = true;
    public String text;

    public LoadingView3(MainActivity activity, ServerProbeAdapter labels) {
        super(activity);
        this.labels = labels;
        // Starts with the resolved loading label and loading=true, so the first render takes the
        // LoadingView2 branch.
        this.text = (String) labels.resolve("LOADING\u2026");
        setTag("playback-loading");
        render(this.text, this.loading);
    }

    public final void render(String message, boolean loading) {
        removeAllViews();
        View view = null;
        if (!loading || !Intrinsics.areEqual(message, this.labels.resolve("LOADING\u2026"))) {
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            LoadingView loadingView = new LoadingView(context, this.labels);
            Intrinsics.checkNotNullParameter(message, "text");
            // Locale.ROOT keeps upper-casing independent of the device locale. The same string
            // serves as the visible label and the accessibility description.
            String upperCase = message.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
            TextView textView = loadingView.label;
            if (!Intrinsics.areEqual(textView.getText().toString(), upperCase)) {
                textView.setText(upperCase);
            }
            loadingView.dots.setVisibility(loading ? 0 : 8);
            loadingView.setContentDescription(upperCase);
            view = loadingView;
        } else {
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            view = new LoadingView2(context, this.labels, true);
        }
        view.setTag(null);
        addView(view, new FrameLayout.LayoutParams(-2, -2));
    }

    public final void updateText(String text, boolean loading) {
        Intrinsics.checkNotNullParameter(text, "text");
        boolean unchanged = false;
        boolean textChanged = !Intrinsics.areEqual(this.text, text);
        boolean wasLoading = this.loading;
        if (wasLoading == loading && !textChanged) {
            unchanged = true;
        }
        this.loading = loading;
        this.text = text;
        if (!unchanged) {
            render(text, loading);
        }
    }
}
