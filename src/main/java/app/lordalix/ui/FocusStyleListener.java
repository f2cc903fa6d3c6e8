/*
 * One focus listener class serves several screens; kind chooses the styling routine and how target
 * and extra are cast. Kinds 0 to 3 call static helpers on ListEditorDialog, RowAdapter and
 * PlaylistPanel. Kind 4 asks SubtitleSheetDialog for a row background, and any other kind styles a
 * button from VodDetailsDialog. If the kind does not match the argument types, a
 * ClassCastException is thrown at the first focus change, not at construction.
 */
package app.lordalix.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class FocusStyleListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;
    public final Object extra;
    public final boolean enabled;

    public FocusStyleListener(KeyEvent.Callback callback, Object extra, boolean enabled, int kind) {
        this.kind = kind;
        this.target = callback;
        this.extra = extra;
        this.enabled = enabled;
    }

    /**
     * Differs from the other constructor only in parameter order; callers must pass objects whose
     * types match the casts used by the chosen kind.
     */
    public FocusStyleListener(Object target, boolean enabled, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.enabled = enabled;
        this.extra = extra;
    }

    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.kind) {
            case 0:
                ListEditorDialog.styleTextFocus((TextView) this.target, this.enabled, (ListEditorDialog) this.extra, hasFocus);
                return;
            case 1:
                RowAdapter.updateRowBackground((EditorRowHolder) this.target, this.enabled, (ListEditorDialog) this.extra, hasFocus);
                return;
            case 2:
                PlaylistPanel.styleIconFocus((ImageView) this.target, (PlaylistPanel) this.extra, this.enabled, hasFocus);
                return;
            case 3:
                PlaylistPanel.styleLabelFocus((TextView) this.target, this.enabled, (PlaylistPanel) this.extra, hasFocus);
                return;
            case 4:
                GradientDrawable graDrawable = ((SubtitleSheetDialog) this.extra).rowBackground(this.enabled, hasFocus);
                ((LinearLayout) this.target).setBackground(graDrawable);
                return;
            default:
                Button button = (Button) this.extra;
                VodDetailsDialog vodDetailsDialog = (VodDetailsDialog) this.target;
                // On gaining focus, the button's tag is stored as savedFocusTag when it is a
                // String, and null is stored otherwise; losing focus leaves the stored tag
                // unchanged.
                if (hasFocus) {
                    Object tag = button.getTag();
                    vodDetailsDialog.savedFocusTag = tag instanceof String ? (String) tag : null;
                }
                // Focus takes priority: a focused button gets selectedSeasonColor whatever enabled
                // is, an unfocused enabled one gets accentColor, and an unfocused disabled one
                // gets panelColor.
                int color = hasFocus ? vodDetailsDialog.selectedSeasonColor : this.enabled ? vodDetailsDialog.accentColor : vodDetailsDialog.panelColor;
                GradientDrawable makeRoundedBackground = vodDetailsDialog.makeRoundedBackground(color, 10);
                if (hasFocus) {
                    // Only a focused button gets the white stroke, sized by dp(2).
                    makeRoundedBackground.setStroke(vodDetailsDialog.dp(2), -1);
                }
                button.setBackground(makeRoundedBackground);
                return;
        }
    }
}
