/*
 * Returns one number from the host on demand. In mode 0 it is the height of a fresh title view
 * measured with the text "Ag". In any other mode it is the host's visibleEntries.
 */
package app.lordalix.ui;

import android.widget.TextView;

import kotlin.jvm.functions.Function0;
public final class MeasuredHeightSupplier implements Function0 {
    public final int mode;
    public final AppHost owner;

    public MeasuredHeightSupplier(AppHost owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                TextView label = this.owner.createTitleView();
                label.setText("Ag");
                // Specs of 0 are UNSPECIFIED, so the view takes its natural height; "Ag" includes
                // both a tall letter and one that drops below the line.
                label.measure(0, 0);
                return label.getMeasuredHeight();
            default:
                // Read at call time, so each invoke returns the current value.
                return this.owner.visibleEntries;
        }
    }
}
