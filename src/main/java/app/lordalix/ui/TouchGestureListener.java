/*
 * Touch listener that tells taps from drags and, once a touch-driven move is active, drives that
 * move. While touchActive is false it only observes: down records the start point, and move past
 * the system touch slop marks dragging and clears the host's lastGroup. Up records a tap's time,
 * and cancel clears state. While touchActive is true it consumes every event, follows the finger
 * with moveToTouch and ends the move on up or cancel.
 */
package app.lordalix.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class TouchGestureListener implements View.OnTouchListener {
    public final CategoryPanel gesture;
    public final CategoryEditorDialog host;
    public final ChannelListView target;

    public TouchGestureListener(CategoryPanel gesture, CategoryEditorDialog host, ChannelListView target) {
        this.gesture = gesture;
        this.host = host;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        CategoryPanel gesture = this.gesture;
        // Action codes 0 to 3 are down, up, move and cancel.
        if (!gesture.touchActive) {
            switch (event.getActionMasked()) {
                case 0:
                    gesture.lastMovedId = null;
                    gesture.dragging = false;
                    gesture.startX = event.getX();
                    gesture.startY = event.getY();
                    break;
                case 1:
                    if (!gesture.dragging) {
                        // A tap leaves its event time in lastMovedId; a drag leaves it null.
                        gesture.lastMovedId = Long.valueOf(event.getEventTime());
                    } else {
                        gesture.lastMovedId = null;
                    }
                    break;
                case 2: {
                    CategoryEditorDialog host = this.host;
                    // The slop is the device's scaled touch slop, in pixels.
                    int slop = ViewConfiguration.get(host.activity).getScaledTouchSlop();
                    // Either axis past the slop counts as a drag: with a slop of 8 and a start x
                    // of 100, x = 109 marks dragging.
                    if (Math.abs(event.getX() - gesture.startX) > slop || Math.abs(event.getY() - gesture.startY) > slop) {
                        gesture.dragging = true;
                        host.lastGroup = null;
                    }
                    break;
                }
                case 3:
                    gesture.lastMovedId = null;
                    this.host.lastGroup = null;
                    break;
            }
            // Returning false here lets the view still handle the touch normally.
            return false;
        }
        switch (event.getActionMasked()) {
            case 0:
                // A new down is consumed while the move is active, so the view gets no new
                // gesture.
                return true;
            case 1:
            case 3:
                // Up and cancel both end the move.
                gesture.cancelTouch();
                break;
            case 2:
                gesture.touchX = event.getX();
                gesture.touchY = event.getY();
                gesture.moveToTouch();
                View target = this.target;
                DelayedActionTask runnable = gesture.scrollRunnable;
                // The pending scroll is removed before any new post, so at most one is queued.
                target.removeCallbacks(runnable);
                // Keep scrolling while the finger stays near an edge
                if (gesture.edgeZone() != 0) {
                    target.postDelayed(runnable, 32L);
                }
                break;
            default:
                return true;
        }
        return true;
    }
}
