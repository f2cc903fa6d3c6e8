/*
 * Builds and drives one pane of a CategoryEditorDialog: its groups, or the channels of the
 * selected group, as isGroups chooses. It keeps no item data of its own. The list comes from
 * host.groups or host.channels[selectedGroup], the selection from host.selectedGroup or
 * host.selectedChannel, and hidden state from the host's hidden sets. Selection and reorder calls
 * change that host state in place and then refresh both panes through host.groupsPane and
 * host.channelsPane, which keeps the two panes consistent. Reorders also pass the captured host
 * state to host.saveHandler when it changed.
 */
package app.lordalix.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lordalix.MainActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class CategoryPanel {
    public final ToggleItemAdapter adapter;
    public final TextView emptyLabel;
    public final boolean isGroups;
    public final ChannelListView list;
    public final DelayedActionTask scrollRunnable;
    public final String tag;
    public final CategoryEditorDialog host;
    public final LinearLayout root;

    /**
     * Stacks the empty-state heading and the list in a FrameLayout that fills the remaining height
     * of the vertical root. It then runs refresh(true), which needs adapter, list and emptyLabel
     * already assigned.
     */
    public CategoryPanel(CategoryEditorDialog categoryEditorDialog, boolean z, String str) {
        this.host = categoryEditorDialog;
        this.isGroups = z;
        this.tag = str;
        MainActivity context = categoryEditorDialog.activity;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        linearLayout.setTag(z ? "category-groups" : "category-channels");
        this.root = linearLayout;
        TextView textViewCreateHeadingView = categoryEditorDialog.createHeadingView(categoryEditorDialog.localize(z ? "No groups available." : "No channels available."));
        this.emptyLabel = textViewCreateHeadingView;
        ToggleItemAdapter toggleItemAdapter = new ToggleItemAdapter(this, categoryEditorDialog);
        this.adapter = toggleItemAdapter;
        ChannelListView channelListView = new ChannelListView(this, categoryEditorDialog, context);
        channelListView.setId(View.generateViewId());
        channelListView.setTag(z ? "category-group-list" : "category-channel-list");
        channelListView.setAdapter(toggleItemAdapter);
        channelListView.setDrawSelectorOnTop(true);
        channelListView.setSelector(new ColorDrawable(0));
        channelListView.setDivider(new ColorDrawable(0));
        channelListView.setDividerHeight(categoryEditorDialog.dpToPx(2));
        channelListView.setVerticalScrollBarEnabled(true);
        channelListView.setScrollBarStyle(16777216);
        channelListView.setOnItemClickListener(new ItemClickListener2(this, categoryEditorDialog));
        channelListView.setOnItemSelectedListener(new EmptySelectionListener());
        channelListView.setOnItemLongClickListener(new ItemLongPressListener(this, categoryEditorDialog, channelListView));
        channelListView.setOnTouchListener(new TouchGestureListener(this, categoryEditorDialog, channelListView));
        channelListView.setOnFocusChangeListener(new FocusChangeHandler(0, this));
        this.list = channelListView;
        this.scrollRunnable = new DelayedActionTask(this, categoryEditorDialog, 0);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.addView(textViewCreateHeadingView, new FrameLayout.LayoutParams(-1, -1));
        frameLayout.addView(channelListView, new FrameLayout.LayoutParams(-1, -1));
        linearLayout.addView(frameLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        refresh(true);
    }

    public String lastSelectedKey;
    /**
     * Last touch position, used as coordinates inside the list by moveToTouch and edgeZone.
     */
    public float touchX;
    public float touchY;
    /**
     * Cleared by moveTo on every reorder.
     */
    public Long lastMovedId;
    public boolean dragging;
    public boolean touchActive;
    public float startX;
    public float startY;

    /**
     * True when the selected row exists and moving it by delta stays inside the list; for 5 items
     * with the selection at index 4, delta 1 gives 5 and returns false.
     */
    public final boolean canMove(int delta) {
        Iterator it = currentItems().iterator();
        int index = 0;
        while (true) {
            if (!it.hasNext()) {
                index = -1;
                break;
            }
            if (Intrinsics.areEqual(((ChannelItem) it.next()).key, selectedKey())) {
                break;
            }
            index++;
        }
        if (index < 0 || index >= currentItems().size()) {
            return false;
        }
        int i = index + delta;
        return i >= 0 && i < currentItems().size();
    }

    public final void moveToTouch() {
        float f = this.touchX;
        float f2 = this.touchY;
        ChannelListView channelListView = this.list;
        // Clamps the touch y into the list's height, so a finger above or below the list still
        // hits the row at its top or bottom edge, if one is there; a zero height gives the range 0
        // to 0. pointToPosition returns -1 where no row lies, and then nothing moves.
        int maxY = channelListView.getHeight() - 1;
        int iPointToPosition = channelListView.pointToPosition((int) f, RangesKt.coerceIn((int) f2, 0, maxY < 0 ? 0 : maxY));
        if (iPointToPosition != -1) {
            moveTo(iPointToPosition);
        }
    }

    /**
     * Returns -1 when the touch lies within 24 dp of the list's top, 1 within 24 dp of its bottom,
     * else 0; the top test comes first, so in a list under 48 dp tall an overlap counts as top.
     */
    public final int edgeZone() {
        float f = this.touchY;
        CategoryEditorDialog categoryEditorDialog = this.host;
        if (f < categoryEditorDialog.dpToPx(24)) {
            return -1;
        }
        return this.touchY > ((float) this.list.getHeight()) - ((float) categoryEditorDialog.dpToPx(24)) ? 1 : 0;
    }

    /**
     * Returns the host's hiddenGroups or hiddenChannels set itself, which toggleHidden and
     * updateFavorite consult.
     */
    public final Set expandedKeys() {
        boolean z = this.isGroups;
        CategoryEditorDialog categoryEditorDialog = this.host;
        return z ? categoryEditorDialog.hiddenGroups : categoryEditorDialog.hiddenChannels;
    }

    /**
     * Falls back to an empty immutable list when groups is null or the selected group has no
     * channel entry, so callers can iterate freely; moveTo reads the host lists directly because
     * it mutates them.
     */
    public final List currentItems() {
        boolean z = this.isGroups;
        CategoryEditorDialog categoryEditorDialog = this.host;
        if (z) {
            List list2 = categoryEditorDialog.groups;
            if (list2 != null) {
                return list2;
            }
        } else {
            List list3 = (List) categoryEditorDialog.channels.get(categoryEditorDialog.selectedGroup);
            if (list3 != null) {
                return list3;
            }
        }
        return EmptyList.INSTANCE;
    }

    public final String selectedKey() {
        return this.isGroups ? this.host.selectedGroup : this.host.selectedChannel;
    }

    /**
     * Shifts the selection by delta places; with no selection the index is -1, and moveTo then
     * finds no selection and does nothing.
     */
    public final void moveBy(int delta) {
        Iterator it = currentItems().iterator();
        int index = 0;
        while (true) {
            if (!it.hasNext()) {
                index = -1;
                break;
            } else if (Intrinsics.areEqual(((ChannelItem) it.next()).key, selectedKey())) {
                break;
            } else {
                index++;
            }
        }
        moveTo(index + delta);
    }

    /**
     * Moves the selected item to index to inside the host's own list, then saves and redraws.
     * Nothing happens when the list is missing, the selection is absent, to is out of range or to
     * equals the current index.
     */
    public final void moveTo(int to) {
        List list;
        boolean z = this.isGroups;
        CategoryEditorDialog categoryEditorDialog = this.host;
        if (z) {
            list = categoryEditorDialog.groups;
            if (list == null) {
                return;
            }
        } else {
            list = (List) categoryEditorDialog.channels.get(categoryEditorDialog.selectedGroup);
            if (list == null) {
                return;
            }
        }
        Iterator it = list.iterator();
        int index = 0;
        while (true) {
            if (!it.hasNext()) {
                index = -1;
                break;
            } else if (Intrinsics.areEqual(((ChannelItem) it.next()).key, selectedKey())) {
                break;
            } else {
                index++;
            }
        }
        if (index < 0 || index >= list.size() || to < 0 || to >= list.size() || index == to) {
            return;
        }
        ChannelListView channelListView = this.list;
        // Remembers the on-screen top of the target row, or of the moving row when the target is
        // out of view, or 0, so setSelectionFromTop can keep the moved row at that offset.
        View childAt = channelListView.getChildAt(to - channelListView.getFirstVisiblePosition());
        int iTop;
        if (childAt != null) {
            iTop = childAt.getTop();
        } else {
            View currentChild = channelListView.getChildAt(index - channelListView.getFirstVisiblePosition());
            iTop = currentChild != null ? currentChild.getTop() : 0;
        }
        categoryEditorDialog.lastGroup = null;
        this.lastMovedId = null;
        // Remove then insert: with [A, B, C], A selected and to 2, remove gives [B, C] and add at
        // 2 gives [B, C, A].
        list.add(to, list.remove(index));
        LiveCategoryDraft liveCategoryDraftCaptureState = categoryEditorDialog.captureState();
        // The handler runs only when the captured state differs from savedState, and savedState
        // advances only when the handler returns true, so a rejected save is offered again on the
        // next change.
        if (!liveCategoryDraftCaptureState.equals(categoryEditorDialog.savedState) && (Boolean) categoryEditorDialog.saveHandler.invoke(liveCategoryDraftCaptureState)) {
            categoryEditorDialog.savedState = liveCategoryDraftCaptureState;
        }
        // Both panes redraw without scrolling, since setSelectionFromTop below places the row.
        categoryEditorDialog.groupsPane.refresh(false);
        categoryEditorDialog.channelsPane.refresh(false);
        categoryEditorDialog.refreshButtonStates();
        channelListView.setSelectionFromTop(to, iTop);
        channelListView.post(new ProgressUpdateTask(8, this));
    }

    /**
     * Re-reads the current list. The empty label is shown (0, VISIBLE) or gone (8, GONE), the list
     * is focusable only when it has items, and with z true the selected row, if any, is scrolled
     * to.
     */
    public final void refresh(boolean z) {
        this.adapter.notifyDataSetChanged();
        this.emptyLabel.setVisibility(currentItems().isEmpty() ? 0 : 8);
        this.list.setFocusable(!currentItems().isEmpty());
        Iterator it = currentItems().iterator();
        int index = 0;
        while (true) {
            if (!it.hasNext()) {
                index = -1;
                break;
            } else if (Intrinsics.areEqual(((ChannelItem) it.next()).key, selectedKey())) {
                break;
            } else {
                index++;
            }
        }
        if (z && index >= 0) {
            this.list.setSelection(index);
        }
    }

    /**
     * Makes this pane active. A new group moves the channel selection to the key of CollectionsKt.firstOrNull on
     * that group's list, or null when it has none, and refreshes the channel pane with scrolling.
     */
    public final void select(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        CategoryEditorDialog categoryEditorDialog = this.host;
        // Keeps the previously active pane so it can be redrawn after focus leaves it.
        CategoryPanel categoryPanel = categoryEditorDialog.activePane;
        categoryEditorDialog.activePane = this;
        boolean z = this.isGroups;
        if (z && !Intrinsics.areEqual(categoryEditorDialog.selectedGroup, key)) {
            categoryEditorDialog.selectedGroup = key;
            List list = (List) categoryEditorDialog.channels.get(key);
            ChannelItem firstItem = list != null ? (ChannelItem) CollectionsKt.firstOrNull(list) : null;
            categoryEditorDialog.selectedChannel = firstItem != null ? firstItem.key : null;
            categoryEditorDialog.channelsPane.refresh(true);
            refresh(false);
        } else if (!z && !Intrinsics.areEqual(categoryEditorDialog.selectedChannel, key)) {
            categoryEditorDialog.selectedChannel = key;
            refresh(false);
        }
        // When another pane was active, both it and this one redraw so each reflects the new
        // active pane.
        if (categoryPanel != this) {
            categoryPanel.refresh(false);
            refresh(false);
        }
        categoryEditorDialog.refreshButtonStates();
    }

    /**
     * Position of the selected key in currentItems, or -1 when there is no selection or the key is
     * not in the list.
     */
    public final int selectedIndex() {
        int i = 0;
        for (ChannelItem item : (List<ChannelItem>) currentItems()) {
            if (Intrinsics.areEqual(item.key, selectedKey())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Ends a touch gesture: clears touchActive, drops any pending scrollRunnable post, and lets
     * the parent view intercept touch events again.
     */
    public final void cancelTouch() {
        this.touchActive = false;
        ChannelListView channelListView = this.list;
        channelListView.removeCallbacks(this.scrollRunnable);
        ViewParent parent = channelListView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * Toggles the selected key's membership in this pane's hidden set through host.applyChange;
     * the first argument is true when the key is not hidden yet. With no selection nothing
     * happens.
     */
    public final void updateFavorite() {
        String strSelectedKey = selectedKey();
        if (strSelectedKey == null) {
            return;
        }
        boolean z = !expandedKeys().contains(strSelectedKey);
        String strSelectedKey2 = selectedKey();
        if (strSelectedKey2 == null || expandedKeys().contains(strSelectedKey2) == z) {
            return;
        }
        DeviceLinkTask task = new DeviceLinkTask(z, this, strSelectedKey2, 0);
        this.host.applyChange(task);
    }

    /**
     * Eye icon of one row (ToggleItemAdapter): toggles that item's hidden state the way
     * updateFavorite does for the selection.
     */
    public final void toggleHidden(String key) {
        boolean hide = !expandedKeys().contains(key);
        this.host.applyChange(new DeviceLinkTask(hide, this, key, 0));
    }

    /** Up/down buttons of the editor (RefreshActions kinds 0 and 1): moves the selection by delta. */
    public final void scroll(int delta) {
        moveBy(delta);
    }

    /** Visibility button of the editor (RefreshActions kind 3): toggles the selection's hidden state. */
    public final void scrollToEnd() {
        updateFavorite();
    }
}
