/*
 * Redraws a TextView's background through PlaylistPanel.createBackground on each focus change. The
 * first two arguments are fixed, and the outline turns white and two units wide while the view is
 * focused.
 */
package app.lordalix.ui;

import android.view.View;
import android.widget.TextView;

public final class FocusBackgroundListener2 implements View.OnFocusChangeListener {
    public final int kind;
    public final TextView view;
    public final PlaylistPanel helper;

    public FocusBackgroundListener2(TextView textView, PlaylistPanel playlistPanel, int kind) {
        this.kind = kind;
        this.view = textView;
        this.helper = playlistPanel;
    }

    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.kind) {
            case 0: {
                View target = this.view;
                // When unfocused, kind 0 uses an outline colour equal to the first argument, so
                // the edge matches it; other kinds use 0, which is fully transparent as an ARGB
                // int.
                int outlineColor = hasFocus ? -1 : -5038036;
                int outlineWidth = hasFocus ? 2 : 1;
                target.setBackground(this.helper.createBackground(-5038036, 8, outlineColor, outlineWidth));
                return;
            }
            default: {
                View target = this.view;
                int outlineColor = hasFocus ? -1 : 0;
                int outlineWidth = hasFocus ? 2 : 1;
                target.setBackground(this.helper.createBackground(-5038036, 8, outlineColor, outlineWidth));
                return;
            }
        }
    }
}
