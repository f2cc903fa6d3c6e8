/*
 * Builds a full-screen dialog for reordering, favouriting and hiding either the channels or the
 * groups of the host's playlist, shown as rows in a two-column RecyclerView grid. The constructor
 * builds the whole view tree, attaches the adapter and drag helper, and ends with reload. reload
 * pulls keys and labels from the MainActivity that owns the GroupListSource and picks a selection.
 * The current row is held in selectedKey. Moving, favouriting and hiding act on that key, save
 * through the host or LibraryStore, then rebind the affected rows and call updateLabels so the
 * button texts and counts match the new state.
 */
package app.lordalix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lordalix.MainActivity;

import app.audio.FocusTask;
import util.StringJoin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import androidx.recyclerview.widget.ItemTouchHelper;
import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class ListEditorDialog extends Dialog {
    /**
     * Grey used for the subtitle, stats, empty text and inactive tabs; it is also exposed as
     * secondaryTextColor.
     */
    public static final int MUTED_TEXT = Color.rgb(154, 154, 166);
    public static final int LIGHT_TEXT = Color.rgb(236, 236, 240);

    public final Activity activity;
    public final GroupListSource host;
    public final float density;
    /**
     * Switches between channel mode (false) and group mode (true); reload, the save calls and the
     * favourite and hidden lookups all pass it on, so changing it means calling reload.
     */
    public boolean showGroups;
    /**
     * Key of the highlighted row, or null when the list is empty; reload replaces it with the
     * first key when it is not in labels.
     */
    public String selectedKey;
    /**
     * Starts as an empty set so contains() works before reload; reload and a successful
     * toggleFavourite replace it with a fresh set from the host.
     */
    public Set favourites;
    public Set hidden;
    /**
     * Maps each listed key to its display name; updateLabels uses containsKey to count only
     * favourites and hidden keys that are in the current list.
     */
    public Map labels;
    /**
     * Current order of the rows; an index here is the adapter position, and this whole list is
     * what gets saved after a move.
     */
    public ArrayList keys;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView statsView;
    public final TextView emptyView;
    public final TextView channelsTab;
    public final TextView groupsTab;
    public final TextView favouriteButton;
    public final TextView hideButton;
    public final RecyclerView list;
    public final RowAdapter adapter;
    public final ItemTouchHelper dragHelper;
    public boolean busy;

    /**
     * The field assignments must come before any createTextView or dp call, because those read
     * activity and density.
     */
    public ListEditorDialog(Activity hostActivity, GroupListSource source, String initialKey) {
        super(hostActivity, android.R.style.Theme_Material_NoActionBar);
        activity = hostActivity;
        host = source;
        // Cached once; dp() multiplies by it for every size in the layout.
        density = activity.getResources().getDisplayMetrics().density;
        showGroups = false;
        keys = new ArrayList<>();
        labels = MapsKt.emptyMap();
        hidden = favourites = SetsKt.emptySet();
        selectedKey = initialKey;
        titleView = createTextView("", 15f, Color.WHITE, true);
        subtitleView = createTextView("", 11f, MUTED_TEXT, false);
        subtitleView.setMaxLines(1);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        statsView = createTextView("", 10.5f, MUTED_TEXT, false);
        emptyView = createTextView("", 12f, MUTED_TEXT, false);
        emptyView.setGravity(17);
        emptyView.setVisibility(View.GONE);
        channelsTab = createTabButton("Channels", "editor-tab-channels", new ActionRunnable2(this, 3));
        groupsTab = createTabButton("Groups", "editor-tab-groups", new ActionRunnable2(this, 5));
        // host.owner must be a MainActivity, or this cast throws ClassCastException.
        MainActivity owner = (MainActivity) host.owner;
        String editorTitle3 = "★  " + LocalizedStrings.translate(owner, "Favourite");
        favouriteButton = createActionButton(editorTitle3, "editor-favourite", false, new ActionRunnable2(this, 6));
        String editorTitle4 = "⊘  " + LocalizedStrings.translate(owner, "Hide");
        hideButton = createActionButton(editorTitle4, "editor-hide", false, new ActionRunnable2(this, 7));
        RecyclerView recyclerView = new RecyclerView(activity, null);
        recyclerView.setTag("editor-list");
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setItemAnimator(null);
        recyclerView.setClipToPadding(false);
        list = recyclerView;
        // Created here but only attached to the list after setContentView, together with its
        // layout manager.
        RowAdapter abstractAdapter = new RowAdapter(this, 1);
        adapter = abstractAdapter;

        // Android requires this call before setContentView; making it later throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(-16250871);
        linearLayout.setTag("list-editor");
        linearLayout.setPadding(dp(16), dp(8), dp(16), dp(8));

        LinearLayout linearLayout2 = new LinearLayout(activity);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout2.setGravity(16);
        TextView textView = createActionButton("‹  " + LocalizedStrings.translate(owner, "Back"), "editor-back", false, new ActionRunnable2(this, 8));
        linearLayout2.addView(textView, new LinearLayout.LayoutParams(-2, dp(30)));
        titleView.setPadding(dp(12), 0, 0, 0);
        linearLayout2.addView(titleView);
        subtitleView.setPadding(dp(8), 0, dp(8), 0);
        // Zero width with weight 1 lets the subtitle take the space left in the header row and
        // ellipsize, which pushes the tabs and Done to the end.
        linearLayout2.addView(subtitleView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        LinearLayout linearLayout3 = new LinearLayout(activity);
        linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout3.setPadding(dp(3), dp(3), dp(3), dp(3));
        // Mask 8 lacks bit value 4, so the stroke colour is kept: 7dp corners with a 1dp stroke
        // behind the tab pair.
        linearLayout3.setBackground(roundedBackground$default(this, -15856112, 7, -14342869, 8));
        linearLayout3.addView(channelsTab, new LinearLayout.LayoutParams(-2, -1));
        ViewGroup.MarginLayoutParams tabParams = new LinearLayout.LayoutParams(-2, -1);
        tabParams.setMarginStart(dp(3));
        linearLayout3.addView(groupsTab, tabParams);
        ViewGroup.MarginLayoutParams mMarginLayoutParams = new LinearLayout.LayoutParams(-2, dp(30));
        mMarginLayoutParams.setMarginEnd(dp(8));
        linearLayout2.addView(linearLayout3, mMarginLayoutParams);
        TextView btnDone = createActionButton(LocalizedStrings.translate(owner, "Done"), "editor-done", true, new ActionRunnable2(this, 9));
        linearLayout2.addView(btnDone, new LinearLayout.LayoutParams(-2, dp(30)));
        linearLayout.addView(linearLayout2, new LinearLayout.LayoutParams(-1, dp(32)));

        LinearLayout linearLayout4 = new LinearLayout(activity);
        linearLayout4.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout4.setGravity(16);
        linearLayout4.setPadding(dp(2), dp(5), dp(2), dp(4));
        TextView lblSelect = createTextView(LocalizedStrings.translate(owner, "Select a row, then move it with ↑ ↓ or drag ⋮⋮. Changes save automatically."), 10.5f, Color.rgb(207, 207, 214), false);
        lblSelect.setMaxLines(1);
        lblSelect.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout4.addView(lblSelect, new LinearLayout.LayoutParams(0, -2, 1.0f));

        StringBuilder guideLabel = new StringBuilder();
        guideLabel.append("★ ").append(LocalizedStrings.translate(owner, "Favourite"));
        guideLabel.append("    ◉ ").append(LocalizedStrings.translate(owner, "Show / hide"));
        TextView lblGuide = createTextView(guideLabel.toString(), 10.0f, MUTED_TEXT, false);
        linearLayout4.addView(lblGuide);
        linearLayout.addView(linearLayout4);

        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.addView(recyclerView, new FrameLayout.LayoutParams(-1, -1));
        frameLayout.addView(emptyView, new FrameLayout.LayoutParams(-1, -1));
        // Zero height with weight 1 lets the list fill the space between the header rows and the
        // bottom bar; emptyView sits over it in the same FrameLayout.
        linearLayout.addView(frameLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));

        LinearLayout linearLayout5 = new LinearLayout(activity);
        linearLayout5.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout5.setGravity(16);
        linearLayout5.setPadding(0, dp(6), 0, 0);

        // Each bottom-bar button wraps its text, is 30dp high and has a 6dp end margin, via
        // addAction.
        addAction(linearLayout5, this, createActionButton("↑  " + LocalizedStrings.translate(owner, "Up"), "editor-up", false, new ActionRunnable2(this, 10)));
        addAction(linearLayout5, this, createActionButton("↓  " + LocalizedStrings.translate(owner, "Down"), "editor-down", false, new ActionRunnable2(this, 0)));
        addAction(linearLayout5, this, createActionButton("⤒  " + LocalizedStrings.translate(owner, "To top"), "editor-top", false, new ActionRunnable2(this, 1)));
        addAction(linearLayout5, this, createActionButton("⤓  " + LocalizedStrings.translate(owner, "To bottom"), "editor-bottom", false, new ActionRunnable2(this, 2)));
        addAction(linearLayout5, this, favouriteButton);
        addAction(linearLayout5, this, hideButton);
        // End gravity right-aligns the counts inside the weighted space left after the buttons.
        statsView.setGravity(8388613);
        statsView.setMaxLines(1);
        linearLayout5.addView(statsView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        linearLayout.addView(linearLayout5, new LinearLayout.LayoutParams(-1, dp(36)));
        setContentView(linearLayout);

        // The padding set at the top (16dp sides, 8dp top and bottom) is read back so the insets
        // listener gets the base values; requestApplyInsets then asks for an insets pass.
        int lP = linearLayout.getPaddingLeft();
        int tP = linearLayout.getPaddingTop();
        int eP = linearLayout.getPaddingRight();
        int bP = linearLayout.getPaddingBottom();

        linearLayout.setOnApplyWindowInsetsListener(new PaddingInsetsListener(lP, tP, eP, bP));
        linearLayout.requestApplyInsets();

        // Two spans, so positions fill the grid row by row (0 and 1 in the first row), and a move
        // of one position can jump between columns.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.setAdapter(abstractAdapter);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this));

        ItemTouchCallback touchCallback = new ItemTouchCallback(this);
        dragHelper = new ItemTouchHelper(touchCallback);
        dragHelper.attachToRecyclerView(recyclerView);

        // Key events reach KeyHandler; the back callback below is registered only on API 33 and
        // later, so older versions get no back callback here.
        setOnKeyListener(new KeyHandler(this, 1));

        ActionRunnable2 onBack = new ActionRunnable2(this, 4);
        if (Build.VERSION.SDK_INT >= 33) {
            OnBackInvokedDispatcher backDispatcher = getOnBackInvokedDispatcher();
            backDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, new BackCallback(onBack));
        }

        // Runs last because reload sets texts, notifies the adapter and scrolls the list, all of
        // which must exist by now.
        reload(initialKey);
    }

    public static final void addAction(LinearLayout container, ListEditorDialog dialog, TextView button) {
        ViewGroup.MarginLayoutParams mMarginLayoutParams = new LinearLayout.LayoutParams(-2, dialog.dp(30));
        mMarginLayoutParams.setMarginEnd(dialog.dp(6));
        container.addView(button, mMarginLayoutParams);
    }

    /**
     * Rebinds the previous row and the new row so both redraw their selection state; with no
     * previous selection only the new row is rebound. It does not scroll.
     */
    public static final void selectKey(ListEditorDialog dialog, String key) {
        String previous = dialog.selectedKey;
        dialog.selectedKey = key;
        if (previous != null) {
            dialog.refreshItem(previous);
        }
        dialog.refreshItem(key);
        dialog.updateLabels();
    }

    // Bit 4 of the mask drops the stroke; the stroke width is always 1dp.
    public static GradientDrawable roundedBackground$default(ListEditorDialog dialog, int fillColor, int cornerRadiusDp, int strokeColor, int mask) {
        int i3;
        if ((mask & 4) != 0) {
            i3 = 0;
        } else {
            i3 = strokeColor;
        }
        // A stroke colour of 0 makes createBackground skip setStroke, so reload's mask 12 gives a
        // fill-only tab background.
        return dialog.createBackground(fillColor, cornerRadiusDp, i3, 1);
    }

    /**
     * isPrimary is false when a button is created and follows focus through styleTextFocus. A
     * focused button gets a 2dp stroke; headline buttons keep the same fill, while other buttons
     * also change fill.
     */
    public static final void styleButton(TextView textView, boolean isHeadline, ListEditorDialog dialog, boolean isPrimary) {
        int fillColor;
        int strokeColor;
        int strokeWidth;
        if (isHeadline) {
            fillColor = -1896418;
            if (isPrimary) {
                strokeColor = -1;
            } else {
                strokeColor = -45736;
            }
            if (isPrimary) {
                strokeWidth = 2;
            } else {
                strokeWidth = 1;
            }
        } else {
            if (isPrimary) {
                fillColor = -11924204;
            } else {
                fillColor = -15856112;
            }
            if (isPrimary) {
                strokeColor = -45736;
            } else {
                strokeColor = -14342869;
            }
            if (isPrimary) {
                strokeWidth = 2;
            } else {
                strokeWidth = 1;
            }
        }
        textView.setBackground(dialog.createBackground(fillColor, 7, strokeColor, strokeWidth));
    }

    /**
     * Corner radius and stroke width are in dp and converted here; strokeColor 0 means no stroke
     * at all.
     */
    public final GradientDrawable createBackground(int fillColor, int cornerRadiusDp, int strokeColor, int strokeWidthDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(dp(cornerRadiusDp));
        if (strokeColor != 0) {
            drawable.setStroke(dp(strokeWidthDp), strokeColor);
        }
        return drawable;
    }

    public final int dp(int dpValue) {
        // The cast truncates: at density 2.625, dp(3) is 7.875, stored as 7, and dp(16) is exactly
        // 42.
        return (int) (dpValue * density);
    }

    /**
     * Does nothing when there is no selection or the key is not in keys. Otherwise it scrolls,
     * then posts a FocusTask with the same index; the post runs on the view's queue after the
     * current pass, so it runs after the scroll request.
     */
    public final void scrollToSelected() {
        String key = selectedKey;
        int index;
        if (key != null) {
            index = keys.indexOf(key);
        } else {
            index = -1;
        }
        if (index < 0) {
            return;
        }
        RecyclerView recyclerView = list;
        recyclerView.scrollToPosition(index);
        recyclerView.post(new FocusTask(index, 2, this));
    }

    /**
     * Group mode lists the group names of owner.channels, ordered by applyOrder under the playlist
     * id from source.data; each name is both key and label. Channel mode shows nothing while a
     * search query is non-blank, and otherwise shows visibleChannels keyed by channelKey.
     */
    public final void reload(String key) {
        boolean groups = showGroups;
        GroupListSource source = host;
        MainActivity owner = (MainActivity) source.owner;
        Iterable entries;
        if (groups) {
            LibraryStore preferences = owner.libraryPreferences;
            ArrayList groupNames = PlaylistUtilsKt.groupByCategory(owner.channels);
            ValueMapper selector = new ValueMapper(4);
            Iterable orderedGroups = preferences.applyOrder((String) source.data, "groups", groupNames, selector);
            ArrayList groupEntries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(orderedGroups, 10));
            entries = groupEntries;
            for (String name : (Iterable<String>) orderedGroups) {
                groupEntries.add(new ChannelItem(name, name));
            }
        } else if (!StringsKt.isBlank(owner.searchQuery)) {
            entries = EmptyList.INSTANCE;
        } else {
            Iterable channels = owner.visibleChannels();
            ArrayList channelEntries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(channels, 10));
            for (ChannelEntry channel : (Iterable<ChannelEntry>) channels) {
                channelEntries.add(new ChannelItem(owner.channelKey(channel), channel.name));
            }
            entries = channelEntries;
        }
        ArrayList keyList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entries, 10));
        for (ChannelItem entry : (Iterable<ChannelItem>) entries) {
            keyList.add(entry.key);
        }
        // A new mutable list each time, so existing holders of the old list see no later moves.
        keys = (ArrayList) CollectionsKt.toMutableList(keyList);
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries, 10));
        // The map capacity never goes below 16, even for an empty list.
        int initialCapacity = capacity < 16 ? 16 : capacity;
        // A LinkedHashMap keeps list order; a duplicate key keeps the last name while keys keeps
        // both entries.
        Map map = new LinkedHashMap<>(initialCapacity);
        for (ChannelItem entry : (Iterable<ChannelItem>) entries) {
            map.put(entry.key, entry.name);
        }
        labels = map;
        favourites = source.getSavedGroups(showGroups);
        hidden = source.getLiveGroups(showGroups);
        // Keeps the requested key only if it is listed. A requested key that is not listed falls
        // back to the first key, and an empty list leaves the selection null.
        if (key != null) {
            if (!labels.containsKey(key)) {
                key = null;
            }
            if (key == null) {
                key = (String) CollectionsKt.firstOrNull(keys);
            }
        } else {
            key = (String) CollectionsKt.firstOrNull(keys);
        }
        selectedKey = key;
        busy = false;
        String title = showGroups ? "Edit groups" : "Edit channels";
        MainActivity main = (MainActivity) source.owner;
        titleView.setText(LocalizedStrings.translate(main, title));
        String subtitle;
        if (showGroups) {
            CacheKey playlist = main.currentPlaylist;
            String playlistName;
            if (playlist != null) {
                playlistName = playlist.name;
            } else {
                playlistName = null;
            }
            // In group mode the subtitle is the playlist name plus " · Live TV", or just " · Live
            // TV" when no playlist is set.
            subtitle = (playlistName == null ? "" : playlistName).concat(" · Live TV");
        } else {
            if (main.showingFavourites) {
                subtitle = LocalizedStrings.translate(main, "Favourites");
            } else {
                subtitle = main.selectedCategory2;
                if (subtitle == null) {
                    subtitle = LocalizedStrings.translate(main, "All channels");
                }
            }
        }
        subtitleView.setText(StringJoin.join("· ", subtitle));
        String emptyText = LocalizedStrings.translate(main,
                showGroups ? "No groups in this playlist." : "No channels here. Clear the search or choose a group first.");
        emptyView.setText(emptyText);
        // Visibility 0 (VISIBLE) only for an empty list, otherwise 8 (GONE), so the message never
        // covers rows.
        emptyView.setVisibility(keys.isEmpty() ? 0 : 8);
        Pair[] tabs = new Pair[2];
        tabs[0] = new Pair(channelsTab, !showGroups);
        tabs[1] = new Pair(groupsTab, showGroups);
        // The active tab gets a fill-only background, white text and typeface style 1 (bold); the
        // other tab gets no background, muted text and style 0 (normal).
        for (Pair tab : (List<Pair>) ArraysKt.asList(tabs)) {
            TextView tabView = (TextView) tab.getFirst();
            int active = ((Boolean) tab.getSecond()).booleanValue() ? 1 : 0;
            tabView.setBackground(active != 0 ? roundedBackground$default(this, -1896418, 5, 0, 12) : null);
            tabView.setTextColor(active != 0 ? -1 : MUTED_TEXT);
            tabView.setTypeface(null, active);
        }
        // A full rebind, because switching modes can replace every key.
        adapter.notifyDataSetChanged();
        updateLabels();
        String selected = selectedKey;
        if (selected != null) {
            int index = keys.indexOf(selected);
            if (index >= 0) {
                // Plain scroll with no FocusTask, unlike scrollToSelected; show() calls that one
                // once the window is up.
                list.scrollToPosition(index);
            }
        }
    }

    /**
     * target is an absolute index clamped to the list: with 5 keys, -1 becomes 0 and 10 becomes 4.
     * Clamping onto the current position is a no-op and nothing is saved.
     */
    public final void moveSelectedTo(int target) {
        String key = selectedKey;
        if (key != null) {
            int from = keys.indexOf(key);
            if (from >= 0) {
                int to = RangesKt.coerceIn(target, 0, CollectionsKt.getLastIndex(keys));
                if (to != from) {
                    ArrayList reordered = keys;
                    if (from >= 0 && from < reordered.size()) {
                        int clamped = RangesKt.coerceIn(to, 0, CollectionsKt.getLastIndex(reordered));
                        if (clamped != from) {
                            reordered = (ArrayList) CollectionsKt.toMutableList(reordered);
                            // Remove, then insert at the target: moving B from 1 to 3 in [A,B,C,D]
                            // gives [A,C,D] and then [A,C,D,B].
                            reordered.add(clamped, reordered.remove(from));
                        }
                    }
                    keys = (ArrayList) CollectionsKt.toMutableList(reordered);
                    RecyclerView.Adapter base = adapter;
                    // After the move event, every position between from and to is rebound because
                    // those rows shifted; from 1 to 3 rebinds positions 1 to 3 (count 3).
                    base.notifyItemMoved(from, to);
                    int start = Math.min(from, to);
                    int count = Math.abs(from - to) + 1;
                    base.notifyItemRangeChanged(start, count, null);
                    // Each move saves the whole order at once through the host, in the current
                    // mode.
                    host.saveGroups(showGroups, CollectionsKt.toList(keys));
                    scrollToSelected();
                }
            }
        }
    }

    /**
     * Labels arrive already translated. The button starts in the unfocused style, and
     * FocusStyleListener restyles it when focus changes.
     */
    public final TextView createActionButton(String label, String tag, boolean headline, Function0 onClick) {
        float textSize = headline ? 12.5f : 11.5f;
        TextView button = createTextView(label, textSize, Color.WHITE, headline);
        button.setTag(tag);
        button.setGravity(17);
        button.setFocusable(true);
        button.setClickable(true);
        button.setPadding(dp(12), 0, dp(12), 0);
        styleButton(button, headline, this, false);
        button.setOnFocusChangeListener(new FocusStyleListener(button, headline, this, 0));
        button.setOnClickListener(new ActionClickListener3(4, onClick));
        return button;
    }

    /**
     * Rebinds only the first row with this key; a key that is not listed is ignored.
     */
    public final void refreshItem(String key) {
        Integer position;
        int index = keys.indexOf(key);
        if (index >= 0) {
            position = index;
        } else {
            position = null;
        }
        if (position != null) {
            adapter.notifyItemRangeChanged(position.intValue(), 1, null);
        }
    }

    /**
     * Unlike createActionButton, this translates the label itself; the active or inactive look is
     * applied later by reload.
     */
    public final TextView createTabButton(String label, String tag, Function0 onClick) {
        MainActivity owner = (MainActivity) host.owner;
        TextView button = createTextView(LocalizedStrings.translate(owner, label), 11.5f, MUTED_TEXT, false);
        button.setTag(tag);
        button.setGravity(17);
        button.setFocusable(true);
        button.setClickable(true);
        button.setPadding(dp(14), 0, dp(14), 0);
        button.setOnClickListener(new ActionClickListener3(5, onClick));
        return button;
    }

    public final TextView createTextView(String text, float fontSize, int textColor, boolean isBold) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(fontSize);
        textView.setTextColor(textColor);
        if (isBold) {
            textView.setTypeface(null, Typeface.BOLD);
        }
        return textView;
    }

    /**
     * A null key does nothing. The new state is the inverse of the current membership in
     * favourites, so with the same key a second call undoes the first.
     */
    public final void toggleFavourite(String key) {
        if (key != null) {
            boolean contains = favourites.contains(key);
            boolean favourite = !contains;
            boolean groups = showGroups;
            GroupListSource source = host;
            String playlistId = (String) source.data;
            String channelListId = (String) source.context;
            MainActivity owner = (MainActivity) source.owner;
            Object match = null;
            Object result;
            try {
                if (!groups) {
                    // Channel mode looks for the ChannelEntry with this key, first among the first
                    // elements of channelPairs and then in owner.channels; when none matches, null
                    // is passed on.
                    ArrayList pairs = owner.channelPairs;
                    ArrayList pairedChannels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pairs, 10));
                    for (Pair pair : (ArrayList<Pair>) pairs) {
                        pairedChannels.add((ChannelEntry) pair.getFirst());
                    }
                    for (Object candidate : CollectionsKt.plus(pairedChannels, owner.channels)) {
                        if (owner.channelKey((ChannelEntry) candidate).equals(key)) {
                            match = candidate;
                            break;
                        }
                    }
                    owner.setChannelFavourite(channelListId, key, favourite, (ChannelEntry) match);
                } else {
                    LibraryStore preferences = owner.libraryPreferences;
                    // Group mode edits a mutable copy of the stored set and writes the whole set
                    // back under "favorite_groups_" plus the playlist id; apply() writes to disk
                    // in the background.
                    Set favouriteGroups = CollectionsKt.toMutableSet(preferences.getFavoriteGroups(playlistId));
                    if (!contains) {
                        favouriteGroups.add(key);
                    } else {
                        favouriteGroups.remove(key);
                    }
                    preferences.libraryPreferences.edit().putStringSet("favorite_groups_".concat(playlistId), favouriteGroups).apply();
                }
                result = Unit.INSTANCE;
            } catch (Throwable e) {
                result = new Result.Failure(e);
            }
            if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
                owner.showMessage(LocalizedStrings.translate(owner, "Could not save changes."));
            }
            // On failure the message is shown and local state is left as it was; on success the
            // set is read back from the host and the row and labels are redrawn.
            if (!(result instanceof Result.Failure)) {
                favourites = source.getSavedGroups(showGroups);
                refreshItem(key);
                updateLabels();
            }
        }
    }

    /**
     * A null key does nothing. onSaved is handed to each save path; in channel mode it receives
     * whether the save succeeded.
     */
    public final void toggleHidden(String key) {
        if (key != null) {
            boolean contains = hidden.contains(key);
            boolean groups = showGroups;
            SettingCallback onSaved = new SettingCallback(this, key, 1);
            GroupListSource source = host;
            MainActivity owner = (MainActivity) source.owner;
            if (groups) {
                String playlistId = (String) source.data;
                // Group mode toggles the key in a mutable copy of the "live" hidden groups for
                // this playlist.
                Set hiddenGroups = CollectionsKt.toMutableSet(owner.hiddenGroups(playlistId, "live"));
                if (!contains) {
                    hiddenGroups.add(key);
                } else {
                    hiddenGroups.remove(key);
                }
                PinManager settings = owner.appSettings;
                // With a PIN configured, saving waits for the PIN prompt and is handed to
                // ActionCallback; the method returns at once, and any refresh happens through
                // onSaved later.
                if (settings.isPinConfigured()) {
                    owner.requestParentalPin(LocalizedStrings.translate(owner, "Parental PIN"),
                            new ActionCallback(source, onSaved, owner, playlistId, hiddenGroups));
                    return;
                }
                // With no PIN, the hidden groups are saved immediately through saveHiddenGroups.
                GroupListSource.saveHiddenGroups(source, onSaved, owner, playlistId, hiddenGroups, null);
                return;
            }
            String channelListId = (String) source.context;
            Object result;
            try {
                LibraryStore preferences = owner.libraryPreferences;
                Set hiddenChannels = CollectionsKt.toMutableSet(preferences.getHiddenChannels(channelListId));
                if (!contains) {
                    hiddenChannels.add(key);
                } else {
                    hiddenChannels.remove(key);
                }
                // Channel mode writes the whole set under "hidden_channels_" plus the channel list
                // id.
                preferences.libraryPreferences.edit().putStringSet("hidden_channels_".concat(channelListId), hiddenChannels).apply();
                result = Unit.INSTANCE;
            } catch (Throwable e) {
                result = new Result.Failure(e);
            }
            if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
                owner.showMessage(LocalizedStrings.translate(owner, "Could not save changes."));
            }
            // Unlike toggleFavourite, the callback runs on both outcomes and receives true only
            // when the write did not throw.
            onSaved.invoke(!(result instanceof Result.Failure));
        }
    }

    /**
     * The button texts follow the selected key; with no selection they read Favourite and Hide.
     */
    public final void updateLabels() {
        String key = selectedKey;
        GroupListSource source = host;
        MainActivity owner = (MainActivity) source.owner;
        String favouriteLabel;
        if (key != null && favourites.contains(key)) {
            favouriteLabel = "Unfavourite";
        } else {
            favouriteLabel = "Favourite";
        }
        favouriteButton.setText("★  ".concat(LocalizedStrings.translate(owner, favouriteLabel)));
        // A favourite selection gets a different text colour from the plain -1 used otherwise.
        favouriteButton.setTextColor(key != null && favourites.contains(key) ? -14275 : -1);
        String hideLabel;
        String hidePrefix;
        if (key != null && hidden.contains(key)) {
            hideLabel = LocalizedStrings.translate(owner, "Show");
            hidePrefix = "◉  ";
        } else {
            hideLabel = LocalizedStrings.translate(owner, "Hide");
            hidePrefix = "⊘  ";
        }
        hideButton.setText(hidePrefix.concat(hideLabel));
        // Counts include only keys present in labels, so saved keys for items not listed are
        // skipped: 10 keys with favourites {A,B,Z}, where Z is not listed, give "10 channels · 2
        // favourites · 0 hidden".
        String kind = LocalizedStrings.translate(owner, showGroups ? "groups" : "channels");
        int size = keys.size();
        Set favouriteSet = favourites;
        int hiddenCount = 0;
        int favouriteCount;
        if (favouriteSet != null && favouriteSet.isEmpty()) {
            favouriteCount = 0;
        } else {
            Iterator iterator = favouriteSet.iterator();
            favouriteCount = 0;
            while (iterator.hasNext()) {
                String favouriteKey = (String) iterator.next();
                // A count that wraps below zero raises the overflow error rather than showing a
                // negative number.
                if (labels.containsKey(favouriteKey) && ++favouriteCount < 0) {
                    CollectionsKt.throwCountOverflow();
                    throw null;
                }
            }
        }
        String favouritesWord = LocalizedStrings.translate(owner, "favourites");
        Set hiddenSet = hidden;
        if (hiddenSet == null || !hiddenSet.isEmpty()) {
            for (String hiddenKey : (Set<String>) hiddenSet) {
                if (labels.containsKey(hiddenKey) && ++hiddenCount < 0) {
                    CollectionsKt.throwCountOverflow();
                    throw null;
                }
            }
        }
        String stats = size + " " + kind + " · " + favouriteCount + " " + favouritesWord + " · " + hiddenCount + " "
                + LocalizedStrings.translate(owner, "hidden");
        statsView.setText(stats);
    }

    @Override
    public final void show() {
        // The window layout and background are set after super.show(), once the dialog window is
        // showing, and the layout is set to fill the screen in both directions.
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(-1, -1);
        }
        Window window1 = getWindow();
        if (window1 != null) {
            window1.setBackgroundDrawableResource(android.R.color.transparent);
        }
        Window window2 = getWindow();
        if (window2 != null) {
            // API 30 and later hide the system bars through the insets controller; older versions
            // set the legacy UI visibility flags on the decor view.
            if (Build.VERSION.SDK_INT >= 30) {
                window2.getDecorView();
                SystemBarsCompat.prepareDecor(window2);
                WindowInsetsController insetsController = window2.getInsetsController();
                if (insetsController != null) {
                    SystemBarsCompat.configureController(insetsController);
                    insetsController.hide(WindowInsets.Type.systemBars());
                }
            } else {
                window2.getDecorView().setSystemUiVisibility(5894);
            }
        }
        // Brings the selected row into view now that the dialog is on screen.
        scrollToSelected();
    }

    // Names other classes use for members above (RowAdapter, FocusStyleListener, KeyHandler, ActionRunnable2).
    public static final int primaryTextColor = LIGHT_TEXT;
    public static final int secondaryTextColor = MUTED_TEXT;

    /**
     * Takes an absolute target index, not an offset; moveSelectedTo does the clamping.
     */
    public final void moveSelected(int target) {
        moveSelectedTo(target);
    }

    /** Selects the row at index, clamped to the list, and scrolls to it. */
    public final void select(int index) {
        // The early return matters: on an empty list getLastIndex is -1, and coerceIn throws when
        // the maximum is below the minimum.
        if (keys.isEmpty()) {
            return;
        }
        int clamped = RangesKt.coerceIn(index, 0, CollectionsKt.getLastIndex(keys));
        selectKey(this, (String) keys.get(clamped));
        scrollToSelected();
    }

    /**
     * Same as createBackground, so strokeColor 0 still means no stroke.
     */
    public final GradientDrawable roundedBackground(int fillColor, int cornerRadiusDp, int strokeColor, int strokeWidthDp) {
        return createBackground(fillColor, cornerRadiusDp, strokeColor, strokeWidthDp);
    }

    public final TextView label(String text, float fontSize, int textColor, boolean isBold) {
        return createTextView(text, fontSize, textColor, isBold);
    }

    /** Focus style of an action button: a focused button gets the primary (2dp) stroke. */
    public static final void styleTextFocus(TextView textView, boolean isHeadline, ListEditorDialog dialog, boolean hasFocus) {
        // hasFocus is passed as isPrimary, so the stroke and fill change exactly as in
        // styleButton.
        styleButton(textView, isHeadline, dialog, hasFocus);
    }
}
