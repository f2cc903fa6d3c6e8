package app.lordalix.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Vertical root that stacks a top navigation bar (first child) over a page (second child), left to
 * right whatever the locale. When a D-pad move finds no target, focus falls back to the other
 * part: down from the bar goes into the page, up from the page goes into the bar.
 */
public final class FallbackLayout extends LinearLayout {
    public FallbackLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View found = super.focusSearch(focused, direction);
        if ((found != null && found != focused) || focused == null || getChildCount() < 2) {
            return found;
        }
        View bar = getChildAt(0);
        View page = getChildAt(1);
        View target;
        if (direction == View.FOCUS_DOWN && isInside(focused, bar)) {
            target = page;
        } else if (direction == View.FOCUS_UP && isInside(focused, page)) {
            target = bar;
        } else {
            return found;
        }
        ArrayList<View> focusables = new ArrayList<>();
        target.addFocusables(focusables, direction);
        return focusables.isEmpty() ? found : focusables.get(0);
    }

    private static boolean isInside(View view, View ancestor) {
        View current = view;
        while (current != null) {
            if (current == ancestor) {
                return true;
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return false;
    }
}
