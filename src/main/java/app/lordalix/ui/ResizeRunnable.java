/*
 * Sizes a banner's progress fill to a fraction of the progress view's current width, anchored at
 * the start edge and matching the parent's height.
 */
package app.lordalix.ui;

import android.view.View;
import android.widget.FrameLayout;

public final class ResizeRunnable implements Runnable {
    public final ZapBannerView container;
    public final float fraction;

    public ResizeRunnable(ZapBannerView zapBannerView, float f) {
        this.container = zapBannerView;
        this.fraction = f;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final ZapBannerView zapBannerView = this.container;
        float f = this.fraction;
        int width = (int) (zapBannerView.progressView.getWidth() * f);
        // Any positive fraction keeps at least 1 pixel. For example, 0.001 of 300 px truncates to
        // 0 and becomes 1.
        if (width < (f > 0.0f ? 1 : 0)) {
            width = f > 0.0f ? 1 : 0;
        }
        final View view = zapBannerView.progressFill;
        view.setLayoutParams(new FrameLayout.LayoutParams(width, -1, 8388611));
        view.requestLayout();
    }
}
