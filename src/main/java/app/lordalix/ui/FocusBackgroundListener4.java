/*
 * Focus listener for SubtitleSheetDialog rows that swaps the view's background between theme-made
 * rounded drawables. The action code chooses the style.
 */
package app.lordalix.ui;

import android.view.View;

public final class FocusBackgroundListener4 implements View.OnFocusChangeListener {
    public final int action;
    public final SubtitleSheetDialog dialog;

    public FocusBackgroundListener4(SubtitleSheetDialog subtitleSheetDialog, int action) {
        this.action = action;
        this.dialog = subtitleSheetDialog;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean focused) {
        switch (this.action) {
            case 0:
                // Codes 0 and 1 draw a background only while focused and clear it on blur. They
                // differ only in the second argument, 8 versus 6.
                view.setBackground(focused ? this.dialog.theme.roundedBackground(-11924204, 8, -56269, 2) : null);
                return;
            case 1:
                view.setBackground(focused ? this.dialog.theme.roundedBackground(-11924204, 6, -56269, 2) : null);
                return;
            default:
                // Any other code keeps a background in both states and swaps the first color
                // argument and the fourth (-1 versus 0) when focus changes.
                view.setBackground(this.dialog.theme.roundedBackground(focused ? -56269 : -11924204, 11, focused ? -1 : 0, 2));
                return;
        }
    }
}
