/*
 * Builds a full-screen search view entirely in code. A top rail holds a rounded search box
 * (magnifier, text field, optional mic, clear button) next to one chip per selected category. The
 * pane below stacks a vertical scroll of result sections, a centred message text and a lazily
 * created loading indicator. onQueryChanged debounces query changes on the main handler, and
 * startSearch shows the indicator and hands the query, with a HitsCallback, to the repository.
 * showResults stores the key-to-list map and rebuilds chips and sections only when the map
 * changes; selectedFilter limits which sections appear, and dismiss tears the page down once,
 * since active is never set back to true.
 */
package app.lordalix.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.lordalix.MainActivity;
import app.lordalix.R;

import app.audio.ApiHelper;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.lordalix.ui.ClickListener;
import listeners.LayoutChangeListener;

import app.lordalix.ui.ProgressUpdateTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Full-screen search page: a search bar with category chips above a results pane of
// Live / Movies / Series card rows.
public final class SearchPage extends FrameLayout {

    /**
     * Shared colours: ACCENT_COLOR tints the text cursor and the live "TV" badge,
     * SELECTED_CARD_COLOR fills a focused card, RAIL_COLOR backs the search bar, and
     * BACKGROUND_COLOR fills the page, the pane and the search box.
     */
    public static final int TEXT_COLOR_LIGHT = Color.rgb(229, 229, 229);
    public static final int ACCENT_COLOR = Color.rgb(229, 9, 20);
    public static final int SELECTED_CARD_COLOR = Color.argb(225, 150, 20, 35);
    public static final int RAIL_COLOR = Color.rgb(14, 14, 18);
    public static final int BACKGROUND_COLOR = Color.argb(251, 8, 8, 10);
    /**
     * Key/label pairs. Their order fixes the order of chips and result sections. The keys are what
     * the results map is looked up by and what the constructor's category list must contain, and
     * the labels go through translate before display.
     */
    public static final List<Pair<String, String>> SEARCH_CATEGORIES = CollectionsKt.listOf(
            new Pair<>("live", "LIVE TV"), new Pair<>("movie", "MOVIES"), new Pair<>("series", "SERIES"));

    public final MainActivity activity;
    /**
     * Translation source: every visible label, hint and message is passed through its translate
     * method.
     */
    public final ServerProbeAdapter strings;
    /**
     * Receives each query together with a HitsCallback in startSearch.
     */
    public final SearchQueryCallback repository;
    public final MainActionHandler config;
    /**
     * When null the constructor builds no mic button; otherwise the mic click runs a
     * WaitingViewProvider created with mode 1.
     */
    public final DeferredAction voiceSearch;
    /**
     * Subset of SEARCH_CATEGORIES kept in their fixed order; drives the chips, the sections, the
     * hint text and cardHeight.
     */
    public final ArrayList<Pair<String, String>> selectedCategories;

    /**
     * Pixels per dp, read once at construction and used by every dp call.
     */
    public final float density;
    /**
     * Main-thread handler on which the 300 ms debounce runnable is posted and from which it is
     * removed.
     */
    public final Handler mainHandler;
    /**
     * Built on the application context; rebuildResults calls cancelAll on it before queuing new
     * poster loads, and dismiss also shuts down its executor.
     */
    public final ImageLoader imageLoader;
    /**
     * Incremented by every onQueryChanged call and by dismiss. A version captured when a search
     * was scheduled therefore differs from the current one once the user types again or the page
     * is dismissed.
     */
    public int searchVersion;
    /**
     * Most recently posted debounce runnable. It is removed from the handler on the next query
     * change and on dismiss, so at most one is pending.
     */
    public DeferredAction4 pendingSearch;

    public final LinearLayout chipsRow;
    public final LinearLayout rail;
    public final EditText searchField;
    public final LinearLayout resultsList;
    public final FrameLayout pane;
    // Loading indicator centred in [pane], shown while a search is running.
    public final kotlin.Lazy waitingLazy = kotlin.LazyKt.lazy(new WaitingViewProvider(this, 0));

    /**
     * Map from category key ("live", "movie", "series") to a list of entries. It starts empty and
     * is replaced only in showResults. Each value is cast to List, and in rebuildResults to
     * entries of ChannelEntry.
     */
    public Map results = kotlin.collections.MapsKt.emptyMap();

