/*
 * Focus-change listener whose target is cast to a different type for each mode. Mode 0 keeps a
 * category panel's selection in step with focus. Mode 1 clears an EPG panel's background and sets
 * a scrim on its parent based on focus. Mode 2 refreshes a channel list's buttons and fires its
 * onItemLongPress callback. Mode 3 gives the focused view a translucent oval background with an
 * outline. Any other mode switches a row between accent and surface colors.
 */
package app.lordalix.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int mode;
    /**
     * Must be of the type its mode expects, or the cast in onFocusChange throws
     * ClassCastException.
     */
    public final Object target;

    public FocusChangeHandler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                String str;
                CategoryPanel panel = (CategoryPanel) this.target;
                // On gaining focus, the selected key is used, or else the key of the CollectionsKt.firstOrNull
                // item. With neither, it returns before any refresh.
                if (hasFocus) {
                    str = panel.selectedKey();
                    if (str == null) {
                        ChannelItem item = (ChannelItem) CollectionsKt.firstOrNull(panel.currentItems());
                        if (item != null) {
                            str = item.key;
                        } else {
                            str = null;
                        }
                        if (str == null) {
                            return;
                        }
                    }
                    panel.select(str);
                }
                // Also runs on focus loss, where the selection is left unchanged.
                panel.refresh(false);
                return;
            case 1:
                LiveEpgPanel panel3 = (LiveEpgPanel) this.target;
                panel3.setBackgroundColor(0);
                ViewParent parent = panel3.getParent();
                // A parent that is not a View is treated as no parent, so no scrim is applied.
                if (!(parent instanceof View)) {
                    parent = null;
                }
                View parent2 = (View) parent;
                if (parent2 != null) {
                    PlaylistUtilsKt.applyScrimBackground(parent2, hasFocus);
                    return;
                }
                return;
            case 2:
                ChannelListView2 list = (ChannelListView2) this.target;
                list.refreshButtons();
                // Runs on gaining and on losing focus alike, since hasFocus is not checked here.
                list.onItemLongPress.invoke();
                return;
            case 3:
                SearchPage page = (SearchPage) this.target;
                // On focus loss the drawable stays null, which clears the background.
                GradientDrawable drawable = hasFocus ? new GradientDrawable() : null;
                if (drawable != null) {
                    drawable.setShape(1);
                    drawable.setColor(Color.argb(60, 255, 255, 255));
                    drawable.setStroke(page.dp(1.5f), -1);
                }
                // Styles the view that changed focus, not the page; the page is used only to
                // convert 1.5 dp into pixels.
                view.setBackground(drawable);
                return;
            default:
                LinearLayout row = (LinearLayout) this.target;
                Context context = row.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                // Focused rows get UiStyle.accentDark and unfocused rows UiStyle.surface; the last
                // argument also changes with focus, -1 versus 0.
                row.setBackground(UiStyle.roundedDrawable(context, hasFocus ? UiStyle.accentDark : UiStyle.surface, hasFocus ? -1 : 0));
                return;
        }
    }
}
