/*
 * Edits the order and visibility of channel groups and of the channels in each group, either as a
 * fullscreen dialog window or, when a container is given, as a page inside that container. The
 * constructor copies the caller's collections into mutable working state, builds a groups pane, a
 * channels pane and five action buttons, and picks a starting group. Each edit goes through
 * applyChange, which snapshots state with captureState, hands changed snapshots to the saveHandler
 * and refreshes panes and buttons. In embedded mode show, dismiss and isShowing add or remove the
 * page view instead of using the window, and cancel closes through saveAndExit.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import app.lordalix.MainActivity;
import app.subtitles.BackCompat;
import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
public final class CategoryEditorDialog extends Dialog {
    public final MainActivity activity;
    /**
     * The caller's map, read once in the constructor to build the mutable copy held in channels.
     */
    public final Map channelsByGroup;
    public final FrameLayout container;
    public final DraftSaver saveHandler;
    /**
     * Working group order; each entry is a ChannelItem whose key and label are both the group
     * name, and captureState reads the keys back in this order.
     */
    public final ArrayList groups;
    /**
     * Per-group mutable copies of the channel lists, keyed like the caller's map; edits reorder
     * these copies rather than the caller's lists.
     */
    public final LinkedHashMap channels;
    /**
     * Mutable copies of the caller's hidden sets; captureState copies them again so a snapshot
     * does not follow later edits.
     */
    public final Set hiddenGroups;
    public final Set hiddenChannels;
    public final boolean isTablet;
    public static final int INITIAL_INDEX = 0;
    /**
     * Sizes in dp: tablets get 32 dp rows and 36 dp action buttons, other devices 44 dp for both.
     */
    public final int rowHeight;
    public final float headingTextSize;
    public final int actionHeight;
    public final CategoryPanel groupsPane;
    public final CategoryPanel channelsPane;
    public final List actionButtons;
    /**
     * Snapshot taken during construction; Reset is enabled only while the current state differs
     * from it.
     */
    public final LiveCategoryDraft originalState;
    public final LinearLayout page;
    public final Button upButton;
    public final Button downButton;
    public final Button resetButton;
    public final Button saveButton;
    public final Button visibilityButton;
    public String lastGroup;
    /**
     * Embedded-mode flag telling whether show has added the page and dismiss has not yet removed
     * it.
     */
    public boolean pageShowing;
    public long lastKeyTime;
    /**
     * Embedded-mode dismiss callback, run from dismiss because the window's own dismiss path is
     * not used in that mode.
     */
    public DeferredAction dismissListener;
    public String selectedGroup;
    public String selectedChannel;
    /**
     * Pane that the up, down and visibility buttons apply to and that refreshButtonStates checks;
     * starts as the groups pane.
     */
    public CategoryPanel activePane;
    /**
     * Last snapshot the saveHandler accepted, or the original one; new snapshots equal to it are
     * not saved again.
     */
    public LiveCategoryDraft savedState;

    /**
     * A non-null container selects embedded mode for the dialog's whole life, since the field is
     * final.
     */
    public CategoryEditorDialog(MainActivity activity, List groups, Map channelsByGroup, Set hiddenGroups, Set hiddenChannels, String lastSelectedGroup, FrameLayout container, DraftSaver saveHandler) {
        super(activity, android.R.style.Theme_Material_NoActionBar);
        String initialGroup = lastSelectedGroup;
        this.activity = activity;
        this.channelsByGroup = channelsByGroup;
        this.container = container;
        this.saveHandler = saveHandler;
        ArrayList groupItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(groups, 10));
        for (String group : (List<String>) groups) {
            groupItems.add(new ChannelItem(group, group));
        }
        this.groups = (ArrayList) CollectionsKt.toMutableList(groupItems);
        Map channelMap = this.channelsByGroup;
        LinkedHashMap channelItems = new LinkedHashMap<>(MapsKt.mapCapacity(channelMap.size()));
        for (Map.Entry entry : (Set<Map.Entry>) channelMap.entrySet()) {
            channelItems.put(entry.getKey(), CollectionsKt.toMutableList((List) entry.getValue()));
        }
        this.channels = channelItems;
        this.hiddenGroups = CollectionsKt.toMutableSet(hiddenGroups);
        this.hiddenChannels = CollectionsKt.toMutableSet(hiddenChannels);
        // Fall back to the first group when the remembered one is missing
        if (lastSelectedGroup != null) {
            // Trace: a remembered "Sports" that is absent from groups becomes null and falls back
            // to the first group; with an empty groups list selectedGroup ends up null.
            if (!groups.contains(lastSelectedGroup)) {
                initialGroup = null;
            }
            if (initialGroup == null) {
                initialGroup = (String) CollectionsKt.firstOrNull(groups);
            }
        } else {
            initialGroup = (String) CollectionsKt.firstOrNull(groups);
        }
        this.selectedGroup = initialGroup;
        // With no starting group, or a group with no channel list or no channels, selectedChannel
        // stays null.
        List groupChannels = (List) this.channels.get(initialGroup);
        ChannelItem firstChannel;
        String channelKey;
        if (groupChannels != null && (firstChannel = (ChannelItem) CollectionsKt.firstOrNull(groupChannels)) != null) {
            channelKey = firstChannel.key;
        } else {
            channelKey = null;
        }
        this.selectedChannel = channelKey;
        boolean tablet = DeviceInfo.isTablet(this.activity);
        this.isTablet = tablet;
        this.rowHeight = tablet ? 32 : 44;
        this.headingTextSize = tablet ? 15.0F : 13.0F;
        this.actionHeight = tablet ? 36 : 44;
        this.groupsPane = new CategoryPanel(this, true, "GROUPS");
        this.channelsPane = new CategoryPanel(this, false, "CHANNELS");
        this.activePane = this.groupsPane;
        // Captured before any pane or button action can run, so originalState and savedState begin
        // as the same snapshot and an immediate close calls no handler.
        this.originalState = captureState();
        this.savedState = this.originalState;
        Button up = createActionButton("↑", new RefreshActions(this, 0));
        up.setTag("category-up");
        // createActionButton already set the description to the button text; this replaces it for
        // the two arrow buttons only.
        up.setContentDescription(localize("Move up"));
        this.upButton = up;
        Button down = createActionButton("↓", new RefreshActions(this, 1));
        down.setTag("category-down");
        down.setContentDescription(localize("Move down"));
        this.downButton = down;
        Button reset = createActionButton("Reset", new RefreshActions(this, 2));
        reset.setTag("category-reset");
        this.resetButton = reset;
        Button save = createActionButton("Save", new SaveAndExitReference(0, this, CategoryEditorDialog.class, "saveAndExit", "saveAndExit()V", 0));
        save.setTag("category-save");
        this.saveButton = save;
        Button visibility = createActionButton("Visibility", new RefreshActions(this, 3));
        visibility.setTag("category-visibility");
        this.visibilityButton = visibility;
        // This order sets the left-to-right button row and the search order for the first enabled
        // button in handleDirectionKey and refreshButtonStates.
        this.actionButtons = ArraysKt.asList(new Button[]{this.upButton, this.downButton, this.visibilityButton, this.resetButton, this.saveButton});
        LinearLayout root;
        // Both roots get left-to-right direction and the same background; only the embedded root
        // receives a reference to this dialog.
        if (isEmbedded()) {
            root = new KeyInterceptLayout(this, this.activity);
            root.setLayoutDirection(0);
            root.setBackgroundColor(-15921648);
        } else {
            root = new PageLayout(this.activity);
            root.setLayoutDirection(0);
            root.setBackgroundColor(-15921648);
        }
        LinearLayout content = new LinearLayout(this.activity);
        content.setOrientation(1);
        content.setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4));
        LinearLayout actions = new LinearLayout(this.activity);
        actions.setGravity(16);
        actions.setTag("category-actions");
        ViewGroup panes = new LinearLayout(this.activity);
        LinearLayout groupColumn = buildPaneColumn(this, this.groupsPane, "category-group-heading");
        // Width 0 with weights 0.34 and 0.66 gives the groups column about a third of the width
        // and channels about two thirds, with an 8 dp gap between.
        ViewGroup.MarginLayoutParams groupParams = new LinearLayout.LayoutParams(0, -1, 0.34F);
        groupParams.setMarginEnd(dpToPx(8));
        panes.addView(groupColumn, groupParams);
        panes.addView(buildPaneColumn(this, this.channelsPane, "category-channel-heading"), new LinearLayout.LayoutParams(0, -1, 0.66F));
        // Height 0 with weight 1 lets the panes fill whatever height the fixed-height action row
        // leaves.
        content.addView(panes, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        Iterator buttons = this.actionButtons.iterator();
        int index = 0;
        while (buttons.hasNext()) {
            Object next = buttons.next();
            int nextIndex = index + 1;
            Button button = (Button) next;
            ViewGroup.MarginLayoutParams buttonParams = new LinearLayout.LayoutParams(0, dpToPx(this.actionHeight), 1.0F);
            // Start margin only from the second button on, so the 6 dp gaps sit between buttons
            // and not at the row edges.
            if (index > 0) {
                buttonParams.setMarginStart(dpToPx(6));
            }
            actions.addView(button, buttonParams);
            index = nextIndex;
        }
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(-1, dpToPx(this.actionHeight));
        actionParams.topMargin = dpToPx(6);
        content.addView(actions, actionParams);
        // Sets the starting enabled state of every button before the page is shown.
        refreshButtonStates();
        root.addView(content, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        this.page = root;
        // Only window mode uses the dialog's own content view; in embedded mode show attaches the
        // page to the container.
        if (!isEmbedded()) {
            setContentView(this.page);
        }
        if (!isEmbedded()) {
            RefreshActions backAction = new RefreshActions(this, 4);
            // The back callback is registered only on API 33 and later, and never in embedded
            // mode.
            if (Build.VERSION.SDK_INT >= 33) {
                OnBackInvokedDispatcher dispatcher = getOnBackInvokedDispatcher();
                BackCompat.registerBackCallback(dispatcher, new BackCallback(backAction));
            }
        }
        setOnKeyListener(new KeyHandler(this, 0));
        // Dialog fires this show listener from its own show, which the overridden show calls only
        // in window mode.
        setOnShowListener(new FullscreenOnShowListener(this, this.page));
    }

    // Embedded mode shows the page inside the given container instead of a window
    public final boolean isEmbedded() {
        if (this.container != null) {
            return true;
        }
        return false;
    }

    @Override // android.app.Dialog
    public final void cancel() {
        saveAndExit();
    }

    @Override // android.app.Dialog
    public final void dismiss() {
        // Touch handling in both panes is cancelled first, in both modes.
        this.groupsPane.cancelTouch();
        this.channelsPane.cancelTouch();
        if (isEmbedded()) {
            // Clearing the flag makes later embedded dismiss calls do nothing; the page is
            // detached before the stored listener runs.
            if (this.pageShowing) {
                this.pageShowing = false;
                LinearLayout column = this.page;
                ViewGroup parent = null;
                ViewParent parent2 = column.getParent();
                if (parent2 instanceof ViewGroup) {
                    parent = (ViewGroup) parent2;
                }
                if (parent != null) {
                    parent.removeView(column);
                }
                DeferredAction dismissWrapper = this.dismissListener;
                if (dismissWrapper != null) {
                    dismissWrapper.invoke();
                    return;
                }
                return;
            }
            return;
        }
        super.dismiss();
    }

    @Override
    public final boolean isShowing() {
        if (isEmbedded()) {
            // A page that was removed from its parent elsewhere reports not showing, even while
            // the flag is still set.
            if (this.pageShowing) {
                LinearLayout linearLayout = this.page;
                if (linearLayout.getParent() != null) {
                    return true;
                }
            }
            return false;
        }
        return super.isShowing();
    }

    @Override
    public final void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        if (isEmbedded()) {
            // A null listener clears the stored one.
            this.dismissListener = onDismissListener != null ? new DeferredAction(onDismissListener, this, 0) : null;
        } else {
            super.setOnDismissListener(onDismissListener);
        }
    }

    @Override
    public final void show() {
        if (isEmbedded()) {
            // Calls while the page is up are ignored; the page is first removed from any old
            // parent because a view can have only one, then added full-size to the container and
            // focused.
            if (!this.pageShowing) {
                this.pageShowing = true;
                LinearLayout column = this.page;
                ViewGroup parent = null;
                ViewParent parent2 = column.getParent();
                if (parent2 instanceof ViewGroup) {
                    parent = (ViewGroup) parent2;
                }
                if (parent != null) {
                    parent.removeView(column);
                }
                ViewGroup viewGroup = this.container;
                viewGroup.addView(column, new FrameLayout.LayoutParams(-1, -1));
                focusPanes();
                return;
            }
            return;
        }
        super.show();
    }

    public static final GradientDrawable buildButtonBackground(CategoryEditorDialog dialog, String label, int color, boolean highlighted) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius((float)dialog.dpToPx(8));
        int strokeColor;
        // Highlighted states get a 2 dp stroke in colour -1; otherwise a 1 dp stroke, with its own
        // stroke colour for the Save button. Corners are 8 dp.
        if (highlighted) {
            strokeColor = -1;
        } else if (label.equals("Save")) {
            strokeColor = -3139278;
        } else {
            strokeColor = -13487304;
        }

        int strokeWidth;
        if (highlighted) {
            strokeWidth = 2;
        } else {
            strokeWidth = 1;
        }

        drawable.setStroke(dialog.dpToPx(strokeWidth), strokeColor);
        return drawable;
    }

    public static final LinearLayout buildPaneColumn(CategoryEditorDialog dialog, CategoryPanel pane, String tag) {
        LinearLayout column = new LinearLayout(dialog.activity);
        column.setOrientation(1);
        // Heading text is the pane's tag, localized; setLabelFor links it to the pane's list for
        // accessibility. The heading is a fixed 24 dp high and the pane root takes the rest of the
        // column.
        TextView heading = dialog.createHeadingView(dialog.localize(pane.tag));
        heading.setTag(tag);
        float textSize;
        if (dialog.isTablet) {
            textSize = 14.0F;
        } else {
            textSize = 12.0F;
        }

        heading.setTextSize(textSize);
        heading.setMaxLines(1);
        heading.setEllipsize(TextUtils.TruncateAt.END);
        heading.setLabelFor(pane.list.getId());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, dialog.dpToPx(24));
        column.addView(heading, params);
        params = new LinearLayout.LayoutParams(-1, 0, 1.0F);
        column.addView(pane.root, params);
        return column;
    }

    // Sorts the list by each element's position in the given order
    public static final void sortByOrder(List list, List order) {
        // Trace: order [b, a, c] gives positions {b=0, a=1, c=2}, which FrequencyComparator then
        // uses; a value repeated in order keeps its last index because put overwrites.
        Iterable indexed = CollectionsKt.withIndex(order);
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(indexed, 10));
        int size = capacity < 16 ? 16 : capacity;
        LinkedHashMap positions = new LinkedHashMap<>(size);
        Iterator iterator = indexed.iterator();

        while(iterator.hasNext()) {
            IndexedValue entry = (IndexedValue)iterator.next();
            positions.put(entry.getValue(), entry.getIndex());
        }

        // Lists with fewer than two elements are left untouched.
        if (list.size() > 1) {
            CollectionsKt.sortWith(list, new FrequencyComparator(positions, 1));
        }

    }

    public final TextView createHeadingView(String text) {
        // Heading text is centred vertically with 8 dp side padding; callers set the text size.
        TextView view = new TextView(this.activity);
        view.setText(text);
        view.setTextColor(-2302756);
        view.setGravity(16);
        view.setPadding(this.dpToPx(8), 0, this.dpToPx(8), 0);
        return view;
    }

    // D-pad navigation between the two panes and the action row
    public final boolean handleDirectionKey(int keyCode) {
        View currentFocus;
        if (this.isEmbedded()) {
            // In embedded mode the dialog window is not in use, so focus is read from the
            // activity's window.
            currentFocus = this.activity.getCurrentFocus();
        } else {
            currentFocus = this.getCurrentFocus();
        }

        if (currentFocus != null) {
            Iterable buttons = this.actionButtons;
            View target;
            // Key codes are Android KeyEvent values: 19 up, 20 down, 21 left, 22 right. Up from
            // any action button returns to the active pane's list.
            if (CollectionsKt.contains(buttons, currentFocus) && keyCode == 19) {
                target = this.activePane.list;
            } else {
                target = this.groupsPane.list;
                CategoryPanel channelPane = this.channelsPane;
                // Right from the groups list moves to the channels list.
                if (currentFocus == target && keyCode == 22) {
                    target = channelPane.list;
                } else if (currentFocus != channelPane.list || keyCode != 21) {
                    CategoryPanel active = this.activePane;
                    ChannelListView activeList = active.list;
                    Object enabledButton = null;
                    // Down on the last row of the active list jumps to the first enabled action
                    // button; if none is enabled target is null and the key is not consumed.
                    if (currentFocus == activeList && keyCode == 20 && active.selectedIndex() == CollectionsKt.getLastIndex(active.currentItems())) {
                        for (Object button : buttons) {
                            if (((Button) button).isEnabled()) {
                                enabledButton = button;
                                break;
                            }
                        }
                        target = (View) enabledButton;
                    } else {
                        CategoryPanel pane = this.activePane;
                        // Centre, Enter and numpad Enter (23, 66, 160) on the active list call
                        // updateFavorite and are consumed.
                        if (currentFocus == pane.list && (keyCode == 23 || keyCode == 66 || keyCode == 160)) {
                            pane.updateFavorite();
                            return true;
                        }
                        target = null;
                    }
                }
            }

            // True only when a target was found and took focus; otherwise the key is left for
            // other handlers.
            if (target != null && target.requestFocus()) {
                return true;
            }
        }
        return false;
    }

    public final void focusPanes() {
        CategoryPanel groupPane = this.groupsPane;
        // Both panes refresh before focusing; focus goes to the groups list, else the channels
        // list, else Save.
        groupPane.refresh(true);
        CategoryPanel channelPane = this.channelsPane;
        channelPane.refresh(true);
        if (!groupPane.list.requestFocus() && !channelPane.list.requestFocus()) {
            this.saveButton.requestFocus();
        }

    }

    public final int dpToPx(int dp) {
        // Truncates toward zero: at density 2.75, 6 dp gives 16.5 and returns 16 px.
        return (int)((float)dp * this.activity.getResources().getDisplayMetrics().density);
    }

    public final void applyChange(Function0 change) {
        // The change runs first so the snapshot includes it. A snapshot equal to savedState never
        // reaches the handler; a rejected one leaves savedState as it was, so the next change or
        // saveAndExit offers it again. Panes and buttons refresh either way.
        change.invoke();
        LiveCategoryDraft state = this.captureState();
        if (!state.equals(this.savedState) && (Boolean)this.saveHandler.invoke(state)) {
            this.savedState = state;
        }

        this.groupsPane.refresh(false);
        this.channelsPane.refresh(false);
        this.refreshButtonStates();
    }

    public final Button createActionButton(String label, Function0 action) {
        Context context = this.activity;
        Button button = new Button(context);
        button.setId(View.generateViewId());
        String text;
        // Arrow labels show as "Move Up"/"Move Down" text, while the original label still picks
        // the icon and colours.
        if (label.equals("↑")) {
            text = "Move Up";
        } else if (label.equals("↓")) {
            text = "Move Down";
        } else {
            text = label;
        }

        button.setText(localize(text));
        button.setContentDescription(button.getText());
        int hashCode = label.hashCode();
        int iconRes;
        // The hash tests only narrow the label; each branch confirms with equals, so any other
        // label, even one with a matching hash, gets the default icon 2131034220.
        if (hashCode != -360169678) {
            if (hashCode != 8593) {
                if (hashCode != 8595) {
                    if (hashCode == 78851375 && label.equals("Reset")) {
                        iconRes = 2131034219;
                    } else {
                        iconRes = 2131034220;
                    }
                } else if (label.equals("↓")) {
                    iconRes = 2131034214;
                } else {
                    iconRes = 2131034220;
                }
            } else if (label.equals("↑")) {
                iconRes = 2131034215;
            } else {
                iconRes = 2131034220;
            }
        } else if (label.equals("Visibility")) {
            iconRes = 2131034224;
        } else {
            iconRes = 2131034220;
        }

        Drawable drawable = context.getDrawable(iconRes);
        Drawable icon;
        if (drawable != null) {
            // mutate gives this button its own drawable state, so tinting it does not change other
            // users of the same resource.
            icon = drawable.mutate();
        } else {
            icon = null;
        }

        if (icon != null) {
            // Bounds are set by hand because setCompoundDrawablesRelative uses the drawable's
            // current bounds.
            icon.setBounds(0, 0, this.dpToPx(16), this.dpToPx(16));
        }

        button.setCompoundDrawablesRelative(icon, null, null, null);
        button.setCompoundDrawablePadding(this.dpToPx(5));
        // The first matching state set wins and the empty set is the fallback; the same list tints
        // both icon and text.
        ColorStateList colors = new ColorStateList(new int[][]{{-16842910}, new int[0]}, new int[]{-8947588, -1});
        button.setCompoundDrawableTintList(colors);
        button.setGravity(17);
        button.setAllCaps(false);
        button.setSingleLine(true);
        button.setEllipsize(TextUtils.TruncateAt.END);
        float textSize;
        if (this.isTablet) {
            textSize = 13.0F;
        } else {
            textSize = 11.0F;
        }

        button.setTextSize(textSize);
        button.setTextColor(colors);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(this.dpToPx(4), 0, this.dpToPx(4), 0);
        // StateListDrawable also takes the first matching entry, so the empty state set is added
        // last, after the specific states. Save gets its own fill, pressed and disabled colours.
        StateListDrawable background = new StateListDrawable();
        int fillColor;
        if (label.equals("Save")) {
            fillColor = -7072214;
        } else {
            fillColor = -15263717;
        }

        int disabledColor;
        if (label.equals("Save")) {
            disabledColor = -10279376;
        } else {
            disabledColor = -15395303;
        }

        background.addState(new int[]{-16842910}, buildButtonBackground(this, label, disabledColor, false));
        background.addState(new int[]{16842908}, buildButtonBackground(this, label, fillColor, true));
        int pressedColor;
        if (label.equals("Save")) {
            pressedColor = -4390885;
        } else {
            pressedColor = -13355980;
        }

        background.addState(new int[]{16842919}, buildButtonBackground(this, label, pressedColor, true));
        background.addState(new int[0], buildButtonBackground(this, label, fillColor, false));
        button.setBackground(background);
        button.setOnClickListener(new ActionClickListener3(1, action));
        return button;
    }

    public final void saveAndExit() {
        // The handler runs only when state differs from savedState; a false result shows a long
        // toast and keeps the editor open. Unchanged state closes without calling the handler.
        LiveCategoryDraft state = this.captureState();
        if (!state.equals(this.savedState)) {
            if (!(Boolean)this.saveHandler.invoke(state)) {
                String message = this.localize("Could not save changes.");
                Toast.makeText(this.activity, message, 1).show();
                return;
            }

            this.savedState = state;
        }

        dismiss();
    }

    public final LiveCategoryDraft captureState() {
        // Builds a key-only snapshot in fresh lists and sets so later edits don't alter it; group
        // order and each channel list's order are kept, and the LinkedHashMap keeps the groups'
        // insertion order.
        ArrayList groupItems = this.groups;
        ArrayList groupKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(groupItems, 10));
        for (ChannelItem item : (ArrayList<ChannelItem>) groupItems) {
            groupKeys.add(item.key);
        }

        LinkedHashMap channelItems = this.channels;
        LinkedHashMap channelKeys = new LinkedHashMap<>(MapsKt.mapCapacity(channelItems.size()));
        for (Map.Entry entry : (Set<Map.Entry>) channelItems.entrySet()) {
            Object group = entry.getKey();
            Iterable items = (List) entry.getValue();
            ArrayList keys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
            for (ChannelItem item : (Iterable<ChannelItem>) items) {
                keys.add(item.key);
            }
            channelKeys.put(group, keys);
        }

        Set hiddenGroupKeys = CollectionsKt.toSet(this.hiddenGroups);
        Set hiddenChannelKeys = CollectionsKt.toSet(this.hiddenChannels);
        return new LiveCategoryDraft(groupKeys, channelKeys, hiddenGroupKeys, hiddenChannelKeys);
    }

    public final String localize(String text) {
        return LocalizedStrings.translate(this.activity, text);
    }

    public final void refreshButtonStates() {
        View currentFocus;
        if (this.isEmbedded()) {
            currentFocus = this.activity.getCurrentFocus();
        } else {
            currentFocus = this.getCurrentFocus();
        }

        // Up and down follow whether the active pane's selection can move by -1 or +1.
        boolean canMoveUp = this.activePane.canMove(-1);
        this.upButton.setEnabled(canMoveUp);
        boolean canMoveDown = this.activePane.canMove(1);
        this.downButton.setEnabled(canMoveDown);
        // Compared with originalState, not savedState, so Reset stays enabled after changes have
        // been saved.
        boolean changed = !this.captureState().equals(this.originalState);
        this.resetButton.setEnabled(changed);
        // Visibility needs a selection in the active pane.
        boolean hasSelection = this.activePane.selectedIndex() >= 0;
        this.visibilityButton.setEnabled(hasSelection);
        Iterable buttons = this.actionButtons;
        // Move focus off an action button that just became disabled
        if (CollectionsKt.contains(buttons, currentFocus) && currentFocus != null && !currentFocus.isEnabled()) {
            Iterator iterator = buttons.iterator();
            Object next;
            do {
                if (!iterator.hasNext()) {
                    next = null;
                    break;
                }
                next = iterator.next();
            } while (!((Button) next).isEnabled());

            // Focus goes to the first enabled button in actionButtons order, or to Save when none
            // is; this method never disables Save.
            View target = (Button) next;
            (target == null ? this.saveButton : target).requestFocus();
        }

    }

    /** Back action (RefreshActions kind 4): like cancel(), it saves, then closes. */
    public final void saveAndExit2() {
        saveAndExit();
    }
}
