/*
 * Adds display-cutout insets to the padding of a VodControls' top and bottom bars. On each inset
 * dispatch, PlaylistUtilsKt.displayCutoutRect gives the cutout rectangle, whose sides are added to
 * fixed base paddings in left, top, right, bottom order.
 */
package app.lordalix.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsPadder implements View.OnApplyWindowInsetsListener {
    public final VodControls host;
    public final int[] firstPaddings;
    public final int[] secondPaddings;

    /**
     * Each array needs at least four entries. Because padding is recomputed from these base values
     * every time, repeated dispatches never stack the cutout twice.
     */
    public WindowInsetsPadder(VodControls vodControls, int[] iArr, int[] iArr2) {
        this.host = vodControls;
        this.firstPaddings = iArr;
        this.secondPaddings = iArr2;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        Rect displayCutoutRect = PlaylistUtilsKt.displayCutoutRect(insets);
        this.host.topBar.setPadding(this.firstPaddings[0] + displayCutoutRect.left, this.firstPaddings[1] + displayCutoutRect.top, this.firstPaddings[2] + displayCutoutRect.right, this.firstPaddings[3]);
        this.host.bottomBar.setPadding(this.secondPaddings[0] + displayCutoutRect.left, this.secondPaddings[1], this.secondPaddings[2] + displayCutoutRect.right, this.secondPaddings[3] + displayCutoutRect.bottom);
        // Returned unchanged, so the insets are not marked consumed.
        return insets;
    }
}
