/*
 * A ListView that handles D-pad up/down and touch gestures itself, while the rows and the
 * selection live in the controller panel. A key press moves the selection by one row and scrolls
 * only when that row is not fully visible. A touch is tracked from down to up in fields shared
 * with the controller and the gesture object. A tap selects the row it started on, a quick second
 * tap toggles expansion through the host dialog, and movement past touch slop turns the gesture
 * into a drag.
 */
package app.lordalix.ui;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import app.lordalix.MainActivity;

import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class ChannelListView extends ListView {

    public final CategoryPanel controller;
    public final CategoryEditorDialog gestures;

    public ChannelListView(CategoryPanel controller, CategoryEditorDialog gestures, MainActivity ctx) {
        super(ctx);
        this.controller = controller;
        this.gestures = gestures;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_UP && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_DOWN) {
            return super.dispatchKeyEvent(event);
        }
        // Only ACTION_DOWN moves the selection, and auto-repeat also arrives as ACTION_DOWN. Up
        // events are still consumed so ListView does not move its own selection.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }

        Iterator iterator = controller.currentItems().iterator();
        int currentIdx = -1;
        for (int index = 0; iterator.hasNext(); index++) {
            if (Intrinsics.areEqual(((ChannelItem) iterator.next()).key, controller.selectedKey())) {
                currentIdx = index;
                break;
            }
        }

        // A selected key that is not in the list counts as row 0. From there UP clamps back to 0
        // and DOWN moves to row 1.
        if (currentIdx < 0) {
            currentIdx = 0;
        }
        int step = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1;

        int currentIdx2 = currentIdx + step;
        // For an empty list the bound stays at 0, getOrNull returns null and the press is consumed
        // with no effect. Example: with 5 rows and row 4 selected, DOWN gives 5, which is clamped
        // to 4.
        int size = controller.currentItems().size() - 1;
        if (size < 0) {
            size = 0;
        }

        int maxIndex = size;
        int newIdx = RangesKt.coerceIn(currentIdx2, 0, maxIndex);

        ChannelItem newItem = (ChannelItem) CollectionsKt.getOrNull(controller.currentItems(), newIdx);
        if (newItem != null) {
            controller.select(newItem.key);
            // getChildAt indexes visible children only, so an off-screen row gives null.
            // setSelection runs only when the row is missing or cut off by the top or bottom edge.
            int childIdx = newIdx - this.getFirstVisiblePosition();
            View childView = this.getChildAt(childIdx);
            if (childView == null || childView.getTop() < 0 || childView.getBottom() > getHeight()) {
                this.setSelection(newIdx);
            }
        }
        return true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // pointToPosition returns -1 when no row is under the finger, so the child and item
        // lookups below both yield null.
        int position = this.pointToPosition((int)event.getX(), (int)event.getY());
        View childView = this.getChildAt(position - this.getFirstVisiblePosition());

        CategoryRowView rowView = (childView instanceof CategoryRowView) ? (CategoryRowView)childView : null;

        int action = event.getActionMasked();
        if (action != 0) { // not ACTION_DOWN
            if (action == 1) { // ACTION_UP
                // The key saved on ACTION_DOWN is taken and cleared here, so each down produces at
                // most one tap.
                String clickedKey = controller.lastSelectedKey;
                controller.lastSelectedKey = null;
                if (!controller.touchActive && !controller.dragging && clickedKey != null) {
                    ChannelItem currentItem = (ChannelItem) CollectionsKt.getOrNull(controller.currentItems(), position);
                    String itemKey = currentItem != null ? currentItem.key : null;
                    if (Intrinsics.areEqual(itemKey, clickedKey)) {
                        controller.lastMovedId = event.getEventTime();
                        controller.select(clickedKey);

                        // The list-kind prefix keeps a group and a channel that share a key from
                        // counting as one double tap.
                        String prefix = controller.isGroups ? "groups:" : "channels:";
                        String compositeKey = prefix.concat(clickedKey);

                        long newTime = SystemClock.uptimeMillis();
                        // The time since the last tap must lie between 0 and the platform
                        // double-tap timeout. Example: with a 300 ms timeout, taps 250 ms apart on
                        // the same key count as a double tap and taps 350 ms apart do not.
                        boolean isDoubleTap = Intrinsics.areEqual(gestures.lastGroup, compositeKey) &&
                                (0L <= newTime - gestures.lastKeyTime &&
                                 newTime - gestures.lastKeyTime <= ViewConfiguration.getDoubleTapTimeout());

                        // After a double tap the remembered key is cleared, so a third quick tap
                        // starts a new sequence instead of toggling again.
                        gestures.lastGroup = isDoubleTap ? null : compositeKey;
                        gestures.lastKeyTime = newTime;

                        if (isDoubleTap) {
                            CategoryEditorDialog dialog = controller.host;
                            dialog.lastGroup = null;
                            controller.lastMovedId = null;

                            // True when the key is not yet in expandedKeys. The value is handed to
                            // DeviceLinkTask with mode 1 and applied through the host dialog.
                            boolean isExpanded = !controller.expandedKeys().contains(clickedKey);
                            controller.select(clickedKey);

                            DeviceLinkTask task = new DeviceLinkTask(isExpanded, controller, clickedKey, 1);
                            dialog.applyChange(task);

                            this.setPressed(false);
                            // Returning here skips super, so ListView does no click handling of
                            // its own for this up event.
                            return true;
                        }
                    }
                }
            } else if (action == 2) { // ACTION_MOVE
                int touchSlop = ViewConfiguration.get(gestures.activity).getScaledTouchSlop();
                // Moving past touch slop on either axis makes the gesture a drag, which cancels
                // the pending tap and any double tap in progress.
                if (Math.abs(event.getX() - controller.startX) > touchSlop ||
                    Math.abs(event.getY() - controller.startY) > touchSlop) {
                    controller.dragging = true;
                    controller.lastSelectedKey = null;
                    gestures.lastGroup = null;
                }
            } else if (action == 3) { // ACTION_CANCEL
                controller.lastSelectedKey = null;
                gestures.lastGroup = null;
            }
        } else { // ACTION_DOWN
            controller.startX = event.getX();
            controller.startY = event.getY();
            controller.dragging = false;

            boolean isVisibilityClick = false;
            if (rowView != null) {
                Rect rect = new Rect();
                // The hit rect is in row coordinates, so the touch point is shifted by the row's
                // left and top before the test.
                rowView.visibilityIcon.getHitRect(rect);
                isVisibilityClick = rect.contains(
                    (int)(event.getX() - rowView.getLeft()),
                    (int)(event.getY() - rowView.getTop())
                );
            }

            // A touch on the visibility icon records no key, so lifting the finger there never
            // selects or double-taps the row.
            ChannelItem item = isVisibilityClick ? null : (ChannelItem) CollectionsKt.getOrNull(controller.currentItems(), position);
            String itemKey = item != null ? item.key : null;
            controller.lastSelectedKey = itemKey;

            if (isVisibilityClick) {
                gestures.lastGroup = null;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
