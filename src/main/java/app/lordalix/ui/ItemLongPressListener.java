/*
 * Starts a drag-style selection when a list row is long-pressed. It looks up the row's
 * ChannelItem, clears the previous drag markers, selects the item, records a touch point and stops
 * parent views from intercepting the touches that follow.
 */
package app.lordalix.ui;

import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

public final class ItemLongPressListener implements AdapterView.OnItemLongClickListener {
    public final CategoryPanel dragHost;
    public final CategoryEditorDialog dragState;
    public final ChannelListView dragView;

    public ItemLongPressListener(CategoryPanel categoryPanel, CategoryEditorDialog categoryEditorDialog, ChannelListView channelListView) {
        this.dragHost = categoryPanel;
        this.dragState = categoryEditorDialog;
        this.dragView = channelListView;
    }

    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        CategoryPanel host = this.dragHost;
        ChannelItem channelItem = (ChannelItem) kotlin.collections.CollectionsKt.getOrNull(host.currentItems(), position);
        // A position past the end of currentItems gives null from getOrNull; returning false
        // leaves the long press unconsumed.
        if (channelItem == null) {
            return false;
        }
        this.dragState.lastGroup = null;
        host.lastMovedId = null;
        host.lastSelectedKey = null;
        host.select(channelItem.key);
        host.touchActive = true;
        ChannelListView dragView = this.dragView;
        // Start the drag from the middle of the pressed row
        host.touchX = ((float) dragView.getWidth()) / 2.0f;
        // Uses the row's vertical centre: a row with top 200 and height 60 gives touchY 230.
        host.touchY = ((float) view.getTop()) + (((float) view.getHeight()) / 2.0f);
        ViewParent parent = dragView.getParent();
        if (parent != null) {
            // Without this, an enclosing scrolling parent could take over the move events that
            // follow the long press.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // Constant 0 is HapticFeedbackConstants.LONG_PRESS.
        dragView.performHapticFeedback(0);
        return true;
    }
}
