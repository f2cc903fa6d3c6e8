/*
 * Reacts to layout changes in one of two ways, chosen by kind. Kind 0 recomputes the end margin
 * between two LinearLayouts and then posts a follow-up action. Any other kind scales a pair of
 * labels down from 12sp so that their combined text fits the measured view width. The resize is
 * posted to run later rather than applied during the layout pass.
 */
package app.lordalix.ui;

import android.text.TextPaint;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.audio.ActionRunnable;
import app.lordalix.MainActivity;

public final class LayoutSyncListener implements View.OnLayoutChangeListener {
    public final Object target;
    public final KeyEvent.Callback callback;
    public final View view;
    public final int kind;

    public LayoutSyncListener(Object obj, View view, KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.target = obj;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        switch (kind) {
            case 0:
                LinearLayout linearLayout = (LinearLayout) target;
                LinearLayout linearLayout2 = (LinearLayout) this.view;
                // The margin is updated straight away. The posted ActionRunnable then runs after
                // the current layout pass completes.
                MainActivity.updateEndMargin(linearLayout, linearLayout2);
                linearLayout.post(new ActionRunnable((MainActivity) callback, linearLayout, linearLayout2, 3));
                break;
            default:
                // The usable width is the view width minus 4 dp. A view that has not been laid
                // out, or is narrower than that, is skipped.
                float width = view.getWidth() - ((PlaylistPanel) target).dp(4);
                if (!(width <= 0.0f)) {
                    PlaylistPanel playlistPanel = (PlaylistPanel) target;
                    // Unit 2 is scaled pixels, so the starting size is 12sp converted with the
                    // current font scale.
                    float applyDimension = TypedValue.applyDimension(2, 12.0f, playlistPanel.activity.getResources().getDisplayMetrics());
                    TextView textView = (TextView) this.view;
                    // Measuring is done on a copy of the paint, so the label's own paint and size
                    // stay untouched.
                    TextPaint textPaint = new TextPaint(textView.getPaint());
                    textPaint.setTextSize(applyDimension);
                    float measureText = textPaint.measureText(textView.getText().toString());
                    TextView textView2 = (TextView) callback;
                    float measureText2 = textPaint.measureText(textView2.getText().toString()) + measureText;
                    // Shrink the text so both labels fit the available width
                    if (measureText2 > width) {
                        // The size shrinks in proportion to the overflow. For example, 36px text
                        // measuring 250px in total against 200px available becomes 36 × 200 / 250
                        // = 28.8px.
                        applyDimension = (applyDimension * width) / measureText2;
                    }
                    // Changes of half a pixel or less are ignored, so repeated layout passes do
                    // not keep posting near-identical resizes.
                    if (Math.abs(textView.getTextSize() - applyDimension) > 0.5f) {
                        view.post(new TextSizeUpdater2(textView, applyDimension, textView2));
                    }
                }
                break;
        }
    }
}