    /**
     * Either "all" or one category key. cardHeight and rebuildResults skip every other category,
     * and styleChip draws the matching chip's text in white.
     */
    public String selectedFilter = "all";

    /**
     * Shows the start hint or the no-results message; showResults hides it whenever its text is
     * empty.
     */
    public final TextView emptyView;

    /**
     * Cleared by the first dismiss, which makes any later dismiss call return at once.
     */
    public boolean active = true;

    // Invoked after the page has been removed from its parent.
    public Function0 dismissListener;

    /**
     * Builds the whole view tree, then calls rebuildChips and showResults with an empty query so
     * the start hint appears. Category keys not in SEARCH_CATEGORIES are ignored, and duplicate
     * keys add no extra chip because each fixed pair is tested with contains once.
     */
    public SearchPage(MainActivity activity, ServerProbeAdapter strings, SearchQueryCallback repository, MainActionHandler config, DeferredAction voiceSearch, List<String> categories) {
        // Only the given categories, in LIVE · MOVIES · SERIES order.
        super(activity);
        this.activity = activity;
        this.strings = strings;
        this.repository = repository;
        this.config = config;
        this.voiceSearch = voiceSearch;
        ArrayList<Pair<String, String>> filtered = new ArrayList<>();
        // Example: categories ["series", "live"] yields live then series, because the loop walks
        // the fixed list and not the given one.
        for (Pair<String, String> cat : SEARCH_CATEGORIES) {
            if (categories.contains(cat.getFirst())) {
                filtered.add(cat);
            }
        }
        selectedCategories = filtered;
        density = this.activity.getResources().getDisplayMetrics().density;
        mainHandler = new Handler(Looper.getMainLooper());
        imageLoader = new ImageLoader(this.activity.getApplicationContext());

        chipsRow = new LinearLayout(this.activity);
        chipsRow.setOrientation(LinearLayout.HORIZONTAL);
        chipsRow.setTag("search-chips");
        resultsList = new LinearLayout(this.activity);
        resultsList.setOrientation(LinearLayout.VERTICAL);
        resultsList.setTag("search-results");
        emptyView = new TextView(this.activity);
        emptyView.setTag("search-empty");
        emptyView.setTextColor(Color.rgb(154, 154, 162));
        emptyView.setTextSize(14f);
        emptyView.setGravity(Gravity.CENTER);

        setTag("search-page");
        setBackgroundColor(BACKGROUND_COLOR);

        rail = new LinearLayout(this.activity);
        rail.setOrientation(LinearLayout.VERTICAL);
        rail.setTag("search-rail");
        rail.setBackgroundColor(RAIL_COLOR);

        // One container (magnifier · field · clear) that highlights (brighter border) when the field has focus.
        LinearLayout searchBox = new LinearLayout(this.activity);
        searchBox.setOrientation(LinearLayout.HORIZONTAL);
        searchBox.setGravity(Gravity.CENTER_VERTICAL);
        searchBox.setPadding(dp(12), 0, dp(6), 0);
        searchBox.setTag("search-box");
        styleSearchBox(searchBox, this, false);
        ImageView magnifier = new ImageView(this.activity);
        magnifier.setImageResource(R.drawable.ic_search);
        magnifier.setColorFilter(TEXT_COLOR_LIGHT);
        searchBox.addView(magnifier, new LinearLayout.LayoutParams(dp(17), dp(17)));

        searchField = new EditText(this.activity);
        searchField.setTag("search-field");
        searchField.setHint((CharSequence) this.strings.translate("Search"));
        // Caps typed or pasted text at 256 characters.
        searchField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256)});
        searchField.setHintTextColor(Color.rgb(140, 140, 148));
        searchField.setTextColor(Color.WHITE);
        searchField.setTextSize(14f);
        searchField.setBackground(null);
        searchField.setSingleLine(true);
        searchField.setPadding(dp(10), 0, dp(6), 0);
        searchField.setFocusable(true);
        searchField.setFocusableInTouchMode(true);
        // Plain single-line text with suggestions turned off.
        searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The keyboard shows a search action, and NO_EXTRACT_UI keeps it from switching to the
        // full-screen extract editor in landscape.
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // setTextCursorDrawable exists only from API 29; older devices keep the default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(ACCENT_COLOR);
            cursor.setSize(dp(2), dp(18));
            searchField.setTextCursorDrawable(cursor);
        }
        searchField.setOnFocusChangeListener(new FocusHideListener(this, searchBox));
        searchField.setOnClickListener(new ClearClickListener(this, 0));
        searchField.setOnEditorActionListener(new SearchEditorActionListener(this, searchField));
        searchField.addTextChangedListener(new FieldTextWatcher(0, this));
        // Width 0 with weight 1 lets the field take all width left between the magnifier and the
        // fixed 30 dp buttons.
        searchBox.addView(searchField, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        if (voiceSearch != null) {
            String voiceLabel = (String) this.strings.translate("Voice search");
            // Mode 1 of the same provider class that mode 0 uses for the loading indicator; here
            // it serves as the mic's click action.
            WaitingViewProvider voiceAction = new WaitingViewProvider(this, 1);
            ImageView mic = new ImageView(this.activity);
            mic.setImageResource(R.drawable.ic_mic);
            mic.setColorFilter(TEXT_COLOR_LIGHT);
            mic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mic.setPadding(dp(6), dp(6), dp(6), dp(6));
            mic.setTag("search-voice");
            mic.setContentDescription(voiceLabel);
            mic.setFocusable(true);
            mic.setClickable(true);
            mic.setOnClickListener(new ClickListener(5, voiceAction));
            mic.setOnFocusChangeListener(new FocusChangeHandler(3, this));
            searchBox.addView(mic, new LinearLayout.LayoutParams(dp(30), dp(30)));
        }

        TextView clearBtn = new TextView(this.activity);
        // A multiplication-x glyph used as the clear icon.
        clearBtn.setText("\u2715");
        clearBtn.setTextSize(15f);
        clearBtn.setTextColor(Color.rgb(179, 179, 179));
        clearBtn.setGravity(Gravity.CENTER);
        clearBtn.setTag("search-clear");
        clearBtn.setContentDescription((CharSequence) this.strings.translate("Clear"));
        clearBtn.setFocusable(true);
        clearBtn.setClickable(true);
        clearBtn.setOnClickListener(new ClearClickListener(this, 1));
        clearBtn.setOnFocusChangeListener(new FocusStyler(1));
        searchBox.addView(clearBtn, new LinearLayout.LayoutParams(dp(30), dp(30)));

        LinearLayout headerRow = new LinearLayout(this.activity);
        headerRow.setTag("search-quick-filters");
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        // Weights 3 and 2 give the search box three fifths of the row width and the chips two
        // fifths, minus the 6 dp margin.
        headerRow.addView(searchBox, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3));
        LinearLayout.LayoutParams chipsParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2);
        chipsParams.setMarginStart(dp(6));
        headerRow.addView(chipsRow, chipsParams);
        // The header row is a fixed 32 dp tall, so the chips and search box share that height.
        rail.addView(headerRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(32)));

        pane = new FrameLayout(this.activity);
        pane.setTag("search-pane");
        pane.setBackgroundColor(BACKGROUND_COLOR);
        ScrollView scroll = new ScrollView(this.activity);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setTag("search-scroll");
        // resultsList is the scroll's only child; rebuildResults fills it with header and row
        // pairs.
        scroll.addView(resultsList);
        scroll.setPadding(dp(12), dp(4), dp(12), dp(4));
        pane.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FrameLayout draws later children on top, so the message and the indicator overlay the
        // scroll, centred.
        pane.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // This is the first getWaiting call, so the indicator view is created here by the lazy
        // provider.
        pane.addView(getWaiting(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        pane.addOnLayoutChangeListener(new LayoutChangeListener(3, this));

        // a full-width horizontal search bar above the pane
        rail.setPadding(dp(12), dp(3), dp(12), dp(3));

        LinearLayout content = new LinearLayout(this.activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(rail, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 makes the pane fill everything below the rail; cardHeight reads
        // this pane's height.
        content.addView(pane, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        rebuildChips();
        // results is still the initial empty map, so the equality check inside showResults skips
        // the rebuild. That is why rebuildChips is called explicitly first; showResults only sets
        // the start hint.
        showResults("", results);
    }

    // Shows the loading indicator and runs [query] against the repository.
    public static void startSearch(int version, SearchPage page, String query) {
        page.emptyView.setVisibility(View.GONE);
        page.getWaiting().setVisibility(View.VISIBLE);
        HitsCallback callback = new HitsCallback(version, page, query);
        page.repository.invoke(query, callback);
    }

    /**
     * Makes a new drawable on every call: a 16 dp rounded fill with a 1 dp border that is white
     * when focused and translucent otherwise.
     */
    public static final void styleSearchBox(LinearLayout box, SearchPage page, boolean focused) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(BACKGROUND_COLOR);
        background.setCornerRadius(page.dp(16));
        background.setStroke(page.dp(1), focused ? Color.WHITE : Color.argb(100, 229, 229, 229));
        box.setBackground(background);
    }

    /**
     * The first call creates the view via the lazy WaitingViewProvider (mode 0); later calls
     * return the same instance.
     */
    private final PlaybackLoadingView getWaiting() {
        return (PlaybackLoadingView) waitingLazy.getValue();
    }

    /**
     * Text colour follows the selected filter and ignores focus: only the chip whose key equals
     * selectedFilter is white, so under "all" none is. Focus alone adds the tinted fill and the
     * 1.5 dp white border.
     */
    public static final void styleChip(SearchPage page, String key, IndicatorView chip, boolean focused) {
        chip.setTextColor(Intrinsics.areEqual(page.selectedFilter, key) ? Color.WHITE : TEXT_COLOR_LIGHT);
        GradientDrawable background = new GradientDrawable();
        background.setColor(focused ? Color.argb(40, 255, 255, 255) : Color.TRANSPARENT);
        background.setCornerRadius(page.dp(8));
        if (focused) {
            background.setStroke(page.dp(1.5f), Color.WHITE);
        }
        chip.setBackground(background);
    }

    /**
     * A focused card gets SELECTED_CARD_COLOR and a 2 dp white border; an unfocused card gets a
     * dark fill and a 1 dp grey border.
     */
    public static final void styleCard(LinearLayout card, SearchPage page, boolean focused) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(focused ? SELECTED_CARD_COLOR : Color.rgb(26, 26, 31));
        background.setCornerRadius(page.dp(8));
        background.setStroke(page.dp(focused ? 2.0f : 1.0f), focused ? Color.WHITE : Color.rgb(44, 44, 51));
        card.setBackground(background);
    }

    /**
     * Runs once; later calls return because active is already false. The keyboard is hidden while
     * the field still has a window token, before the page is removed. Then the pending debounce is
     * dropped, the version bumped, image work stopped, the page detached, and the listener called
     * last.
     */
    public final void dismiss() {
        if (active) {
            active = false;
            Object service = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            ViewGroup parentGroup = null;
            InputMethodManager imm;
            if (service instanceof InputMethodManager) {
                imm = (InputMethodManager) service;
            } else {
                imm = null;
            }
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            }
            DeferredAction4 pending = this.pendingSearch;
            if (pending != null) {
                mainHandler.removeCallbacks(pending);
            }
            // Any search scheduled or in flight keeps the older version number, which no longer
            // matches.
            searchVersion++;
            ImageLoader loader = this.imageLoader;
            loader.cancelAll();
            // After shutdownNow the executor accepts no further tasks.
            loader.executor.shutdownNow();
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                parentGroup = (ViewGroup) parent;
            }
            if (parentGroup != null) {
                parentGroup.removeView(this);
            }
            Function0 listener = dismissListener;
            if (listener != null) {
                listener.invoke();
            }
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. Example: 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28 px.
     */
    public final int dp(float value) {
        return (int) (value * density + 0.5f);
    }

    public final boolean isActive() {
        // False after dismiss, and also false while the view is not attached to a window.
        return active && isAttachedToWindow();
    }

    // Poster card height in dp so that all shown sections fit into the pane, clamped to 44..180.
    public final float cardHeight() {
        // The constants mirror rebuildResults: each section header is 20 dp, the live row is 43
        // dp, and each poster row adds 7 dp of padding. Example: a 600 px pane at density 2 is 300
        // dp. With live, movie and series shown: 300 - (14 + 60 + 43 + 16) = 167, and 167 / 2 rows
        // = 83.5 dp.
        ArrayList<Pair<String, String>> categories = this.selectedCategories;
        ArrayList<String> keys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(categories, 10));
        for (Pair<String, String> category : categories) {
            keys.add(category.getFirst());
        }
        ArrayList<String> shown = new ArrayList<>();
        // A category counts as shown only if it passes the filter and has a non-empty list, the
        // same test rebuildResults uses.
        for (String key : keys) {
            if (!Intrinsics.areEqual(selectedFilter, "all") && !Intrinsics.areEqual(selectedFilter, key)) {
                continue;
            }
            Collection items = (List) results.get(key);
            if (items == null) {
                items = kotlin.collections.EmptyList.INSTANCE;
            }
            if (!items.isEmpty()) {
                shown.add(key);
            }
        }
        int posterRows = 0;
        if (!shown.isEmpty()) {
            for (String key : shown) {
                // Counts only poster sections; the negative test trips only if the int counter
                // overflows.
                if (!Intrinsics.areEqual(key, "live") && ++posterRows < 0) {
                    CollectionsKt.throwCountOverflow();
                }
            }
        }
        // At least 1, so the division stays valid when only live or nothing is shown.
        if (posterRows < 1) {
            posterRows = 1;
        }
        View container = pane;
        // Before the first layout the pane height is 0, so the display height is used instead.
        int height = container.getHeight();
        Integer measured = null;
        if (height > 0) {
            measured = height;
        }
        float available = ((measured != null ? measured.intValue() : activity.getResources().getDisplayMetrics().heightPixels)
                - container.getPaddingTop() - container.getPaddingBottom()) / density;
        float headers = shown.size() * 20.0f;
        float liveRow = shown.contains("live") ? 43.0f : 0.0f;
        float rows = posterRows;
        // Clamping keeps posters between 44 and 180 dp, however small or large the pane is.
        return kotlin.ranges.RangesKt.coerceIn((available - (7.0f * rows + (headers + liveRow) + 16.0f)) / rows, 44.0f, 180.0f);
    }

    /**
     * Recreates every chip from selectedCategories and the current counts. The focused chip's tag
     * is read before removeAllViews, because removal drops focus. Each tag is unique per key, so
     * focus returns to the same category's new chip.
     */
    public final void rebuildChips() {
        LinearLayout chips = this.chipsRow;
        View focused = chips.findFocus();
        Object focusedTag;
        if (focused != null) {
            focusedTag = focused.getTag();
        } else {
            focusedTag = null;
        }
        chips.removeAllViews();
        for (Pair<String, String> category : selectedCategories) {
            String key = category.getFirst();
            String label = category.getSecond();
            List items = (List) results.get(key);
            // A category missing from results shows a count of 0.
            int count = items != null ? items.size() : 0;
            IndicatorView chip = new IndicatorView(this, key, activity);
            chip.setTag("search-chip-" + key);
            // Example: a translated "MOVIES" with 12 entries reads "MOVIES  ·  12".
            chip.setText(strings.translate(label) + "  \u00b7  " + count);
            chip.setTextSize(13f);
            chip.setTypeface(Typeface.DEFAULT_BOLD);
            chip.setLetterSpacing(0.03f);
            chip.setGravity(Gravity.CENTER);
            chip.setSingleLine(true);
            // From API 26 the text size is handed to ApiHelper.applyCompactAutoSize; older
            // versions fall back to a fixed 10 sp.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ApiHelper.applyCompactAutoSize(chip);
            } else {
                chip.setTextSize(10f);
            }
            chip.setFocusable(true);
            chip.setClickable(true);
            // Every new chip starts in the unfocused style; its focus listener restyles it later.
            styleChip(this, key, chip, false);
            chip.setOnFocusChangeListener(new FocusDispatcher(this, key, chip, 0));
            chip.setOnClickListener(new ClickListener(this, key, 5));
            // Width 0 with weight 1 splits the chip area evenly among the categories.
            chips.addView(chip, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        if (focusedTag != null) {
            View restored = chips.findViewWithTag(focusedTag);
            if (restored != null) {
                restored.requestFocus();
            }
        }
    }

    public final EditText getField() {
        return searchField;
    }

    /**
     * Rebuilds all sections from results and selectedFilter. Each non-empty category passing the
     * filter gets a 20 dp header and a horizontal row of cards. The old views are removed and
     * cancelAll is called before any new poster load is queued.
     */
    public final void rebuildResults() {
        ViewGroup list = this.resultsList;
        list.removeAllViews();
        ImageLoader loader = this.imageLoader;
        loader.cancelAll();
        for (Pair<String, String> category : selectedCategories) {
            String key = category.getFirst();
            String label = category.getSecond();
            if (!Intrinsics.areEqual(selectedFilter, "all") && !Intrinsics.areEqual(selectedFilter, key)) {
                continue;
            }
            List items = (List) results.get(key);
            if (items == null) {
                items = kotlin.collections.EmptyList.INSTANCE;
            }
            if (!items.isEmpty()) {
                MainActivity context = this.activity;
                TextView header = new TextView(context);
                Object title = strings.translate(label);
                int size = items.size();
                header.setText(title + "  \u00b7  " + size);
                header.setTag("search-section-" + key);
                header.setTextColor(TEXT_COLOR_LIGHT);
                header.setTextSize(12f);
                header.setTypeface(Typeface.DEFAULT_BOLD);
                header.setGravity(Gravity.CENTER_VERTICAL);
                header.setPadding(dp(7), 0, 0, 0);
                // A left-to-right gradient from a solid tone to fully transparent (colour 0)
                // behind the section title.
                header.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{Color.rgb(100, 21, 32), 0}));
                list.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(20)));
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(dp(2), dp(2), dp(2), dp(5));
                // At most the first 60 entries become cards. A list of 200 shows 60 cards, while
                // the header still reads 200.
                for (ChannelEntry item : (List<ChannelEntry>) CollectionsKt.take(items, 60)) {
                    LinearLayout card;
                    // Live entries get a compact 160 by 36 dp card with a "TV" badge and a name of
                    // up to two lines; other kinds get a poster card.
                    if (Intrinsics.areEqual(key, "live")) {
                        card = new LinearLayout(context);
                        card.setOrientation(LinearLayout.HORIZONTAL);
                        card.setGravity(Gravity.CENTER_VERTICAL);
                        card.setPadding(dp(8), 0, dp(10), 0);
                        card.setTag("search-live-item");
                        TextView badge = new TextView(context);
                        badge.setText("TV");
                        badge.setTextSize(8.5f);
                        Typeface bold = Typeface.DEFAULT_BOLD;
                        badge.setTypeface(bold);
                        badge.setTextColor(Color.WHITE);
                        badge.setGravity(Gravity.CENTER);
                        GradientDrawable badgeBackground = new GradientDrawable();
                        badgeBackground.setColor(ACCENT_COLOR);
                        badgeBackground.setCornerRadius(dp(5));
                        badge.setBackground(badgeBackground);
                        card.addView(badge, new LinearLayout.LayoutParams(dp(24), dp(24)));
                        TextView name = new TextView(context);
                        name.setText(item.name);
                        name.setTextSize(12f);
                        name.setTypeface(bold);
                        name.setTextColor(Color.WHITE);
                        // Up to two lines, ellipsized at the end.
                        name.setMaxLines(2);
                        name.setEllipsize(TextUtils.TruncateAt.END);
                        name.setPadding(dp(8), 0, 0, 0);
                        card.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                        bindCard(card, item, "live");
                        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(dp(160), dp(36));
                        cardParams.setMarginEnd(dp(8));
                        card.setLayoutParams(cardParams);
                    } else {
                        card = new LinearLayout(context);
                        card.setTag("search-" + key + "-item");
                        card.setOrientation(LinearLayout.VERTICAL);
                        card.setPadding(dp(2), dp(2), dp(2), dp(2));
                        ImageView poster = new ImageView(context);
                        poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        poster.setBackgroundColor(Color.rgb(36, 36, 42));
                        card.addView(poster, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
                        TextView name = new TextView(context);
                        name.setText(item.name);
                        name.setTextSize(10f);
                        name.setTextColor(Color.WHITE);
                        name.setSingleLine(true);
                        name.setEllipsize(TextUtils.TruncateAt.END);
                        name.setPadding(dp(2), dp(2), dp(2), 0);
                        card.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        String imageUrl = item.artwork;
                        // Blank or whitespace-only artwork skips loading, so the poster keeps its
                        // plain background.
                        if (StringsKt.isBlank(imageUrl)) {
                            imageUrl = null;
                        }
                        if (imageUrl != null) {
                            imageLoader.loadDefaultSize(imageUrl, new BitmapSetter(poster, 0));
                        }
                        bindCard(card, item, key);
                        poster.setClipToOutline(true);
                        // The height is cardHeight in dp and the width is 0.7 of that height less
                        // 18 dp. Example: 83.5 gives (83.5 - 18) * 0.7 = 45.85 dp wide.
                        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(dp((cardHeight() - 18.0f) * 0.7f),
                                dp(cardHeight()));
                        cardParams.setMarginEnd(dp(6));
                        card.setLayoutParams(cardParams);
                    }
                    row.addView(card);
                }
                HorizontalScrollView rowScroll = new HorizontalScrollView(context);
                rowScroll.setHorizontalScrollBarEnabled(false);
                rowScroll.setFillViewport(false);
                rowScroll.addView(row);
                // 43 dp fits a 36 dp live card plus the row's 2 and 5 dp padding. Poster rows
                // likewise get cardHeight plus 7, matching the sizes cardHeight subtracts.
                list.addView(rowScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        dp(Intrinsics.areEqual(key, "live") ? 43.0f : cardHeight() + 7.0f)));
            }
        }
    }

    // Debounces typing: runs the trimmed query 300 ms after the last change; an empty query clears the results.
    public final void onQueryChanged(String query) {
        // Dropping the previous runnable means only the last change within 300 ms reaches
        // startSearch.
        DeferredAction4 pending = this.pendingSearch;
        Handler handler = this.mainHandler;
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        String trimmed = StringsKt.trim((CharSequence) query).toString();
        // The version is bumped even for an empty query, so an earlier scheduled or running search
        // no longer carries the current number.
        int version = ++searchVersion;
        // Whitespace-only input trims to empty, clears the results at once and shows the start
        // hint without a search.
        if (trimmed.length() == 0) {
            showResults("", kotlin.collections.MapsKt.emptyMap());
            return;
        }
        // The runnable carries this version and the trimmed text, and is kept in pendingSearch so
        // a later change or dismiss can remove it.
        handler.postDelayed(this.pendingSearch = new DeferredAction4(version, this, trimmed), 300L);
    }

    /**
     * Makes a card reachable by D-pad focus and touch, names it by the entry for accessibility,
     * and starts it in the unfocused style. A click passes the entry and its kind ("live" or the
     * category key) to ItemClickListener.
     */
    public final void bindCard(LinearLayout card, ChannelEntry item, String kind) {
        card.setFocusable(true);
        card.setClickable(true);
        card.setContentDescription(item.name);
        styleCard(card, this, false);
        card.setOnFocusChangeListener(new FocusHideListener(card, this));
        card.setOnClickListener(new ItemClickListener(this, item, kind));
    }

    /**
     * Always hides the loading indicator. Map equality compares contents, so an identical result
     * set skips both rebuilds and keeps the current focus and scroll position.
     */
    public final void showResults(String query, Map newResults) {
        View waiting = getWaiting();
        waiting.setVisibility(View.GONE);
        if (!Intrinsics.areEqual(this.results, newResults)) {
            this.results = newResults;
            rebuildChips();
            rebuildResults();
        }
        // The total sums every list in the map, including categories that are not selected or are
        // hidden by the filter.
        Iterator iterator = newResults.values().iterator();
        int total = 0;
        while (iterator.hasNext()) {
            total += ((List) iterator.next()).size();
        }
        CharSequence message;
        // An empty query shows the start hint, which mentions Live TV only when the live category
        // is selected.
        if (query.length() == 0) {
            boolean hasLive = false;
            for (Pair<String, String> category : selectedCategories) {
                if (Intrinsics.areEqual(category.getFirst(), "live")) {
                    hasLive = true;
                    break;
                }
            }
            String hint = hasLive ? "Type to search Live TV, movies and series." : "Type to search movies and series.";
            message = (CharSequence) strings.translate(hint);
        } else {
            // Example: query "abc" with no entries gives the translated prefix followed by "abc"
            // in quotes. With any entries the text is empty, which hides the message.
            message = total == 0 ? strings.translate("No results for") + " \"" + query + "\"" : "";
        }
        TextView empty = emptyView;
        empty.setText(message);
        CharSequence text = empty.getText();
        empty.setVisibility(text.length() != 0 ? View.VISIBLE : View.GONE);
    }

    public final void requestFieldFocus() {
        // Posted to the field's message queue, so the task runs later on the main thread instead
        // of inside this call.
        searchField.post(new ProgressUpdateTask(14, this));
    }

    public final void setOnDismissListener(Function0 listener) {
        dismissListener = listener;
    }

    public final void setQuery(String query) {
        EditText field = this.searchField;
        field.setText(query);
        // Puts the caret after the last character so further typing appends.
        field.setSelection(field.getText().length());
        requestFieldFocus();
    }
}
