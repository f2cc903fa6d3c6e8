/*
 * Builds a page that shows a row of filter buttons, up to two group-picker buttons when a
 * GroupProvider is given, and a vertical scroll of horizontal shelves of title cards built from
 * HomeData. renderShelves is the main refresh path. It filters and dedupes each list from state,
 * rebuilds the shelves and cards, and then calls updateFocusLinks to wire D-pad navigation across
 * buttons and cards. Each card records an ArtworkRequest in cards, and loadVisibleImages starts
 * image loads only for cards that are on screen, after every layout pass. showDetail swaps a
 * detail AppHost into pageContainer over the shelves, and release tears everything down a single
 * time.
 */
package app.lordalix.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.lordalix.MainActivity;
import app.lordalix.R;
import app.util.GroupProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class MyListView extends FrameLayout {
    public final MainActivity activity;
    public final ServerProbeAdapter strings;
    public final OfflineManager eventBus;
    public final Object preferences;
    public final ActionRunner repository;
    public final PlaybackState resolver;
    public final GroupProvider listener;
    public final Handler mainHandler;
    public final ImageLoader imageCache;
    public final LinearLayout bodyLayout;
    public final int buttonHeight;
    public final LinearLayout shelvesLayout;
    /**
     * Maps each FilterType to its button in FilterType.ENTRIES order. Every entry gets a button,
     * so the getValue lookup in updateFocusLinks always finds the selected filter.
     */
    public final LinkedHashMap filterButtons;
    public FilterType selectedFilter = FilterType.ALL;
    /**
     * Keyed by "movie" and "series". It is filled only when listener is non-null and otherwise
     * stays empty, so the group loops in showDetail and updateFocusLinks do nothing.
     */
    public final LinkedHashMap groupButtons;
    /**
     * Set false by release. While false, release, showGroupPicker and loadVisibleImages return at
     * once.
     */
    public boolean active = true;
    public PageCallback pageCallback;
    /**
     * renderShelves does nothing while this is null.
     */
    public HomeData state;
    /**
     * Incremented by renderShelves and release. The current value is stored in each ArtworkRequest
     * made by addShelf.
     */
    public long generation;
    /**
     * One list of card views per non-empty shelf, in the order shelves are added. Shelves with no
     * items add no entry, so row indices here are not shelf indices.
     */
    public final ArrayList rowLists;
    /**
     * One ArtworkRequest per card built since the last renderShelves. loadVisibleImages scans it.
     */
    public final ArrayList cards;
    public final ScrollChangeListener scrollListener;
    public AppHost detailView;
    /**
     * selectedGroup and selectedKind are always set together by showDetail. showGroupPicker uses
     * them to preselect the current group.
     */
    public String selectedGroup;
    public String selectedKind;
    public kotlin.jvm.functions.Function0 onDismiss;
    /**
     * The most recently shown picker. It is dismissed before a new one opens and again in release.
     */
    public ListPopupWindow popupWindow;
    public final ScrollView scrollView;
    public final FrameLayout pageContainer;
    public static final int COLOR_BACKGROUND = Color.rgb(8, 8, 10);
    public static final int COLOR_SURFACE = Color.rgb(22, 22, 26);
    public static final int COLOR_TEXT_MUTED = Color.rgb(168, 168, 176);
    public static final int COLOR_ACCENT = Color.rgb(229, 9, 20);

    public MyListView(MainActivity activity, ServerProbeAdapter stringProvider, OfflineManager eventBus, Object nowNextOverlay, ActionRunner actionRunner, PlaybackState playbackState, GroupProvider listener) {
        super(activity);
        this.activity = activity;
        this.strings = stringProvider;
        this.eventBus = eventBus;
        this.preferences = nowNextOverlay;
        this.repository = actionRunner;
        this.resolver = playbackState;
        this.listener = listener;
        // release removes every pending callback and message posted to this handler.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.imageCache = new ImageLoader(activity.getApplicationContext());
        LinearLayout body = new LinearLayout(activity);
        // Orientation 1 is vertical. The body stacks the filter area above pageContainer.
        body.setOrientation(1);
        body.setTag("mylist-body");
        body.setPadding(dp(12), dp(4), dp(12), dp(6));
        this.bodyLayout = body;
        // Shared height for filter buttons, group buttons and the filter scroll inside the group
        // container.
        this.buttonHeight = dp(32);
        LinearLayout shelves = new LinearLayout(activity);
        shelves.setOrientation(1);
        shelves.setTag("mylist-shelves");
        this.shelvesLayout = shelves;
        this.filterButtons = new LinkedHashMap();
        this.rowLists = new ArrayList();
        this.cards = new ArrayList();
        // Registered on the view tree observer in onAttachedToWindow. It is removed on detach and
        // in release.
        this.scrollListener = new ScrollChangeListener(this);
        ScrollView scroll = new ScrollView(activity);
        scroll.setTag("mylist-scroll");
        // Fill-viewport stretches the shelves column to at least the scroll view's height when the
        // content is short.
        scroll.setFillViewport(true);
        scroll.setVerticalScrollBarEnabled(false);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so shelves span the width and grow with their
        // content.
        scroll.addView(this.shelvesLayout, new FrameLayout.LayoutParams(-1, -2));
        this.scrollView = scroll;
        FrameLayout pageContainer = new FrameLayout(activity);
        // The scroll view is the first child. showDetail later adds a detail view on top of it and
        // hides the scroll view.
        pageContainer.addView(this.scrollView, new FrameLayout.LayoutParams(-1, -1));
        this.pageContainer = pageContainer;
        this.groupButtons = new LinkedHashMap();
        setTag("mylist-page");
        // Same value as COLOR_BACKGROUND. It is also reused below as the resting fill of the group
        // buttons.
        int backgroundColor = Color.rgb(8, 8, 10);
        setBackgroundColor(backgroundColor);
        addView(this.bodyLayout, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout filterRow = new LinearLayout(activity);
        filterRow.setTag("mylist-filters");
        // One button per FilterType entry, added left to right in enum order.
        kotlin.enums.EnumEntries filters = FilterType.ENTRIES;
        Iterator iter = filters.iterator();
        while (iter.hasNext()) {
            FilterType element = (FilterType) iter.next();
            Button button = new Button(this.activity);
            button.setId(View.generateViewId());
            // The tag is the lower-cased enum name, so a constant ALL gives "mylist-filter-all".
            String lowerCase = element.name().toLowerCase(Locale.ROOT);
            button.setTag("mylist-filter-".concat(lowerCase));
            button.setText((CharSequence) this.strings.invoke(element.labelKey));
            button.setAllCaps(false);
            button.setTextSize(13.0f);
            // -1 is opaque white.
            button.setTextColor(-1);
            button.setFocusableInTouchMode(true);
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setPadding(dp(12), 0, dp(12), 0);
            button.setOnKeyListener(new UpKeyListener(this, 0));
            button.setOnClickListener(new ClickListener(this, element, 12));
            this.filterButtons.put(element, button);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, this.buttonHeight);
            buttonParams.setMarginEnd(dp(4));
            filterRow.addView(button, buttonParams);
        }
        // With a listener, the filter scroll and the two group buttons share one MeasuringLayout
        // row. Without one, only the horizontally scrolling filter row is added.
        if (this.listener != null) {
            HorizontalScrollView scrollView = new HorizontalScrollView(this.activity);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.addView(filterRow);
            ViewGroup filterContainer = new MeasuringLayout(filterRow, this, scrollView, this.activity, 1);
            filterContainer.addView(scrollView, new LinearLayout.LayoutParams(-2, this.buttonHeight));
            // Each pair is a group key and the label key shown on its button until a group is
            // chosen.
            kotlin.Pair[] pairArr = {new kotlin.Pair("movie", "Movies Group"), new kotlin.Pair("series", "Series Group")};
            List groupPairs = (List) kotlin.collections.ArraysKt.asList(pairArr);
            Iterator it = groupPairs.iterator();
            while (it.hasNext()) {
                kotlin.Pair pair = (kotlin.Pair) it.next();
                String key = (String) pair.getFirst();
                String secondValue = (String) pair.getSecond();
                Button button2 = new Button(this.activity);
                button2.setId(View.generateViewId());
                button2.setTag("mylist-group-" + key);
                button2.setText((CharSequence) this.strings.invoke(secondValue));
                button2.setTextSize(12.0f);
                button2.setMinimumWidth(0);
                button2.setMinWidth(0);
                button2.setAllCaps(false);
                button2.setSingleLine(true);
                button2.setEllipsize(TextUtils.TruncateAt.END);
                // 8388627 is Gravity.START | CENTER_VERTICAL, so the icon, label and chevron sit
                // at the start, centred vertically.
                button2.setGravity(8388627);
                button2.setPadding(dp(12), 0, dp(8), 0);
                button2.setTextColor(-1);
                Drawable tvIcon = this.activity.getDrawable(R.drawable.ic_tv);
                Drawable leftIcon;
                // mutate gives this button its own drawable state, so the white tint does not
                // change other users of the same resource. If the resource is missing, the button
                // shows no start icon.
                if (tvIcon != null && (leftIcon = tvIcon.mutate()) != null) {
                    leftIcon.setBounds(0, 0, dp(16), dp(16));
                    leftIcon.setTint(-1);
                } else {
                    leftIcon = null;
                }
                ChevronDrawable chevronIcon = new ChevronDrawable(dp(9));
                chevronIcon.setBounds(0, 0, dp(12), dp(12));
                button2.setCompoundDrawablePadding(dp(8));
                // Relative placement puts the TV icon at the start and the chevron at the end,
                // which mirrors in right-to-left layouts.
                button2.setCompoundDrawablesRelative(leftIcon, null, chevronIcon, null);
                StateListDrawable background = new StateListDrawable();
                // StateListDrawable uses the first matching state, so the focused look (surface
                // fill, white outline) must come before the catch-all default. The default uses a
                // page-coloured fill with a dark gray (-12303292) outline.
                background.addState(new int[]{android.R.attr.state_focused}, roundedBackground(COLOR_SURFACE, -1));
                background.addState(new int[0], roundedBackground(backgroundColor, -12303292));
                button2.setBackground(background);
                button2.setOnKeyListener(new UpKeyListener(this, 1));
                button2.setOnClickListener(new MyListClickListener(this, key, button2));
                this.groupButtons.put(key, button2);
                // Zero width with weight 1 splits the space left after the filter scroll equally
                // between the two group buttons. Only the movie button gets a 6dp gap after it.
                LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(0, this.buttonHeight, 1.0f);
                groupParams.setMarginEnd(dp(kotlin.jvm.internal.Intrinsics.areEqual(key, "movie") ? 6 : 0));
                filterContainer.addView(button2, groupParams);
            }
            LinearLayout.LayoutParams filterContainerParams = new LinearLayout.LayoutParams(-1, -2);
            filterContainerParams.bottomMargin = dp(4);
            this.bodyLayout.addView(filterContainer, filterContainerParams);
        } else {
            HorizontalScrollView scrollView2 = new HorizontalScrollView(this.activity);
            scrollView2.setHorizontalScrollBarEnabled(false);
            scrollView2.addView(filterRow);
            LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(-1, -2);
            scrollViewParams.bottomMargin = dp(4);
            this.bodyLayout.addView(scrollView2, scrollViewParams);
        }
        // Applies the initial ALL selection styling before the page is shown.
        updateFilterStyles();
        // Weight 1 with zero height gives pageContainer all vertical space below the filter area.
        this.bodyLayout.addView(this.pageContainer, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        // Placed inside shelvesLayout, so the first renderShelves removes it together with the old
        // shelves.
        View loadingView = new LoadingView3(this.activity, this.strings);
        loadingView.setTag("mylist-loading");
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(-2, -2);
        loadingParams.topMargin = dp(24);
        // Gravity 1 is CENTER_HORIZONTAL.
        loadingParams.gravity = 1;
        this.shelvesLayout.addView(loadingView, loadingParams);
        // release unregisters this same instance, so the field must keep the registered object.
        PageCallback pageCallback = new PageCallback(9, this);
        this.pageCallback = pageCallback;
        this.eventBus.register(pageCallback);
    }

    /**
     * Appends a bold title and then either a muted empty message or a horizontal row of cards to
     * shelvesLayout. For a non-empty shelf, each card's view goes into rowLists and an
     * ArtworkRequest goes into cards. All text, including channel names, passes through strings
     * via createTextView. Callers must clear rowLists and cards beforehand, as renderShelves does.
     */
    public final void addShelf(String key, String label, ArrayList items, boolean continueWatching, String emptyText) {
        int posterHeight;
        LinearLayout row = this.shelvesLayout;
        TextView newTextView = createTextView(label, 19.0f, -1);
        newTextView.setTag(key.concat("-title"));
        newTextView.setTypeface(null, 1);
        newTextView.setPadding(0, dp(6), 0, dp(4));
        row.addView(newTextView);
        // An empty shelf adds no row to rowLists, so focus navigation skips it.
        if (items.isEmpty()) {
            TextView newTextView2 = createTextView(emptyText, 13.0f, COLOR_TEXT_MUTED);
            newTextView2.setTag(key.concat("-empty"));
            newTextView2.setPadding(0, 0, 0, dp(5));
            row.addView(newTextView2);
            return;
        }
        MainActivity context = this.activity;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setTag(key.concat("-row"));
        linearLayout.setPadding(dp(3), dp(3), dp(3), dp(3));
        // Continue-watching cards are wide (180dp with a 99dp poster). Other shelves use 100dp
        // cards with a 141dp portrait poster.
        int cardWidth = dp(continueWatching ? 180 : 100);
        // At most the first 40 items become cards. Extra items are not shown.
        Iterable limitedItems = kotlin.collections.CollectionsKt.take(items, 40);
        ArrayList cardViews = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(limitedItems, 10));
        for (MyListItem item : (Iterable<MyListItem>) limitedItems) {
            LinearLayout card = new LinearLayout(context);
            card.setOrientation(1);
            card.setId(View.generateViewId());
            card.setTag("mylist-card");
            String str = item.channel.name;
            String str2 = item.kind;
            // Any kind other than "series" is announced as "Movie". An item named Foo of kind
            // "series" reads "Foo, Series" after translation.
            if (kotlin.jvm.internal.Intrinsics.areEqual(str2, "series")) {
                str2 = "Series";
            } else {
                str2 = "Movie";
            }
            card.setContentDescription(str + ", " + this.strings.invoke(str2));
            card.setFocusable(true);
            card.setFocusableInTouchMode(true);
            card.setClickable(true);
            int cardPadding = dp(3);
            card.setPadding(cardPadding, cardPadding, cardPadding, cardPadding);
            // Fully transparent fill and stroke. The card keeps the same 2dp stroke inset as the
            // focus styles use.
            card.setBackground(roundedBackground(0, 0));
            card.setOnClickListener(new ClickListener(this, item, 13));
            card.setOnFocusChangeListener(new FocusHighlightListener(card, this, 15));
            if (continueWatching) {
                posterHeight = dp(99);
            } else {
                posterHeight = dp(141);
            }
            FrameLayout poster = new FrameLayout(context);
            poster.setBackground(roundedBackground(COLOR_SURFACE, 0));
            // Clips the poster image to the rounded outline of its background.
            poster.setClipToOutline(true);
            ImageView image = new ImageView(context);
            image.setTag("mylist-poster");
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Value 2 is IMPORTANT_FOR_ACCESSIBILITY_NO. The card's content description already
            // names the title.
            image.setImportantForAccessibility(2);
            poster.addView(image, new FrameLayout.LayoutParams(-1, -1));
            TextView newTextView3 = createTextView(kotlin.jvm.internal.Intrinsics.areEqual(item.kind, "series") ? "SERIES" : "MOVIE", 9.0f, -1);
            newTextView3.setTag("mylist-kind");
            newTextView3.setBackground(roundedBackground(Color.argb(220, 8, 8, 10), 0));
            newTextView3.setPadding(dp(5), dp(3), dp(5), dp(3));
            // 8388659 is Gravity.START | TOP, which puts the kind badge in the top-start corner.
            FrameLayout.LayoutParams typeParams = new FrameLayout.LayoutParams(-2, -2, 8388659);
            typeParams.setMargins(dp(5), dp(5), dp(5), dp(5));
            poster.addView(newTextView3, typeParams);
            if (continueWatching) {
                TextView playIcon = createTextView("▶", 24.0f, -1);
                playIcon.setGravity(17);
                playIcon.setBackground(roundedBackground(Color.argb(150, 0, 0, 0), 0));
                // 17 is Gravity.CENTER, which centres a 42dp play badge on the poster.
                poster.addView(playIcon, new FrameLayout.LayoutParams(dp(42), dp(42), 17));
                float rawProgress = item.progress;
                Float clamped = null;
                // Only finite, positive progress values are shown.
                Float validProgress = (!(Math.abs(rawProgress) <= Float.MAX_VALUE) || !(rawProgress > 0.0f)) ? null : Float.valueOf(rawProgress);
                // NaN, infinities, zero and negatives were already turned into null. Values above
                // 1 are capped, so 1.4 draws a full bar and 0.25 stays 0.25.
                if (validProgress != null) {
                    float value = validProgress.floatValue();
                    clamped = Float.valueOf(Math.min(value, 1.0f));
                }
                Float progress = clamped;
                if (progress != null) {
                    ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                    progressBar.setTag("mylist-progress");
                    // A scale of 1000 gives 0.1% steps. The cast truncates, so 0.3337 becomes 333.
                    progressBar.setMax(1000);
                    progressBar.setProgress((int) (1000 * progress.floatValue()));
                    progressBar.setProgressTintList(ColorStateList.valueOf(COLOR_ACCENT));
                    progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(-12303292));
                    // Gravity 80 is BOTTOM, which lays a 4dp accent bar along the poster's lower
                    // edge over a dark gray track.
                    poster.addView(progressBar, new FrameLayout.LayoutParams(-1, dp(4), 80));
                }
            }
            card.addView(poster, new LinearLayout.LayoutParams(-1, posterHeight));
            ChannelEntry channel = item.channel;
            TextView newTextView4 = createTextView(channel.name, 12.5f, -1);
            newTextView4.setTag("mylist-card-title");
            newTextView4.setMaxLines(1);
            newTextView4.setEllipsize(TextUtils.TruncateAt.END);
            newTextView4.setPadding(dp(2), dp(2), dp(2), 0);
            card.addView(newTextView4);
            String str3 = item.downloadStatus;
            // A status is shown only when it has non-whitespace text, capped at two lines.
            if (!kotlin.text.StringsKt.isBlank(str3)) {
                TextView statusView = createTextView(str3, 11.0f, COLOR_TEXT_MUTED);
                statusView.setTag("mylist-download-status");
                statusView.setMaxLines(2);
                card.addView(statusView);
            }
            if (continueWatching) {
                long resumeMs = item.resumeMs;
                if (resumeMs > 0L) {
                    if (resumeMs < 0L) {
                        resumeMs = 0L;
                    }
                    // Whole seconds are truncated. 3,725,000 ms gives 3725 s, which is at least
                    // 3600 and formats as "1:02:05". 125,000 ms gives "2:05", and anything under
                    // one second shows "0:00".
                    long totalSeconds = resumeMs / 1000;
                    String resumeText;
                    if (totalSeconds >= 3600L) {
                        Object[] parts = new Object[]{Long.valueOf(totalSeconds / 3600), Long.valueOf((totalSeconds / 60) % 60), Long.valueOf(totalSeconds % 60)};
                        resumeText = String.format("%d:%02d:%02d", Arrays.copyOf(parts, 3));
                    } else {
                        Object[] parts = new Object[]{Long.valueOf(totalSeconds / 60), Long.valueOf(totalSeconds % 60)};
                        resumeText = String.format("%d:%02d", Arrays.copyOf(parts, 2));
                    }
                    TextView resumeView = createTextView("Resume at ".concat(resumeText), 11.0f, COLOR_TEXT_MUTED);
                    resumeView.setTag("mylist-resume");
                    card.addView(resumeView);
                }
            }
            // The image is not loaded here. loadVisibleImages picks up this request once the card
            // is on screen.
            this.cards.add(new ArtworkRequest(channel.artwork, image, this.generation));
            cardViews.add(card);
        }
        this.rowLists.add(cardViews);
        for (View card2 : (ArrayList<View>) cardViews) {
            // Every card gets the shelf's fixed width, its own height and a 4dp gap after it.
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(cardWidth, -2);
            layoutParams2.setMarginEnd(dp(4));
            linearLayout.addView(card2, layoutParams2);
        }
        HorizontalScrollView newHorizontalScrollView = new HorizontalScrollView(context);
        newHorizontalScrollView.setTag(key.concat("-scroll"));
        newHorizontalScrollView.setHorizontalScrollBarEnabled(false);
        newHorizontalScrollView.addView(linearLayout);
        LinearLayout.LayoutParams scrollViewParams2 = new LinearLayout.LayoutParams(-1, -2);
        scrollViewParams2.bottomMargin = dp(4);
        this.shelvesLayout.addView(newHorizontalScrollView, scrollViewParams2);
    }

    // Keeps the items matching the selected filter, then drops duplicates by kind and channel id.
    public static final ArrayList filterAndDedupe(MyListView view, List source) {
        // Both passes keep the source order.
        ArrayList filtered = new ArrayList();
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            MyListItem item = (MyListItem) element;
            // A null filter key keeps every item. Otherwise only items whose kind equals the key
            // pass.
            String kind = view.selectedFilter.key;
            if (kind != null && !kotlin.jvm.internal.Intrinsics.areEqual(item.kind, kind)) {
                continue;
            }
            filtered.add(element);
        }
        // The key is the pair (kind, channel id) and the first occurrence wins. Two "movie" items
        // with id 7 keep only the first, but a "series" item with id 7 is still kept.
        Set shownKeys = new HashSet();
        ArrayList unique = new ArrayList();
        for (Object element : filtered) {
            MyListItem item = (MyListItem) element;
            if (shownKeys.add(new kotlin.Pair(item.kind, item.channel.id))) {
                unique.add(element);
            }
        }
        return unique;
    }

    /**
     * Passes str through strings before display. Turning off font padding makes the text height
     * match the glyphs, which keeps the tight card layout.
     */
    public final TextView createTextView(String str, float f, int color) {
        TextView textView = new TextView(this.activity);
        textView.setText((CharSequence) this.strings.invoke(str));
        textView.setTextSize(f);
        textView.setTextColor(color);
        textView.setIncludeFontPadding(false);
        return textView;
    }

    /**
     * Corners are 6dp with a 2dp stroke. A stroke colour of 0 is transparent, so every background
     * keeps the same stroke width whether or not an outline is visible.
     */
    public final GradientDrawable roundedBackground(int fillColor, int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(fillColor);
        gradientDrawable.setCornerRadius(dp(6));
        gradientDrawable.setStroke(dp(2), strokeColor);
        return gradientDrawable;
    }

    /**
     * Rebuilds the background of every filter button from selectedFilter as it is at call time, so
     * it must run again after selectedFilter changes.
     */
    public final void updateFilterStyles() {
        for (Map.Entry entry : (Set<Map.Entry>) this.filterButtons.entrySet()) {
            FilterType type = (FilterType) entry.getKey();
            Button b = (Button) entry.getValue();
            boolean z = true;
            if (this.selectedFilter != type) {
                z = false;
            }
            b.setSelected(z);
            StateListDrawable stateListDrawable = new StateListDrawable();
            // The order matters because the first matching state wins. Focus shows a white
            // outline, press shows a plain surface fill, and rest is transparent.
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, roundedBackground(COLOR_SURFACE, -1));
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, roundedBackground(COLOR_SURFACE, 0));
            stateListDrawable.addState(new int[0], roundedBackground(0, 0));
            Drawable background = stateListDrawable;
            if (this.selectedFilter == type) {
                // Underline the selected filter with an accent bar.
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background, new ColorDrawable(COLOR_ACCENT)});
                // Layer 1 is a 2dp bar. Gravity 87 is FILL_HORIZONTAL | BOTTOM, and the insets
                // keep it 6dp from each side and 2dp above the bottom edge, inside the stroke
                // area.
                layerDrawable.setLayerHeight(1, dp(2));
                layerDrawable.setLayerGravity(1, 87);
                layerDrawable.setLayerInset(1, dp(6), 0, dp(6), dp(2));
                background = layerDrawable;
            }
            b.setBackground(background);
        }
    }

    // Links D-pad focus between the filter and group buttons, the detail view and the card grid.
    public final void updateFocusLinks() {
        LinkedHashMap inputs = this.filterButtons;
        // Up from any card in the first row, and down from a filter button when there are no
        // cards, both lead to this selected filter button.
        View selectedButton = (Button) kotlin.collections.MapsKt.getValue(inputs, this.selectedFilter);
        ArrayList rows = this.rowLists;
        // Down from a group button goes to whatever the detail view's prepareGroupViewFocus
        // returns while a detail is shown. Otherwise it goes to the first card of the first row,
        // or -1 (View.NO_ID) if there is none, which leaves the default focus search in charge.
        Iterator it = this.groupButtons.values().iterator();
        while (it.hasNext()) {
            View groupItem = (Button) it.next();
            AppHost detail = this.detailView;
            int downId;
            if (detail != null) {
                downId = detail.prepareGroupViewFocus();
            } else {
                List firstRow = (List) kotlin.collections.CollectionsKt.firstOrNull(rows);
                if (firstRow != null) {
                    View firstCard = (View) kotlin.collections.CollectionsKt.firstOrNull(firstRow);
                    if (firstCard != null) {
                        downId = firstCard.getId();
                    } else {
                        downId = -1;
                    }
                } else {
                    downId = -1;
                }
            }
            groupItem.setNextFocusDownId(downId);
        }
        // Same rule as the group buttons, except that with no cards the fallback is the selected
        // filter button, so focus stays on the filter row.
        Iterator it2 = inputs.values().iterator();
        while (it2.hasNext()) {
            View filterItem = (Button) it2.next();
            AppHost detail = this.detailView;
            int downId;
            if (detail != null) {
                downId = detail.prepareGroupViewFocus();
            } else {
                List firstRow = (List) kotlin.collections.CollectionsKt.firstOrNull(rows);
                if (firstRow != null) {
                    View firstCard = (View) kotlin.collections.CollectionsKt.firstOrNull(firstRow);
                    if (firstCard != null) {
                        downId = firstCard.getId();
                    } else {
                        downId = selectedButton.getId();
                    }
                } else {
                    downId = selectedButton.getId();
                }
            }
            filterItem.setNextFocusDownId(downId);
        }
        // Builds a grid over rowLists. Left and right move within a row and stop at the ends,
        // where an edge card points to itself. Up and down go to the same column in the
        // neighbouring row, clamped to that row's last card. With rows of 5 and 2 cards, down from
        // column 4 of the first row lands on column 1 of the second.
        int rowIndex = 0;
        for (Object rowObject : rows) {
            int nextRowIndex = rowIndex + 1;
            if (rowIndex < 0) {
                // Index overflow; the call throws before reaching the throw below.
                kotlin.collections.CollectionsKt.throwIndexOverflow();
                throw null;
            }
            List row = (List) rowObject;
            Iterator cardIterator = row.iterator();
            int columnIndex = 0;
            while (cardIterator.hasNext()) {
                Object cardObject = cardIterator.next();
                int nextColumnIndex = columnIndex + 1;
                if (columnIndex < 0) {
                    kotlin.collections.CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                View card = (View) cardObject;
                // Column 0 points left to itself.
                int leftIndex = columnIndex - 1;
                if (leftIndex < 0) {
                    leftIndex = 0;
                }
                card.setNextFocusLeftId(((View) row.get(leftIndex)).getId());
                // The last card points right to itself.
                int rightIndex = kotlin.collections.CollectionsKt.getLastIndex(row);
                if (nextColumnIndex <= rightIndex) {
                    rightIndex = nextColumnIndex;
                }
                card.setNextFocusRightId(((View) row.get(rightIndex)).getId());
                int upId;
                if (rowIndex == 0) {
                    upId = selectedButton.getId();
                } else {
                    List aboveRow = (List) rows.get(rowIndex - 1);
                    int aboveIndex = kotlin.collections.CollectionsKt.getLastIndex(aboveRow);
                    if (columnIndex <= aboveIndex) {
                        aboveIndex = columnIndex;
                    }
                    upId = ((View) aboveRow.get(aboveIndex)).getId();
                }
                card.setNextFocusUpId(upId);
                int downId;
                // Cards in the last row point down to themselves, so focus cannot leave the grid
                // downward.
                if (rowIndex == kotlin.collections.CollectionsKt.getLastIndex(rows)) {
                    downId = card.getId();
                } else {
                    List belowRow = (List) rows.get(nextRowIndex);
                    int belowIndex = kotlin.collections.CollectionsKt.getLastIndex(belowRow);
                    if (columnIndex <= belowIndex) {
                        belowIndex = columnIndex;
                    }
                    downId = ((View) belowRow.get(belowIndex)).getId();
                }
                card.setNextFocusDownId(downId);
                columnIndex = nextColumnIndex;
            }
            rowIndex = nextRowIndex;
        }
    }

    public final int dp(int value) {
        // Scales by screen density and truncates. 12 at density 2.75 gives 33 pixels.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public final kotlin.jvm.functions.Function0 getOnDismiss() {
        return this.onDismiss;
    }

    public final void setOnDismiss(kotlin.jvm.functions.Function0 callback) {
        this.onDismiss = callback;
    }

    public final String getSelectedGroup$app_release() {
        return this.selectedGroup;
    }

    public final void showGroupPicker(View anchor, String kind, List groups, kotlin.jvm.functions.Function1 onSelected) {
        // Does nothing after release, when the page or anchor is off-window, or before the anchor
        // has a width, because that width sizes the popup.
        if (!this.active || !isAttachedToWindow() || !anchor.isAttachedToWindow() || anchor.getWidth() == 0) {
            return;
        }
        ListPopupWindow listPopupWindow = this.popupWindow;
        if (listPopupWindow != null) {
            listPopupWindow.dismiss();
        }
        // With no groups, a single translated placeholder row is shown. The adapter and click
        // listener still receive the empty groups list.
        List values = groups.isEmpty() ? kotlin.collections.CollectionsKt.listOf(this.strings.invoke("No groups available")) : groups;
        MainActivity context = this.activity;
        ListPopupWindow listPopupWindow2 = new ListPopupWindow(context);
        this.popupWindow = listPopupWindow2;
        listPopupWindow2.setAnchorView(anchor);
        listPopupWindow2.setWidth(anchor.getWidth());
        listPopupWindow2.setModal(true);
        listPopupWindow2.setBackgroundDrawable(roundedBackground(COLOR_SURFACE, -12303292));
        listPopupWindow2.setListSelector(roundedBackground(Color.rgb(95, 25, 38), -1));
        listPopupWindow2.setAdapter(new TextItemAdapter(values, groups, this, context));
        listPopupWindow2.setOnItemClickListener(new PopupItemClickListener(listPopupWindow2, groups, onSelected));
        listPopupWindow2.setOnDismissListener(new DismissListener(this, listPopupWindow2, anchor));
        listPopupWindow2.show();
        String str = this.selectedGroup;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.selectedKind, kind)) {
            str = null;
        }
        // Preselects the current group only when the picker is for the same kind. For kind
        // "movie", selectedKind "movie" and selectedGroup "Action" among ["Drama", "Action"], row
        // 1 is selected. Otherwise indexOf(null) gives -1, which falls back to row 0.
        int qualifyIndex = groups.indexOf(str);
        if (qualifyIndex < 0) {
            qualifyIndex = 0;
        }
        // Set after show(), when the popup's list exists.
        listPopupWindow2.setSelection(qualifyIndex);
    }

    public final void renderShelves() {
        HomeData data = this.state;
        if (data == null) {
            return;
        }
        // Bumped before the shelves are rebuilt, so new ArtworkRequests carry the new value while
        // older ones keep the old one.
        this.generation++;
        this.shelvesLayout.removeAllViews();
        this.rowLists.clear();
        this.cards.clear();
        // Continue Watching and My List are always added and show their empty message when nothing
        // matches.
        addShelf("mylist-continue", "Continue Watching", filterAndDedupe(this, data.continueWatching), true, "No unfinished titles");
        addShelf("mylist-saved", "My List", filterAndDedupe(this, data.myList), false, "No saved titles");
        // New-movie and new-series shelves are hidden when the filter selects the other kind.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.selectedFilter.key, "series")) {
            addShelf("mylist-new-movies", "NEW ADDED MOVIES", filterAndDedupe(this, data.newMovies), false, "No new movies available");
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.selectedFilter.key, "movie")) {
            addShelf("mylist-new-series", "NEW ADDED SERIES", filterAndDedupe(this, data.newSeries), false, "No new series available");
        }
        ArrayList downloads = filterAndDedupe(this, data.downloads);
        // Downloads appear only when something matches, which is why its empty text is never
        // shown.
        if (!downloads.isEmpty()) {
            addShelf("mylist-downloads", "Downloads \u00b7 Wi-Fi only", downloads, false, "");
        }
        // Focus links must be rebuilt after rowLists changes, or cards would point at views that
        // were removed.
        updateFocusLinks();
    }

    public final void release() {
        // Makes release run only once, because the image executor below cannot be restarted.
        if (!this.active) {
            return;
        }
        ListPopupWindow listPopupWindow = this.popupWindow;
        if (listPopupWindow != null) {
            listPopupWindow.dismiss();
        }
        // Releases any detail view and restores the group labels while active is still true.
        showDetail(null, null, null);
        this.active = false;
        // onDismiss runs at most once and is cleared so it cannot fire again.
        kotlin.jvm.functions.Function0 callback = this.onDismiss;
        if (callback != null) {
            callback.invoke();
        }
        this.onDismiss = null;
        this.generation++;
        this.mainHandler.removeCallbacksAndMessages(null);
        this.cards.clear();
        this.imageCache.cancelAll();
        // After shutdownNow the loader's executor accepts no new work, so this page cannot be
        // reused once released.
        this.imageCache.executor.shutdownNow();
        this.eventBus.unregister(this.pageCallback);
        if (getViewTreeObserver().isAlive()) {
            getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
        }
        // The page removes itself from its parent as the last step of teardown.
        ViewParent parent = getParent();
        ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (viewGroup != null) {
            viewGroup.removeView(this);
        }
    }

    /**
     * Passing null content returns to the shelves. The previous detail is always removed and
     * released first.
     */
    public final void showDetail(String groupKey, AppHost content, String groupKind) {
        AppHost previousDetail = this.detailView;
        if (previousDetail != null) {
            this.pageContainer.removeView(previousDetail);
            previousDetail.release();
        }
        this.detailView = content;
        this.selectedGroup = groupKey;
        this.selectedKind = groupKind;
        for (Map.Entry entry : (Set<Map.Entry>) this.groupButtons.entrySet()) {
            String item = (String) entry.getKey();
            Button groupButton = (Button) entry.getValue();
            CharSequence text;
            // Only the button whose key equals groupKind shows the raw group name, and only when
            // groupKey is non-null. For ("Action", view, "movie"), the movie button reads "Action"
            // and the series button its translated label.
            if (kotlin.jvm.internal.Intrinsics.areEqual(item, groupKind) && groupKey != null) {
                text = groupKey;
            } else {
                String labelKey;
                if (kotlin.jvm.internal.Intrinsics.areEqual(item, "movie")) {
                    labelKey = "Movies Group";
                } else {
                    labelKey = "Series Group";
                }
                text = (CharSequence) this.strings.invoke(labelKey);
            }
            groupButton.setText(text);
        }
        // 0 is VISIBLE and 8 is GONE. The shelves hide while a detail is shown.
        this.scrollView.setVisibility(content == null ? 0 : 8);
        if (content != null) {
            this.pageContainer.addView(content, new FrameLayout.LayoutParams(-1, -1));
            Button selectedButton = (Button) this.groupButtons.get(groupKind);
            if (selectedButton != null) {
                int groupId = selectedButton.getId();
                // Run before the up link is set on content.groupView. Its return value is not used
                // here.
                content.prepareGroupViewFocus();
                if (groupId != -1) {
                    content.groupView.setNextFocusUpId(groupId);
                }
            }
        }
        updateFocusLinks();
    }

    // Starts artwork loads for cards that are on screen and not requested yet.
    public final void loadVisibleImages() {
        if (!this.active) {
            return;
        }
        // getGlobalVisibleRect returns true when any part of the image view is on screen.
        Rect tempRect = new Rect();
        ArrayList pending = new ArrayList();
        for (Object element : this.cards) {
            ArtworkRequest request = (ArtworkRequest) element;
            if (!request.requested && request.view.getGlobalVisibleRect(tempRect)) {
                pending.add(element);
            }
        }
        for (ArtworkRequest request : (ArrayList<ArtworkRequest>) pending) {
            // Marked before the load starts, so later layout and scroll calls do not request the
            // same image twice.
            request.requested = true;
            SettingCallback callback = new SettingCallback(this, request, 8);
            imageCache.loadDefaultSize(request.url, callback);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on every attach and removed in onDetachedFromWindow, so repeated attach and detach
        // cycles do not stack listeners.
        getViewTreeObserver().addOnScrollChangedListener(this.scrollListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Touching a dead ViewTreeObserver throws IllegalStateException, hence the isAlive check.
        if (getViewTreeObserver().isAlive()) {
            getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // After each layout pass, including the one that follows renderShelves adding new cards,
        // starts loads for any cards now on screen.
        loadVisibleImages();
    }
}
