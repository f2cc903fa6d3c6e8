package app.lordalix.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AppHost extends LinearLayout {
    /**
     * Called by updateVisibleGroup with the new group name, only when the group in view actually
     * changes; may stay null.
     */
    public Function1 onVisibleGroup;
    /**
     * Last group reported as in view; selectCategory writes it directly without calling
     * onVisibleGroup.
     */
    public String groupInView;
    /**
     * Set by revealEntry when the entry is not among visibleEntries but its group has a section,
     * so the section is scrolled to and the entry remembered instead of focused.
     */
    public ChannelEntry focusEntry;
    /**
     * Null means no category is drilled into; selectCategory and updateCatalog only keep a value
     * that is present in groups.
     */
    public String selectedCategory;
    /**
     * Snapshot taken by selectCategory on the step from no category to a category.
     */
    public BrowseState drilldownBase;
    /**
     * Set by applyState instead of restoring right away when a catalog is present and loads run on
     * the executors.
     */
    public BrowseState pendingState;
    /**
     * Set once by release; onPageLoaded ignores every result after that.
     */
    public volatile boolean released;
    /**
     * Volatile so a bump made on one thread is seen by load code running on another; tasks capture
     * the value at creation and results are compared against it.
     */
    public volatile long loadGeneration;
    /**
     * When true, page and channel load tasks run inline on the calling thread instead of on pageIo
     * or catalogIo, and applyState restores at once.
     */
    public boolean syncCatalogIo;
    /**
     * When non-null, channels is kept empty and entries come from this source through the load
     * tasks.
     */
    public SubtitleDao catalog;
    /**
     * Group shown in two-pane mode; updateCatalog resets it to null if it is not among the new
     * groups.
     */
    public String currentGroup;
    public Function1 onTitleQueryChanged;
    public final Function1 onItemClick;
    public final Function1 onPosterClick;
    public final Function1 posterUrl;
    /**
     * True unless bit 0x10 of the constructor flags is set; it picks the single-column row and
     * grid layout over the two-pane one.
     */
    public final boolean compactLayout;
    /**
     * True unless bit 0x40 of the constructor flags is set; it makes columnCount follow the width
     * in dp.
     */
    public final boolean adaptiveColumns;
    public final int accentColor;
    public final int hintColor;
    /** TV look of the poster cards (PosterCardView): the host activity runs in TV UI mode. */
    public final boolean tvLayout;
    /** The compactLayout flag under the name PosterCardView reads. */
    public final boolean compact;
    /** Title colour of the non-TV poster cards (PosterCardView). */
    public final int textColor;
    /**
     * In-memory entries; always empty while a catalog is set.
     */
    public List channels;
    /**
     * Group names with duplicates removed, first occurrence order kept; sections, itemAt and
     * positionOf all walk groups in this order.
     */
    public List groups;
    /**
     * Filter text for filterGroups, trimmed and matched case-insensitively.
     */
    public String categoryQuery;
    public String titleQuery;
    /**
     * In two-pane mode TITLE sorts the filtered entries with TrackSorter; any other value keeps
     * the source order.
     */
    public TitleStyle titleStyle;
    /**
     * Output of filterGroups; held as Object and replaced as a new list on each call.
     */
    public Object visibleGroups;
    public List visibleEntries;
    public final ImageLoader artworkLoader;
    public final LiveGuideAdapter categoryAdapter;
    public final LiveGuideAdapter rowAdapter;
    /**
     * List of Pair(group, entries) in groups order, holding only groups with at least one visible
     * entry.
     */
    public Object sections;
    /**
     * Access-ordered map (third constructor argument true); here it is only cleared, by
     * refreshVisibleEntries in catalog mode and by clear.
     */
    public final LinkedHashMap lruCache;
    /**
     * Flat list of a GroupItem heading followed by one CachedEntry per entry for each section;
     * built only while the compact grid adapter is attached, otherwise empty.
     */
    public Object gridItems;
    public final LiveGuideAdapter gridAdapter;
    public final RecyclerView categoryList;
    public final RecyclerView groupView;
    public final TextView groupHeading;
    public final TextView emptyView;
    public final Button clearButton;
    public final EditText titleSearch;
    /**
     * Section title to saved row layout state; captureState adds to it and applyState replaces its
     * contents.
     */
    public final LinkedHashMap rowPositions;
    public final Handler mainHandler;
    public final ExecutorService catalogIo;
    /**
     * Futures from submitTracked; wrapped by Collections.synchronizedSet, so iterating it must
     * happen inside synchronized (loads), as every loop here does.
     */
    public final Set loads;
    /**
     * Measured once on first use through MeasuredHeightSupplier and cached by the Lazy.
     */
    public final Lazy titleHeight;
    /**
     * Known number of slots per group in the paged grid; a group without an entry counts as one
     * slot in itemAt and positionOf.
     */
    public final LinkedHashMap groupCounts;
    /**
     * Key Pair(group, pageStart) to a list of up to 100 entries, capped by PageLruMap kind 1 at 32
     * pages.
     */
    public final PageLruMap pageCache;
    /**
     * One core and one maximum thread, so page loads run one at a time in queue order.
     */
    public final ThreadPoolExecutor pageIo;
    /**
     * Page keys whose last load failed; bindItem shows a Retry card for any slot in them.
     */
    public final LinkedHashSet failedPages;
    /**
     * Page key to the callbacks waiting for it; onPageLoaded compares this list by identity to
     * tell a current load from a stale one.
     */
    public final LinkedHashMap pendingLoads;

    /**
     * Flags pick the layout: flags 0 gives compact with adaptive columns, 0x10 gives two-pane, and
     * 0x40 turns adaptive columns off. Field defaults are set before any view is built because the
     * views and adapters read them.
     */
    public AppHost(Context context, Function1 onItemClick, Function1 onPosterClick, Function1 posterUrl, int flags) {
        super(context);
        boolean compact;
        if ((flags & 0x10) != 0) {
            compact = false;
        } else {
            compact = true;
        }
        boolean adaptive = (flags & 0x40) == 0;
        this.onItemClick = onItemClick;
        this.onPosterClick = onPosterClick;
        this.posterUrl = posterUrl;
        compactLayout = compact;
        adaptiveColumns = adaptive;
        accentColor = Color.rgb(255, 52, 77);
        hintColor = Color.rgb(180, 181, 187);
        tvLayout = context instanceof app.lordalix.MainActivity && ((app.lordalix.MainActivity) context).isTvUiMode;
        this.compact = compact;
        textColor = -1;
        channels = EmptyList.INSTANCE;
        groups = EmptyList.INSTANCE;
        categoryQuery = "";
        titleQuery = "";
        titleStyle = TitleStyle.ORIGINAL;
        visibleGroups = EmptyList.INSTANCE;
        visibleEntries = EmptyList.INSTANCE;
        artworkLoader = new ImageLoader(context);
        categoryAdapter = new LiveGuideAdapter(this, 0);
        // tileDiffAdapter is only attached to groupView in two-pane mode; compact mode uses
        // rowAdapter here and later switches between rowAdapter and gridAdapter in setGridMode.
        MeasuredHeightSupplier measuredHeightSupplier = new MeasuredHeightSupplier(this, 1);
        PlaylistAdapter tileDiffAdapter = new PlaylistAdapter(this, measuredHeightSupplier, false);
        rowAdapter = new LiveGuideAdapter(this, 2);
        this.sections = EmptyList.INSTANCE;
        // Access order is on, so reads move an entry to the end just as writes do.
        lruCache = new LinkedHashMap<>(8, 0.75F, true);
        gridItems = EmptyList.INSTANCE;
        gridAdapter = new LiveGuideAdapter(this, 1);
        categoryList = new RecyclerView(context, null);
        groupView = new RecyclerView(context, null);
        groupHeading = new TextView(context);
        emptyView = new TextView(context);
        clearButton = new Button(context);
        // Orientation 0 is horizontal, so the category column and content column sit side by side.
        setOrientation(0);
        setBackgroundColor(Color.rgb(10, 10, 12));
        if (compact) {
            setPadding(0, 0, 0, 0);
        } else {
            setPadding(dp(8), dp(4), dp(8), dp(4));
        }
        // linearLayout is the category column and linearLayout2 the content column, both vertical.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        linearLayout.setPadding(0, 0, dp(12), 0);
        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(1);
        // Compact mode attaches only the content column at full size; two-pane splits the width
        // 30/70 by layout weight.
        if (compact) {
            addView(linearLayout2, new LinearLayout.LayoutParams(-1, -1));
        } else {
            addView(linearLayout, new LinearLayout.LayoutParams(0, -1, 0.3F));
            addView(linearLayout2, new LinearLayout.LayoutParams(0, -1, 0.7F));
        }
        if (!compact) {
            // Category search feeds TextUpdateCallback kind 0; it exists only in two-pane mode,
            // and the title search below is created in both modes.
            EditText categorySearch = createSearchField("Search categories", new TextUpdateCallback(this, 0));
            linearLayout.addView(categorySearch, new LinearLayout.LayoutParams(-1, dp(44)));
        }
        categoryList.setLayoutManager(new LinearLayoutManager(context, 1, false));
        categoryList.setAdapter(categoryAdapter);
        linearLayout.addView(categoryList, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        LinearLayout linearLayout3 = new LinearLayout(context);
        linearLayout3.setOrientation(0);
        linearLayout3.setGravity(16);
        titleSearch = createSearchField("Search titles", new TextUpdateCallback(this, 1));
        linearLayout3.addView(titleSearch, new LinearLayout.LayoutParams(0, dp(44), 1.0F));
        clearButton.setText(2131492917);
        clearButton.setTextSize(12.0F);
        clearButton.setAllCaps(false);
        clearButton.setTextColor(-1);
        clearButton.setBackground(createButtonBackground(false, false));
        clearButton.setOnFocusChangeListener(new FocusForegroundListener(this, 0));
        // Clearing goes through setTitleQuery(""), so the field text changes and its watcher
        // reacts as if the user had typed.
        clearButton.setOnClickListener(new SearchClearClickListener(7, this));
        linearLayout3.addView(clearButton, new LinearLayout.LayoutParams(dp(130), dp(40)));
        // The title search row is only attached in two-pane mode, so in compact mode titleSearch
        // and clearButton are built but not placed in the layout.
        if (!compact) {
            linearLayout2.addView(linearLayout3, new LinearLayout.LayoutParams(-1, dp(44)));
        }
        emptyView.setText(2131492916);
        emptyView.setTextColor(hintColor);
        emptyView.setTextSize(14.0F);
        linearLayout2.addView(emptyView, new LinearLayout.LayoutParams(-1, -2));
        // Two-pane keeps 5 columns on a landscape screen and drops to 2 when screenWidthDp is
        // below screenHeightDp, e.g. 400 x 800 dp; in compact mode the grid chosen here is
        // replaced right away by a vertical LinearLayoutManager.
        int columnCount5 = 5;
        if (compact) {
            groupHeading.setTag("vod-selected-group-heading");
            groupHeading.setTextSize(14.0F);
            groupHeading.setTextColor(-1);
            groupHeading.setTypeface(null, 1);
            groupHeading.setPadding(dp(4), dp(5), dp(4), 0);
            groupHeading.setVisibility(8);
            linearLayout2.addView(groupHeading, new LinearLayout.LayoutParams(-1, dp(25)));
        }
        if (compact) {
            columnCount5 = getResources().getConfiguration().screenWidthDp >= 960 ? 9
                    : getResources().getConfiguration().screenWidthDp >= 600 ? 7 : 3;
        } else if (getResources().getConfiguration().screenWidthDp < getResources().getConfiguration().screenHeightDp) {
            columnCount5 = 2;
        }
        groupView.setLayoutManager(new GridLayoutManager(context, columnCount5));
        if (compact) {
            groupView.setLayoutManager(new LinearLayoutManager(context, 1, false));
            groupView.setItemAnimator(null);
            groupView.setOverScrollMode(2);
            groupView.setClipToPadding(false);
            groupView.setPadding(0, 0, 0, 0);
            groupView.setAdapter(rowAdapter);
            groupView.setTag("vod-group-rows");
        } else {
            groupView.setAdapter(tileDiffAdapter);
        }
        if (compact) {
            // Only compact mode tracks which group is on screen while scrolling.
            groupView.addOnScrollListener(new VisibleGroupScrollListener(1, this));
        }
        groupView.setVerticalScrollBarEnabled(true);
        linearLayout2.addView(groupView, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        rowPositions = new LinkedHashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
        catalogIo = Executors.newSingleThreadExecutor();
        // Futures are added from the submitting thread and cancelled in updateCatalog, so the set
        // is guarded by its own lock.
        loads = Collections.synchronizedSet(new LinkedHashSet<>());
        titleHeight = LazyKt.lazy(new MeasuredHeightSupplier(this, 0));
        groupCounts = new LinkedHashMap<>();
        // Kind 1 sets the eviction cap of 32 pages in removeEldestEntry.
        pageCache = new PageLruMap(32, 0.75F, true, 1);
        // RunnableQueue is the work queue; with one thread, tasks wait there instead of running in
        // parallel.
        pageIo = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new RunnableQueue());
        failedPages = new LinkedHashSet<>();
        pendingLoads = new LinkedHashMap<>();
    }

    /**
     * Depth-first search of viewGroup for the first child whose tag equals the saved focused
     * entry; it requests focus there and returns true. A state with focused == null never matches,
     * so nothing is focused and false comes back.
     */
    public static final boolean requestFocusByTag(BrowseState browseState, ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (browseState.focused != null && Intrinsics.areEqual(child.getTag(), browseState.focused)) {
                child.requestFocus();
                return true;
            }
            if (child instanceof ViewGroup && requestFocusByTag(browseState, (ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Result handler for one page load; it acts only if the generation, released flag, catalog and
     * the exact callback list in pendingLoads all still match, so anything from an older catalog
     * or refresh is dropped, callbacks included. On success it caches the page, updates the group
     * size, keeps the first visible item where it was and runs the callbacks; on failure it
     * records the page key and runs the callbacks.
     */
    public static void onPageLoaded(long generation, AppHost appHost, SubtitleDao catalogSource, Pair pageKey,
            ArrayList callbacks, Serializable result, String group, int pageStart) {
        if (generation == appHost.loadGeneration && !appHost.released && appHost.catalog == catalogSource
                && appHost.pendingLoads.get(pageKey) == callbacks) {
            // Removing the key first lets a callback call requestPage again for the same page and
            // start a fresh load.
            appHost.pendingLoads.remove(pageKey);
            // result is a Kotlin Result in its raw form: a Pair(entries, total) on success or a
            // Result.Failure holding the exception.
            if (!(result instanceof Result.Failure)) {
                Pair page = (Pair) result;
                List pageEntries = (List) page.getFirst();
                int total = ((Number) page.getSecond()).intValue();
                RecyclerView.LayoutManager layoutManager = appHost.groupView.getLayoutManager();
                LinearLayoutManager linearLayoutManager;
                if (layoutManager instanceof LinearLayoutManager) {
                    linearLayoutManager = (LinearLayoutManager) layoutManager;
                } else {
                    linearLayoutManager = null;
                }
                int firstVisible;
                if (linearLayoutManager != null) {
                    firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                } else {
                    firstVisible = -1;
                }
                // Records which item is at the top and its pixel top before counts change, because
                // a new group size shifts the positions of all later groups.
                NamedItem2 anchor = appHost.itemAt(firstVisible);
                View child;
                int top;
                if (linearLayoutManager != null && (child = linearLayoutManager.findViewByPosition(firstVisible)) != null) {
                    top = child.getTop();
                } else {
                    top = 0;
                }
                appHost.pageCache.put(pageKey, pageEntries);
                // A short page ends the group; otherwise keep at least one slot beyond what is loaded
                appHost.groupCounts.put(group, pageEntries.size() < 100 ? pageEntries.size() + pageStart
                        : Math.max(total, pageEntries.size() + pageStart + (total <= 0 ? 1 : 0)));
                if (appHost.getPagedGrid()) {
                    appHost.gridAdapter.notifyDataSetChanged();
                    // A heading anchor maps back through positionOf with -1 to its heading
                    // position, and an IndexedGroup anchor to its slot position.
                    if (anchor != null) {
                        String name = anchor.name;
                        int positionOf = appHost.positionOf(
                                anchor instanceof IndexedGroup ? ((IndexedGroup) anchor).index : -1, name);
                        if (linearLayoutManager != null) {
                            // The padding is subtracted because child.getTop() is measured from
                            // the list edge while the offset is applied inside the padding.
                            linearLayoutManager.scrollToPositionWithOffset(positionOf, top - appHost.groupView.getPaddingTop());
                        }
                    }
                }
                // Callbacks run after the page is cached, so a rebind they trigger finds it in
                // pageCache.
                for (Function0 callback : (ArrayList<Function0>) callbacks) {
                    callback.invoke();
                }
            }
            // A failure also runs the waiting callbacks, so a card that asked for the page can
            // rebind and show Retry.
            if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
                appHost.failedPages.add(pageKey);
                for (Function0 callback : (ArrayList<Function0>) callbacks) {
                    callback.invoke();
                }
            }
        }
    }

    /**
     * Static accessors let helper classes reach the private getters getPagedGrid and
     * getPosterTitleHeight.
     */
    public static final boolean access$getPagedGrid(AppHost appHost) {
        return appHost.getPagedGrid();
    }

    public static final int access$getPosterTitleHeight(AppHost appHost) {
        return appHost.getPosterTitleHeight();
    }

    /**
     * Sets the card width for its grid position and calls requestLayout only when the width
     * changed, so rebinding with the same width costs no new layout pass.
     */
    public static final void applyItemWidth(AppHost appHost, PrefetchTask viewHolder, int position) {
        int width = appHost.itemWidth(position);
        View card = viewHolder.owner;
        if (card.getLayoutParams().width == width) {
            return;
        }
        card.getLayoutParams().width = width;
        card.requestLayout();
    }

    /**
     * The paged grid applies only with a catalog, a selected category and a blank title query; a
     * title search falls back to the list built in refreshVisibleEntries.
     */
    private final boolean getPagedGrid() {
        return catalog != null && selectedCategory != null && StringsKt.isBlank(getTitleQuery());
    }

    private final int getPosterTitleHeight() {
        return ((Number) titleHeight.getValue()).intValue();
    }

    /**
     * Incrementing startedAt makes any token captured earlier by bindEntry or bindItem differ from
     * the holder's current one; the running artwork future is cancelled with interruption and the
     * poster cleared.
     */
    public static void resetArtwork(PrefetchTask viewHolder) {
        viewHolder.startedAt += 1L;
        Future artworkRequest = viewHolder.future;
        if (artworkRequest != null) {
            artworkRequest.cancel(true);
        }
        viewHolder.owner.poster.setImageDrawable(null);
    }

    /**
     * Depth-first search for a shown, focusable view tagged with a ChannelEntry; the view itself
     * is checked before its children, and null means none was found.
     */
    public static final View findFocusableEntry(View view) {
        if (view.getTag() instanceof ChannelEntry && view.isFocusable() && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View found = findFocusableEntry(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Prefers an entry view anywhere in the subtree; otherwise takes the first shown focusable
     * view that is neither the host nor groupView, searching children in order.
     */
    public static final View findFocusableChild(AppHost appHost, View view) {
        View entryView = findFocusableEntry(view);
        if (entryView != null) {
            return entryView;
        }
        if (view != appHost && view != appHost.groupView && view.isFocusable() && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View found = findFocusableChild(appHost, group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Restores the layout manager's saved state, then scrolls again to the saved position and
     * pixel offset for linear managers, so the position wins over whatever the saved Parcelable
     * held.
     */
    public final void restoreState(BrowseState browseState) {
        RecyclerView recyclerView = groupView;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.onRestoreInstanceState(browseState.layout);
        }
        RecyclerView.LayoutManager layoutManager2 = recyclerView.getLayoutManager();
        LinearLayoutManager linearLayoutManager;
        if (layoutManager2 instanceof LinearLayoutManager) {
            linearLayoutManager = (LinearLayoutManager) layoutManager2;
        } else {
            linearLayoutManager = null;
        }
        if (linearLayoutManager != null) {
            int position = browseState.position;
            // A saved position of -1, which findFirstVisibleItemPosition gives for an empty list,
            // is clamped to 0.
            linearLayoutManager.scrollToPositionWithOffset(position < 0 ? 0 : position, browseState.offset);
        }
        // Refocusing is posted so the search runs after the scroll has laid out the children it
        // looks through.
        recyclerView.post(new PostedTask(this, browseState, 15));
    }

    /**
     * Order matters here: rowPositions is filled before any rebind, the catalog and groups are set
     * before category and query (selectCategory only keeps a known group), and the counts are
     * added after refreshVisibleEntries, which clears groupCounts when a catalog is used in
     * compact mode.
     */
    public final void applyState(BrowseState state) {
        LinkedHashMap positions = rowPositions;
        positions.clear();
        positions.putAll(state.rows);
        List channels = state.entries;
        List groups = state.groups;
        String selectedGroup = state.selected;
        SubtitleDao catalog = state.pages;
        updateCatalog(channels, groups, selectedGroup, catalog);
        selectCategory(state.group);
        setTitleQuery(state.query);
        groupCounts.putAll(state.counts);
        // Catalog-backed state is restored once the asynchronous load has finished
        if (catalog != null && !syncCatalogIo) {
            pendingState = state;
            return;
        }
        restoreState(state);
    }

    /**
     * Returns a snapshot of what restoreState and applyState need: copies of the entries, groups
     * and maps, the layout manager state, the first visible position with its top offset, the
     * focused entry and the catalog reference.
     */
    public final BrowseState captureState() {
        RecyclerView recyclerView = groupView;
        int childCount = recyclerView.getChildCount();
        int offset = 0;
        Map positions = rowPositions;
        for (int i = 0; i < childCount; i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            SectionViewHolder sectionList;
            if (viewHolder instanceof SectionViewHolder) {
                sectionList = (SectionViewHolder) viewHolder;
            } else {
                sectionList = null;
            }
            if (sectionList != null) {
                // Rows are keyed by their title text, so two rows with the same title share one
                // saved entry and the later one wins.
                String title = sectionList.title.getText().toString();
                RecyclerView.LayoutManager layoutManager = sectionList.list.getLayoutManager();
                Parcelable rowState = null;
                if (layoutManager != null) {
                    rowState = layoutManager.onSaveInstanceState();
                }
                // This writes into rowPositions itself, so rows that have scrolled out of view
                // keep the state saved the last time they were captured.
                positions.put(title, rowState);
            }
        }
        View focused = findFocus();
        Object tag;
        if (focused != null) {
            tag = focused.getTag();
        } else {
            tag = null;
        }
        ChannelEntry focusedEntry = tag instanceof ChannelEntry ? (ChannelEntry) tag : null;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        LinearLayoutManager linearLayoutManager;
        if (layoutManager instanceof LinearLayoutManager) {
            linearLayoutManager = (LinearLayoutManager) layoutManager;
        } else {
            linearLayoutManager = null;
        }
        int position;
        if (linearLayoutManager != null) {
            position = linearLayoutManager.findFirstVisibleItemPosition();
        } else {
            // Non-linear managers report position 0, and so no offset is looked up for them.
            position = 0;
        }
        List channelList = CollectionsKt.toList(channels);
        List groupList = CollectionsKt.toList(groups);
        String group = currentGroup;
        String category = selectedCategory;
        String titleQuery = getTitleQuery();
        RecyclerView.LayoutManager layoutManager1 = recyclerView.getLayoutManager();
        Parcelable layoutState = layoutManager1 != null ? layoutManager1.onSaveInstanceState() : null;
        RecyclerView.LayoutManager layoutManager2 = recyclerView.getLayoutManager();
        if (layoutManager2 != null) {
            View child = layoutManager2.findViewByPosition(position);
            if (child != null) {
                // Offset is the top of the first visible child measured inside the top padding,
                // matching the value restoreState passes to scrollToPositionWithOffset.
                offset = child.getTop() - recyclerView.getPaddingTop();
            }
        }
        // Map copies keep the snapshot from changing when rowPositions or groupCounts change
        // later.
        Map positionsCopy = MapsKt.toMap(positions);
        SubtitleDao catalog = this.catalog;
        Map groupCountsCopy = MapsKt.toMap(groupCounts);
        return new BrowseState(channelList, groupList, group, category, titleQuery, layoutState, position, offset,
                positionsCopy, focusedEntry, catalog, groupCountsCopy);
    }

    /**
     * Builds a single-line search field whose hint and content description are both run through
     * LocalizedStrings; each text change reaches onQueryText through FieldTextWatcher.
     */
    public final EditText createSearchField(String hint, Function1 onQueryText) {
        EditText field = new EditText(getContext());
        Context context = field.getContext();
        field.setHint(LocalizedStrings.translate(context, hint));
        field.setTextColor(-1);
        field.setHintTextColor(hintColor);
        field.setTextSize(14.0F);
        field.setSingleLine(true);
        Context context1 = field.getContext();
        field.setContentDescription(LocalizedStrings.translate(context1, hint));
        field.setImeOptions(268435462);
        field.addTextChangedListener(new FieldTextWatcher(1, onQueryText));
        return field;
    }

    /**
     * Null or unknown categories become null. The drilldown snapshot is only taken on the step
     * from no category to one, so moving between categories keeps the first snapshot.
     */
    public final void selectCategory(String category) {
        if (category == null || !groups.contains(category)) {
            category = null;
        }
        if (category != null && selectedCategory == null) {
            drilldownBase = captureState();
        }
        selectedCategory = category;
        groupInView = category;
        refreshVisibleEntries();
    }

    /**
     * A different catalog invalidates all outstanding work: the generation is bumped, waiting page
     * callbacks are dropped and tracked futures cancelled with interruption under the set's lock.
     */
    public final void updateCatalog(List entries, List groups, String group, SubtitleDao catalog) {
        if (catalog != this.catalog) {
            loadGeneration += 1L;
            pendingLoads.clear();
            synchronized (loads) {
                for (Future future : (Iterable<Future>) loads) {
                    future.cancel(true);
                }
                loads.clear();
            }
        }
        this.catalog = catalog;
        // With a catalog the in-memory list is emptied; otherwise a copy of entries is kept, so
        // later changes to the caller's list don't show here.
        channels = catalog != null ? EmptyList.INSTANCE : CollectionsKt.toList(entries);
        List list = this.groups = CollectionsKt.distinct(groups);
        currentGroup = group == null || !list.contains(group) ? null : group;
        // A null selectedCategory gives false here too, leaving it null.
        if (!CollectionsKt.contains(this.groups, selectedCategory)) {
            selectedCategory = null;
        }
        // Categories are filtered before entries are refreshed, so the category list and the
        // content come from the same groups.
        filterGroups();
        refreshVisibleEntries();
    }

    /**
     * Returns the future from submit, or null when submit throws, e.g. a
     * RejectedExecutionException after release has shut the executor down. Finished futures are
     * pruned on every submit, so the set only grows with work still running.
     */
    public final Future submitTracked(ExecutorService executorService, Runnable runnable) {
        Object result;
        try {
            result = executorService.submit(runnable);
        } catch (Throwable e) {
            result = new Result.Failure(e);
        }
        boolean failed = result instanceof Result.Failure;
        Future future = null;
        Future submitted = (Future) (failed ? null : result);
        if (submitted != null) {
            synchronized (loads) {
                Iterator iterator = loads.iterator();
                while (iterator.hasNext()) {
                    if (((Future) iterator.next()).isDone()) {
                        iterator.remove();
                    }
                }
                loads.add(submitted);
                future = submitted;
            }
        }
        return future;
    }

    /**
     * Slot position maps to a page of 100: position 257 gives pageStart 200, key (group, 200) and
     * index 57 in that page.
     */
    public final void bindItem(PrefetchTask viewHolder, String group, int position, boolean load) {
        Integer pageStart = position / 100 * 100;
        Pair pageKey = new Pair(group, pageStart);
        boolean failed = failedPages.contains(pageKey);
        PosterCardView card = viewHolder.owner;
        // A failed page shows a Retry card whose ItemClickListener holds the key, group and
        // position to try again.
        if (failed) {
            resetArtwork(viewHolder);
            card.setTag(null);
            Context context = getContext();
            String retry = LocalizedStrings.translate(context, "Retry");
            card.title.setText(retry);
            card.setOnClickListener(new ItemClickListener(this, pageKey, viewHolder, group, position));
            return;
        }
        List page = (List) pageCache.get(pageKey);
        ChannelEntry entry;
        if (page != null) {
            // getOrNull leaves entry null for a slot beyond a short page, which clears the card
            // below.
            entry = (ChannelEntry) CollectionsKt.getOrNull(page, position % 100);
        } else {
            entry = null;
        }
        if (entry != null) {
            bindEntry(viewHolder, entry);
            // A focused card that gets rebound with an entry reports its group as the one in view.
            if (card.hasFocus()) {
                updateVisibleGroup(group);
                return;
            }
        } else {
            resetArtwork(viewHolder);
            card.setTag(null);
            card.title.setText("");
            card.setOnClickListener(null);
            // load is false for binds that must not start I/O; the card then stays blank until a
            // later bind with load set.
            if (load) {
                // The token ties the page callback to this bind; resetArtwork has just incremented
                // startedAt, so a later reset or bind makes it outdated.
                long token = viewHolder.startedAt;
                requestPage(group, position, new PageLoadTask(viewHolder, token, this, pageKey, position, group));
                return;
            }
        }
    }

    /**
     * Cancels the previous artwork load and increments the holder token before binding, so the
     * BitmapCallback made here carries the newest token.
     */
    public final void bindEntry(PrefetchTask viewHolder, ChannelEntry entry) {
        Future artworkRequest = viewHolder.future;
        if (artworkRequest != null) {
            artworkRequest.cancel(true);
        }
        long token = viewHolder.startedAt += 1L;
        PosterCardView card = viewHolder.owner;
        // The entry tag is what findFocusableEntry, captureState and requestFocusByTag look for.
        card.setTag(entry);
        String title;
        // Compact titles are shortened: leading tag, then channel prefix and trailing year matches
        // are removed only while readable text remains, so a name made only of such parts keeps
        // its raw form.
        if (compactLayout) {
            String raw = entry.name;
            String trimmed = StringsKt.trim((CharSequence) raw).toString();
            String cleaned = TitlePatterns.leadingTagPattern.replace(trimmed, "");
            String withoutPrefix = TitlePatterns.channelPrefixPattern.replace(cleaned, "");
            // Only drop the prefix when something readable is left
            for (int i = 0; i < withoutPrefix.length(); i++) {
                if (Character.isLetterOrDigit(withoutPrefix.charAt(i))) {
                    cleaned = withoutPrefix;
                    break;
                }
            }
            // Strip trailing year parts, at most four times, while letters remain
            int pass = 0;
            passes: while (true) {
                int nextPass = pass + 1;
                if (pass >= 4) {
                    break;
                }
                String withoutYear = TitlePatterns.trailingYearPattern.replace(cleaned, "");
                // The loop also stops as soon as the pattern removes nothing.
                if (withoutYear.equals(cleaned)) {
                    break;
                }
                // A strip is kept only if a letter survives; otherwise the loop ends with the
                // previous text, so a name that is only a year is left alone.
                for (int i = 0; i < withoutYear.length(); i++) {
                    if (Character.isLetter(withoutYear.charAt(i))) {
                        cleaned = withoutYear;
                        pass = nextPass;
                        continue passes;
                    }
                }
                break;
            }
            // Trims, drops trailing '-', '|', ':' and en-dash characters, then trims again; an
            // empty result falls back to the trimmed raw name.
            title = StringsKt.trim((CharSequence) StringsKt.trimEnd(StringsKt.trim((CharSequence) cleaned).toString(), '-', '|', ':', '\u2013')).toString();
            if (title.length() == 0) {
                title = StringsKt.trim((CharSequence) raw).toString();
            }
        } else {
            title = entry.name;
        }
        card.title.setText(title);
        // The content description keeps the full name even when the visible title was shortened.
        card.setContentDescription(entry.name);
        card.poster.setImageDrawable(null);
        card.setOnClickListener(new ClickListener(this, entry, 8));
        Object url;
        try {
            url = (String) posterUrl.invoke(entry);
        } catch (Throwable e) {
            url = new Result.Failure(e);
        }
        // A throwing posterUrl is caught and the load goes ahead with an empty URL.
        String imageUrl = (String) (!(url instanceof Result.Failure) ? url : "");
        // Decode size is 5/4 of the first column width, clamped to 160..640: width 200 gives 250,
        // 100 gives 160, 600 gives 640.
        int size = RangesKt.coerceIn(itemWidth(0) * 5 / 4, 160, 640);
        BitmapCallback callback = new BitmapCallback(viewHolder, token);
        viewHolder.future = artworkLoader.loadBitmap(imageUrl, size, callback);
    }

    /**
     * Gives groupView an id if it has none and makes it focusable outside touch mode; 262144 is
     * FOCUS_AFTER_DESCENDANTS, so the list itself only takes focus when no child wants it. The id
     * is returned for the caller.
     */
    public final int prepareGroupViewFocus() {
        RecyclerView recyclerView = groupView;
        if (recyclerView.getId() == -1) {
            recyclerView.setId(View.generateViewId());
        }
        recyclerView.setFocusable(true);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setDescendantFocusability(262144);
        return recyclerView.getId();
    }

    /**
     * Returns a copy, so callers can't change groups.
     */
    public final List<String> getGroupChoices() {
        return CollectionsKt.toList(groups);
    }

    public final String getGroupInView() {
        return groupInView;
    }

    public final Function1 getOnTitleQueryChanged() {
        return onTitleQueryChanged;
    }

    public final Function1 getOnVisibleGroup() {
        return onVisibleGroup;
    }

    public final String getSelectedCategory() {
        return selectedCategory;
    }

    public final boolean getSyncCatalogIo$app_release() {
        return syncCatalogIo;
    }

    public final String getTitleQuery() {
        return titleQuery;
    }

    /**
     * Width of the card in a column: the host's inner width, or the screen width before the first
     * layout.
     */
    public final int itemWidth(int position) {
        Integer width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width.intValue() <= 0) {
            width = null;
        }
        int available;
        if (width != null) {
            available = width;
        } else {
            available = getResources().getDisplayMetrics().widthPixels;
        }
        float widthDp = available / getResources().getDisplayMetrics().density;
        if (compactLayout) {
            int columns = columnCount();
            // Spread the leftover pixels over the first columns
            int columnWidth = available / columns + (position % columns < available % columns ? 1 : 0);
            if (columnWidth < 1) {
                return 1;
            }
            return columnWidth;
        }
        // Two-pane uses 13, 10 or 5 columns by width in dp with a floor of 56 dp: 1920 px at
        // density 2 is 960 dp, giving 1920 / 13 = 147 px, above the 112 px floor.
        int columnWidth = available / (widthDp >= 900.0F ? 13 : widthDp >= 600.0F ? 10 : 5);
        int minWidth = dp(56);
        if (columnWidth < minWidth) {
            return minWidth;
        }
        return columnWidth;
    }

    /**
     * Cancels artwork loads, then under ArtworkCache.lock lists the artwork cache directory and
     * deletes only plain files whose names match fileNamePattern; matches are collected first and
     * deleted after. The adapter is notified so visible cards rebind and request their posters
     * again.
     */
    public final void clearArtworkCache() {
        artworkLoader.cancelAll();
        Context context = artworkLoader.context;
        if (context != null) {
            synchronized (ArtworkCache.lock) {
                File[] files = new File(context.getCacheDir(), "artwork").listFiles();
                if (files != null) {
                    ArrayList list = new ArrayList<>();
                    for (File file : files) {
                        if (file.isFile()) {
                            Regex cachedFilePattern = ArtworkCache.fileNamePattern;
                            String name = file.getName();
                            if (cachedFilePattern.matches(name)) {
                                list.add(file);
                            }
                        }
                    }
                    for (File file : (ArrayList<File>) list) {
                        file.delete();
                    }
                }
            }
        }
        RecyclerView.Adapter adapter = groupView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final TextView createTitleView() {
        TextView titleView = new TextView(getContext());
        titleView.setTextColor(-1);
        titleView.setTextSize(11.0F);
        titleView.setTypeface(Typeface.create("sans-serif-medium", 0));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setIncludeFontPadding(false);
        titleView.setPadding(0, dp(2), 0, 0);
        return titleView;
    }

    /**
     * Focus fills the background and selection adds a 2 dp accent outline; otherwise the fill is
     * transparent and the stroke 0 dp wide.
     */
    public final GradientDrawable createButtonBackground(boolean selected, boolean focused) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(focused ? Color.rgb(63, 22, 30) : 0);
        drawable.setStroke(dp(selected ? 2 : 0), accentColor);
        drawable.setCornerRadius(dp(5));
        return drawable;
    }

    /**
     * Truncates toward zero: 5 dp at density 1.5 is 7.5, giving 7 px.
     */
    public final int dp(int value) {
        return (int) (getResources().getDisplayMetrics().density * value);
    }

    /**
     * Switches groupView between gridAdapter and rowAdapter and does nothing when the wanted
     * adapter is already attached.
     */
    public final void setGridMode(boolean grid) {
        LiveGuideAdapter adapter;
        if (grid) {
            adapter = gridAdapter;
        } else {
            adapter = rowAdapter;
        }
        RecyclerView recyclerView = groupView;
        if (recyclerView.getAdapter() == adapter) {
            return;
        }
        // The adapter is detached before the layout manager is swapped and attached again after,
        // so the new manager lays it out from the start.
        recyclerView.setAdapter(null);
        LinearLayoutManager layoutManager;
        if (grid) {
            getContext();
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), columnCount());
            layoutManager = gridLayoutManager;
            // Span sizes come from GridSpanSizeLookup, which is given the host and this manager.
            gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(this, gridLayoutManager));
        } else {
            getContext();
            layoutManager = new LinearLayoutManager(getContext(), 1, false);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Scrolls to an entry and tries to focus it, taking the first route that applies: remember it
     * and jump to its section when it isn't loaded, search the cached pages in the paged grid, or
     * use its position in the grid items, in a section row or in the plain list. When a view isn't
     * bound yet, focusing is posted to run after layout.
     */
    public final void revealEntry(ChannelEntry entry) {
        Iterator iterator = visibleEntries.iterator();
        int index = 0;
        int entryIndex = 0;
        int found = -1;
        String id = entry.id;
        String group = entry.group;
        while (true) {
            if (!iterator.hasNext()) {
                entryIndex = -1;
                break;
            }
            ChannelEntry candidate = (ChannelEntry) iterator.next();
            // An entry matches on id, group and series together, so the same id in another group
            // or series is a different entry.
            if (Intrinsics.areEqual(candidate.id, id) && Intrinsics.areEqual(candidate.group, group) && candidate.series == entry.series) {
                break;
            }
            entryIndex++;
        }
        RecyclerView recyclerView = groupView;
        // This route needs a catalog and no selected category; with a category selected the paged
        // grid search below applies instead.
        if (entryIndex < 0 && catalog != null && selectedCategory == null) {
            // The entry is not loaded yet: scroll to its section and focus it once the row is bound
            Iterator sections = ((List) this.sections).iterator();
            int sectionIndex = 0;
            while (true) {
                if (!sections.hasNext()) {
                    sectionIndex = -1;
                    break;
                }
                if (Intrinsics.areEqual(((Pair) sections.next()).getFirst(), group)) {
                    break;
                }
                sectionIndex++;
            }
            if (sectionIndex >= 0) {
                focusEntry = entry;
                recyclerView.scrollToPosition(sectionIndex);
                return;
            }
        }
        boolean pagedGrid = getPagedGrid();
        RecyclerView rowList = null;
        View target = null;
        if (pagedGrid) {
            // Pages are scanned in access order and the first cached page of the entry's group
            // containing its id wins; an entry whose page is not cached falls through to the
            // routes below.
            Iterable pageEntries = pageCache.entrySet();
            Iterator pages = pageEntries.iterator();
            Map.Entry match = null;
            pageSearch: while (pages.hasNext()) {
                Map.Entry candidate = (Map.Entry) pages.next();
                Pair pageKey = (Pair) candidate.getKey();
                List page = (List) candidate.getValue();
                if (!Intrinsics.areEqual(pageKey.getFirst(), group) || page.isEmpty()) {
                    continue;
                }
                for (Object item : page) {
                    if (Intrinsics.areEqual(((ChannelEntry) item).id, id)) {
                        match = candidate;
                        break pageSearch;
                    }
                }
            }
            if (match != null) {
                int pageStart = ((Number) ((Pair) match.getKey()).getSecond()).intValue();
                for (ChannelEntry item : (List<ChannelEntry>) match.getValue()) {
                    if (Intrinsics.areEqual(item.id, id)) {
                        found = index;
                        break;
                    }
                    index++;
                }
                // The cached page gives the slot: pageStart 100 and index 5 give slot 105 of the
                // group, turned into an adapter position by positionOf.
                int position = positionOf(pageStart + found, group);
                recyclerView.scrollToPosition(position);
                recyclerView.post(new FocusRequestRunnable(this, position, 0));
                return;
            }
        }
        // With no match in visibleEntries and no earlier route taken, nothing happens.
        if (entryIndex >= 0) {
            updateVisibleGroup(group);
            if (recyclerView.getAdapter() == gridAdapter) {
                for (Iterator items = ((List) gridItems).iterator(); items.hasNext();) {
                    NamedItem2 item = (NamedItem2) items.next();
                    // Matching here uses entry equality rather than id, group and series.
                    if (item instanceof CachedEntry && Intrinsics.areEqual(((CachedEntry) item).entry, entry)) {
                        found = index;
                        break;
                    }
                    index++;
                }
                if (found < 0) {
                    return;
                }
                recyclerView.scrollToPosition(found);
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(found);
                if (viewHolder != null) {
                    target = viewHolder.itemView;
                }
                if (target != null) {
                    target.requestFocus();
                    return;
                }
                // The holder isn't bound until the scroll is laid out, so focusing is retried in a
                // posted runnable.
                recyclerView.post(new FocusRequestRunnable(this, found, 1));
                return;
            }
            if (recyclerView.getAdapter() == rowAdapter) {
                Iterator sections = ((List) this.sections).iterator();
                while (true) {
                    if (!sections.hasNext()) {
                        index = -1;
                        break;
                    }
                    // The section index found is also the adapter position of its row.
                    if (((List) ((Pair) sections.next()).getSecond()).contains(entry)) {
                        break;
                    }
                    index++;
                }
                if (index < 0) {
                    return;
                }
                recyclerView.scrollToPosition(index);
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
                SectionViewHolder sectionList;
                if (viewHolder instanceof SectionViewHolder) {
                    sectionList = (SectionViewHolder) viewHolder;
                } else {
                    sectionList = null;
                }
                if (sectionList != null) {
                    rowList = sectionList.list;
                    target = rowList;
                }
                Pair section = (Pair) CollectionsKt.getOrNull((List) this.sections, index);
                if (section != null) {
                    List sectionEntries = (List) section.getSecond();
                    if (sectionEntries != null) {
                        found = sectionEntries.indexOf(entry);
                    }
                }
                // If the row's holder is bound, the inner row list is scrolled to the entry and
                // focused now or after it lays out; otherwise DeferredAction4 gets the section
                // index and entry to do it later.
                if (target != null && found >= 0) {
                    rowList.scrollToPosition(found);
                    RecyclerView.ViewHolder rowViewHolder = rowList.findViewHolderForAdapterPosition(found);
                    if (rowViewHolder != null) {
                        View itemView = rowViewHolder.itemView;
                        if (itemView != null) {
                            itemView.requestFocus();
                            return;
                        }
                    }
                    target.post(new ScrollFocusRunnable(rowList, found, 1));
                    return;
                }
                recyclerView.post(new DeferredAction4(this, index, entry, 4));
                return;
            }
            recyclerView.scrollToPosition(entryIndex);
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(entryIndex);
            if (viewHolder != null) {
                View itemView = viewHolder.itemView;
                if (itemView != null) {
                    itemView.requestFocus();
                    return;
                }
            }
            recyclerView.post(new FocusRequestRunnable(this, entryIndex, 2));
            return;
        }
    }

    /**
     * Adaptive columns are one per 64 dp, clamped to 3..9: 300 dp gives 4 and 720 dp gives 11,
     * clamped to 9. Otherwise compact uses 7 and two-pane 8 from 600 dp up, else 4.
     */
    public final int columnCount() {
        Integer width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width.intValue() <= 0) {
            width = null;
        }
        float widthDp = (width != null ? width.intValue() : getResources().getDisplayMetrics().widthPixels)
                / getResources().getDisplayMetrics().density;
        if (adaptiveColumns) {
            return RangesKt.coerceIn((int) (widthDp / 64), 3, 9);
        }
        if (compactLayout) {
            return 7;
        }
        if (widthDp >= 600.0F) {
            return 8;
        }
        return 4;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Bumping the generation makes onPageLoaded drop results still on their way; the executors
        // stay up, so loads resume after the view is attached again.
        loadGeneration += 1L;
        pendingLoads.clear();
        artworkLoader.cancelAll();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RecyclerView recyclerView = groupView;
        boolean compact = compactLayout;
        if (compact && recyclerView.getAdapter() == gridAdapter) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            GridLayoutManager gridLayoutManager;
            if (layoutManager instanceof GridLayoutManager) {
                gridLayoutManager = (GridLayoutManager) layoutManager;
            } else {
                gridLayoutManager = null;
            }
            if (gridLayoutManager != null) {
                gridLayoutManager.setSpanCount(columnCount());
            }
        }
        if (compact && w != oldw && recyclerView.getAdapter() == rowAdapter) {
            recyclerView.post(new ProgressUpdateTask(16, this));
        }
    }

    /**
     * Maps an adapter position to its item. Outside the paged grid it reads gridItems and returns
     * null out of range; in the paged grid positions are counted over groups, each one heading
     * plus its known slot count.
     */
    public final NamedItem2 itemAt(int position) {
        if (!getPagedGrid()) {
            return (NamedItem2) CollectionsKt.getOrNull((List) gridItems, position);
        }
        // Paged grid: each group is a heading followed by its known number of slots
        for (String group : (List<String>) groups) {
            LinkedHashMap counts = this.groupCounts;
            if (position == 0) {
                Integer count = (Integer) counts.get(group);
                return new GroupItem(count != null ? count.intValue() : 0, group);
            }
            position--;
            Integer count = (Integer) counts.get(group);
            int size;
            if (count != null) {
                size = count;
            } else {
                size = 1;
            }
            // Example: A with count 3 and B without a count give 0 heading A, 1..3 slots 0..2 of
            // A, 4 heading B, 5 slot 0 of B, and 6 null.
            if (position >= 0 && position < size) {
                return new IndexedGroup(position, group);
            }
            position -= size;
        }
        return null;
    }

    /**
     * Inverse of itemAt, giving -1 when the group isn't found. A negative offset asks for the
     * group heading; outside the paged grid any other offset returns the group's first
     * CachedEntry, while the paged grid adds offset + 1 to the heading position.
     */
    public final int positionOf(int offset, String group) {
        boolean pagedGrid = getPagedGrid();
        if (!pagedGrid) {
            Iterator iterator = ((List) gridItems).iterator();
            int index = 0;
            while (iterator.hasNext()) {
                NamedItem2 item = (NamedItem2) iterator.next();
                if (Intrinsics.areEqual(item.name, group)
                        && (offset < 0 ? item instanceof GroupItem : item instanceof CachedEntry)) {
                    return index;
                }
                index++;
            }
        } else {
            int index = 0;
            for (String candidate : (List<String>) groups) {
                if (Intrinsics.areEqual(candidate, group)) {
                    return index + (offset >= 0 ? offset + 1 : 0);
                }
                Integer count = (Integer) groupCounts.get(candidate);
                // Example: with A at count 3 ahead of B, B's heading sits at 4 and positionOf(2,
                // "B") gives 4 + 2 + 1 = 7.
                index += (count != null ? count.intValue() : 1) + 1;
            }
        }
        return -1;
    }

    /**
     * Group headings are focusable and clickable so focus can land on them; markAsHeading is only
     * called from API level 28.
     */
    public final TextView createGroupHeading() {
        TextView heading = new TextView(getContext());
        heading.setTag("vod-group-heading");
        heading.setTextSize(13.0F);
        heading.setTextColor(-1);
        heading.setTypeface(Typeface.create("sans-serif-medium", 0));
        heading.setSingleLine(true);
        heading.setEllipsize(TextUtils.TruncateAt.END);
        heading.setPadding(dp(4), 0, dp(4), dp(2));
        heading.setIncludeFontPadding(false);
        heading.setGravity(16);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowHelper.markAsHeading(heading);
        }
        heading.setFocusable(true);
        heading.setClickable(true);
        heading.setMinimumHeight(dp(20));
        heading.setBackground(new TextFadeDrawable(heading));
        heading.setOnFocusChangeListener(new FocusForegroundListener(this, 1));
        heading.setLetterSpacing(0.0F);
        return heading;
    }

    /**
     * Asks for the page holding index: a cached page runs the callback right away on the calling
     * thread, a page already loading just queues the callback, and only the first request starts a
     * LoadPageTask. With no catalog the request is ignored and the callback never runs.
     */
    public final void requestPage(String group, int index, Function0 callback) {
        SubtitleDao catalog = this.catalog;
        if (catalog == null) {
            return;
        }
        int pageStart = index / 100 * 100;
        Integer start = pageStart;
        Pair pageKey = new Pair(group, start);
        if (pageCache.containsKey(pageKey)) {
            callback.invoke();
            return;
        }
        List waiting = (List) pendingLoads.get(pageKey);
        if (waiting != null) {
            waiting.add(callback);
            return;
        }
        ArrayList callbacks = (ArrayList) CollectionsKt.mutableListOf(new Function0[]{callback});
        // The callback list is stored before the task can run, including the inline case, because
        // onPageLoaded accepts a result only while pendingLoads maps the key to this same list.
        pendingLoads.put(pageKey, callbacks);
        long generation = this.loadGeneration;
        LoadPageTask task = new LoadPageTask(generation, this, catalog, group, pageStart, pageKey, callbacks);
        if (syncCatalogIo) {
            task.run();
            return;
        }
        submitTracked(pageIo, task);
    }

    public final void setOnTitleQueryChanged(Function1 onTitleQueryChanged) {
        this.onTitleQueryChanged = onTitleQueryChanged;
    }

    public final void setOnVisibleGroup(Function1 onVisibleGroup) {
        this.onVisibleGroup = onVisibleGroup;
    }

    public final void setSyncCatalogIo$app_release(boolean syncCatalogIo) {
        this.syncCatalogIo = syncCatalogIo;
    }

    /**
     * Writes the field only when the text differs, so an equal query raises no text change;
     * titleQuery itself is not assigned here.
     */
    public final void setTitleQuery(String query) {
        EditText field = titleSearch;
        if (!Intrinsics.areEqual(field.getText().toString(), query)) {
            field.setText(query);
            return;
        }
    }

    /**
     * Rebuilds what groupView shows. A catalog in compact mode goes through ChannelLoadTask after
     * resetting all page state; otherwise entries are filtered in memory, grouped into sections
     * and, for the compact grid, flattened into gridItems.
     */
    public final void refreshVisibleEntries() {
        SubtitleDao catalog = this.catalog;
        if (catalog != null && compactLayout) {
            // The bump and cache clears come first so results and slot counts from the previous
            // query are dropped, not mixed with the new load.
            this.loadGeneration += 1L;
            long generation = this.loadGeneration;
            lruCache.clear();
            pageCache.clear();
            groupCounts.clear();
            pendingLoads.clear();
            failedPages.clear();
            String category = selectedCategory;
            String titleQuery = getTitleQuery();
            List groupList = CollectionsKt.toList(this.groups);
            // The task gets a copy of groups and the current category and query, so later changes
            // don't alter a load in progress.
            ChannelLoadTask task = new ChannelLoadTask(category, titleQuery, catalog, groupList, this, generation);
            if (syncCatalogIo) {
                task.run();
                return;
            }
            ExecutorService executorService = catalogIo;
            submitTracked(executorService, task);
            return;
        }
        List list;
        if (compactLayout) {
            ArrayList matches = new ArrayList<>();
            list = matches;
            for (Object item : (Iterable) this.channels) {
                ChannelEntry channel = (ChannelEntry) item;
                // Compact mode shows every group; an empty trimmed query matches every name, since
                // a string always contains the empty string.
                if (this.groups.contains(channel.group)
                        && StringsKt.contains(channel.name, StringsKt.trim((CharSequence) getTitleQuery()).toString(), true)) {
                    matches.add(item);
                }
            }
        } else {
            Iterable entries = this.channels;
            List groupList = this.groups;
            String group = this.currentGroup;
            String titleQuery = getTitleQuery();
            TitleStyle sort = this.titleStyle;
            HashSet groupSet = CollectionsKt.toHashSet(groupList);
            ArrayList matches = new ArrayList<>();
            for (Object item : entries) {
                ChannelEntry channel = (ChannelEntry) item;
                // Two-pane mode keeps only entries of currentGroup, so a null currentGroup keeps
                // only entries whose group is also null and present in groups.
                if (groupSet.contains(channel.group) && Intrinsics.areEqual(channel.group, group)) {
                    String trimmedQuery = StringsKt.trim((CharSequence) titleQuery).toString();
                    if (StringsKt.contains(channel.name, trimmedQuery, true)) {
                        matches.add(item);
                    }
                }
            }
            list = sort == TitleStyle.TITLE ? CollectionsKt.sortedWith(matches, new TrackSorter(14)) : matches;
        }
        this.visibleEntries = list;
        if (compactLayout) {
            // The grid is used only with a selected category and a blank query; a query shows the
            // matches as rows instead.
            setGridMode(selectedCategory != null && StringsKt.isBlank(getTitleQuery()));
            groupHeading.setVisibility(8);
        }
        // Buckets keep each entry's order within its group, while sections follow the order of
        // groups.
        LinkedHashMap byGroup = new LinkedHashMap<>();
        for (Object item : (Iterable) this.visibleEntries) {
            String group = ((ChannelEntry) item).group;
            Object bucket = byGroup.get(group);
            if (bucket == null) {
                bucket = new ArrayList<>();
                byGroup.put(group, bucket);
            }
            ((List) bucket).add(item);
        }
        ArrayList sections = new ArrayList<>();
        for (Object item : (Iterable) this.groups) {
            String group = (String) item;
            List bucket = (List) byGroup.get(group);
            if (bucket != null) {
                sections.add(new Pair(group, bucket));
            }
        }
        this.sections = sections;
        Object items;
        // Example: sections (A, [x, y]) and (B, [z]) become GroupItem(2, A), x, y, GroupItem(1,
        // B), z.
        if (compactLayout && groupView.getAdapter() == gridAdapter) {
            ArrayList flattened = new ArrayList<>();
            items = flattened;
            for (Iterator iterator = ((Iterable) this.sections).iterator(); iterator.hasNext();) {
                Pair section = (Pair) iterator.next();
                String group = (String) section.getFirst();
                List sectionEntries = (List) section.getSecond();
                List header = CollectionsKt.listOf(new GroupItem(sectionEntries.size(), group));
                ArrayList rows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sectionEntries, 10));
                for (ChannelEntry channel : (List<ChannelEntry>) sectionEntries) {
                    rows.add(new CachedEntry(channel));
                }
                CollectionsKt.addAll(flattened, CollectionsKt.plus(header, rows));
            }
        } else {
            items = EmptyList.INSTANCE;
        }
        gridItems = items;
        // The empty label shows only when entries, sections and grid items are all empty.
        emptyView.setVisibility(this.visibleEntries.isEmpty() && ((List) this.sections).isEmpty()
                && ((List) gridItems).isEmpty() ? 0 : 8);
        RecyclerView.Adapter adapter = groupView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The grid scrolls to the selected category's heading, or to the top when it can't be
        // found; other adapters always go back to the top.
        if (groupView.getAdapter() == gridAdapter) {
            String category = selectedCategory;
            int position = positionOf(-1, category == null ? "" : category);
            if (position < 0) {
                position = 0;
            }
            RecyclerView.LayoutManager layoutManager = groupView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
            }
            return;
        }
        groupView.scrollToPosition(0);
    }

    /**
     * Keeps groups whose name contains the trimmed categoryQuery, ignoring case, so an empty query
     * keeps every group.
     */
    public final void filterGroups() {
        ArrayList matches = new ArrayList<>();
        for (Object item : (Iterable) this.groups) {
            if (StringsKt.contains((String) item, StringsKt.trim((CharSequence) categoryQuery).toString(), true)) {
                matches.add(item);
            }
        }
        visibleGroups = matches;
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Shuts everything down for good: released stops onPageLoaded, the bump drops outstanding
     * results, shutdownNow interrupts running loads, so later submits through submitTracked are
     * rejected and return null, and adapters are detached from both lists.
     */
    public final void release() {
        released = true;
        loadGeneration += 1L;
        pendingLoads.clear();
        pageCache.clear();
        failedPages.clear();
        catalogIo.shutdownNow();
        pageIo.shutdownNow();
        ImageLoader loader = this.artworkLoader;
        loader.cancelAll();
        loader.executor.shutdownNow();
        groupView.setAdapter(null);
        categoryList.setAdapter(null);
    }

    /**
     * Drops the in-memory catalogue state (ActionRunner's "clear catalogue cache" action calls it
     * before the reload): bumps the generation so late page results are ignored and empties the
     * page, section and failure caches. The executors stay up, unlike release().
     */
    public final void clear() {
        loadGeneration += 1L;
        pendingLoads.clear();
        pageCache.clear();
        failedPages.clear();
        lruCache.clear();
    }

    /** Poster cards show focus as an outline and a focus mark (FocusHighlightListener kind 9): the TV layout. */
    public final boolean getPosterMode() {
        return tvLayout;
    }

    /** The category the grid is filtered to (FocusHighlightListener kind 8). */
    public final String getGroupFilter() {
        return selectedCategory;
    }

    /** A focused poster card reports its group (FocusHighlightListener kind 9). */
    public final void onEntryFocused(String group) {
        updateVisibleGroup(group);
    }

    /**
     * Reports a group only when it differs from the last one, so scrolling within a group makes no
     * repeated calls.
     */
    public final void updateVisibleGroup(String group) {
        if (!Intrinsics.areEqual(group, groupInView)) {
            groupInView = group;
            Function1 listener = onVisibleGroup;
            if (listener != null) {
                listener.invoke(group);
            }
        }
    }

    /** Access-order LRU of loaded pages (pageCache): keeps the 32 most recently used pages. */
    public static final class PageLruMap extends LinkedHashMap {
        /**
         * 0 caps the map at 4 entries and any other value at 32.
         */
        public final int kind;

        public PageLruMap(int initialCapacity, float loadFactor, boolean accessOrder, int kind) {
            super(initialCapacity, loadFactor, accessOrder);
            this.kind = kind;
        }

        @Override
        protected boolean removeEldestEntry(java.util.Map.Entry eldest) {
            return size() > (kind == 0 ? 4 : 32);
        }
    }

    /** Clear button next to the title search (kind 7): empties the title query. */
    public static final class SearchClearClickListener implements View.OnClickListener {
        public final int kind;
        public final AppHost host;

        public SearchClearClickListener(int kind, AppHost host) {
            this.kind = kind;
            this.host = host;
        }

        @Override
        public void onClick(View view) {
            host.setTitleQuery("");
        }
    }

    /** Compact layout (kind 1): reports the group of the first visible row as the group in view. */
    public static final class VisibleGroupScrollListener extends RecyclerView.OnScrollListener {
        public final int kind;
        public final AppHost host;

        public VisibleGroupScrollListener(int kind, AppHost host) {
            this.kind = kind;
            this.host = host;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (!(manager instanceof LinearLayoutManager)) {
                return;
            }
            int position = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            // -1 means no child is laid out, so nothing is reported.
            if (position < 0) {
                return;
            }
            String group = null;
            if (recyclerView.getAdapter() == host.rowAdapter) {
                Object section = CollectionsKt.getOrNull((List) host.sections, position);
                if (section instanceof Pair) {
                    group = (String) ((Pair) section).getFirst();
                }
            } else {
                NamedItem2 item = host.itemAt(position);
                if (item != null) {
                    group = item.name;
                }
            }
            if (group != null) {
                host.updateVisibleGroup(group);
            }
        }
    }

    /** Posted after restoreState's scroll (kind 15): refocuses the saved entry. */
    public static final class PostedTask implements Runnable {
        public final Object first;
        public final Object second;
        public final int kind;

        public PostedTask(Object first, Object second, int kind) {
            this.first = first;
            this.second = second;
            this.kind = kind;
        }

        @Override
        public void run() {
            AppHost host = (AppHost) first;
            requestFocusByTag((BrowseState) second, host.groupView);
        }
    }
}
