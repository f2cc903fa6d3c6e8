/*
 * Builds and manages a full-screen details dialog for one catalog entry, either a single title or
 * a series with episodes. The constructor draws a first pass from empty details in the loading
 * state. Each later call to render throws away the whole view tree and rebuilds it from a
 * VodDetails plus the current episode state, then restores focus by view tag. setEpisodes stores
 * the episode list and picks a season before rendering again, and show refreshes the play label
 * and episode row before applying full-screen window settings. Playback progress, watched flags
 * and the last episode are read from the "vod_details" preferences, keyed by progressScope and
 * episode id. Every render and dismiss increments loadGeneration, and that value travels with the
 * image-load callbacks.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import app.lordalix.MainActivity;
import app.lordalix.R;
import app.subtitles.BackCompat;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the entry, its callbacks and the preference store, which are fixed at construction. It
 * also holds view references, which are replaced on every render and may be null when the current
 * tree lacks the matching section.
 */
public final class VodDetailsDialog extends Dialog {
    /**
     * Literal zero shared by padding, margins, minimum widths, zero layout sizes and the start
     * index of the star search.
     */
    public static final int NONE = 0;
    public final ChannelEntry item;
    public final String itemKey;
    public final MainActivityCallback historySource;
    public final MainActivityCallback relatedSource;
    public final CallbackTask myListToggle;
    public final ActionCallback catalog;
    public final EpisodeActionHandler episodeSource;
    public final BackgroundTask myList;
    public final GuideCallback downloader;
    public final SharedPreferences prefs;
    public final ImageLoader imageLoader;
    /**
     * Item key with the trailing "/" + entry id removed; progress and watched keys for each
     * episode are built from it.
     */
    public final String progressScope;
    /**
     * Fills the primary play button, the selected season tab and the resume bar under episode
     * thumbnails.
     */
    public final int accentColor;
    /**
     * Background of secondary action buttons, unselected season tabs and related-item cards.
     */
    public final int panelColor;
    /**
     * Used for a focused season tab and for the filled state of the pill outline.
     */
    public final int selectedSeasonColor;
    public final int mutedTextColor;
    /**
     * Details from the most recent render; populateEpisodes falls back to its backdrop when an
     * episode has no artwork.
     */
    public VodDetails detailsInfo = new VodDetails();
    /**
     * Null means there is no episode list; setEpisodes turns an empty list into null, so code here
     * treats null and "no episodes" alike.
     */
    public List episodes;
    /**
     * Per-episode extras keyed by episode id; an episode with no entry gets blank duration and
     * date.
     */
    public Map episodeMeta = MapsKt.emptyMap();
    /**
     * Pairs of season name and its tab button, cleared and refilled on every render of a series
     * that has episodes.
     */
    public final ArrayList seasonEntries = new ArrayList();
    /**
     * Group that the episode row is filtered by; compared with equality, so null selects episodes
     * whose group is null.
     */
    public String selectedSeason;
    public TextView episodeHeading;
    public TextView seasonCountView;
    public HorizontalScrollView pageScroll;
    public LinearLayout episodeRow;
    public LinearLayout relatedContainer;
    public Button playButton;
    public List relatedItems;
    /**
     * True when a series has no usable episode list yet outside the loading pass; it changes the
     * play label to "Episodes" and shows a hint in place of the row.
     */
    public boolean episodesPending;
    /**
     * Set by dismiss; render returns at once when it is set, so late callbacks cannot rebuild a
     * closed dialog.
     */
    public boolean dismissed;
    /**
     * Fallback focus tag for render when no focused view carries a String tag.
     */
    public String savedFocusTag;
    /**
     * Incremented by each render and by dismiss, so a value captured earlier stops matching the
     * current one.
     */
    public long loadGeneration;

    /**
     * Stores the entry, key and callbacks, opens the preference store and the image loader, and
     * then renders once with empty details in the loading state, so the dialog has content before
     * any details arrive.
     */
    public VodDetailsDialog(MainActivity context, ChannelEntry entry, String key, List relatedItems, ActionCallback catalog, MainActivityCallback historyCallback, MainActivityCallback relatedCallback, EpisodeActionHandler episodeCallback, BackgroundTask myListCallback, CallbackTask myListToggleCallback, GuideCallback downloadCallback) {
        super(context, android.R.style.Theme_Material_NoActionBar);
        this.item = entry;
        this.itemKey = key;
        this.catalog = catalog;
        this.historySource = historyCallback;
        this.relatedSource = relatedCallback;
        this.episodeSource = episodeCallback;
        this.myList = myListCallback;
        this.myListToggle = myListToggleCallback;
        this.downloader = downloadCallback;
        this.prefs = context.getSharedPreferences("vod_details", 0);
        this.imageLoader = new ImageLoader(context.getApplicationContext());
        this.relatedItems = relatedItems;
        this.accentColor = Color.rgb(229, 9, 20);
        this.panelColor = Color.rgb(37, 38, 44);
        this.selectedSeasonColor = Color.rgb(175, 25, 45);
        this.mutedTextColor = Color.rgb(190, 190, 198);
        // For example, key "vod/42" with entry id "42" gives "vod", so an episode with id "7" is
        // stored under "position_vod/7". A key that does not end in "/" + id is kept unchanged.
        this.progressScope = StringsKt.removeSuffix(key, "/" + entry.id);
        // Window features must be requested before content is set, and the first setContentView
        // happens inside the render call below.
        requestWindowFeature(1);

        // On API 33 and later, a DismissAction of kind 0 is wrapped in a BackCallback and
        // registered with the window's back dispatcher; on older versions nothing is registered
        // here.
        final DismissAction dismiss = new DismissAction(this, 0);
        if (Build.VERSION.SDK_INT >= 33) {
            OnBackInvokedDispatcher dispatcher = getOnBackInvokedDispatcher();
            BackCompat.registerBackCallback(dispatcher, new BackCallback(dismiss));
        }

        // Loading pass: blank plot text, a loading overlay, and for a series without episodes no
        // "not available" hint yet.
        render(new VodDetails(), true);
    }

    /**
     * Call after episode data has loaded. It normalises the list, picks a season, then re-renders
     * with the given details. A null or empty list leaves episodes null and marks them pending.
     */
    public final void setEpisodes(VodDetails details, List loadedEpisodes, Map metadata) {
        this.episodes = (loadedEpisodes == null || loadedEpisodes.isEmpty()) ? null : loadedEpisodes;
        this.episodesPending = this.episodes == null;
        this.episodeMeta = metadata;
        // The season follows the episode the play button would target. For example, if the resume
        // episode has group "Season 2", that tab is selected. Otherwise the first episode's group
        // is used, or null when there are no episodes.
        ChannelEntry resume = findResumeEpisode();
        String group;
        if (resume != null && resume.group != null) {
            group = resume.group;
        } else {
            List list = this.episodes;
            ChannelEntry firstEpisode = list != null ? (ChannelEntry) CollectionsKt.firstOrNull(list) : null;
            group = (firstEpisode != null) ? firstEpisode.group : null;
        }
        this.selectedSeason = group;
        render(details, false);
    }

    @Override
    public final void show() {
        // The play button comes from the last render, but preferences may have changed since, so
        // the label is recomputed just before showing.
        if (this.playButton != null) {
            this.playButton.setText(getPlayLabel());
        }
        // Rebuilds the episode row against the current progress state; this does nothing if the
        // tree has no episode row.
        populateEpisodes();

        Window window = getWindow();
        if (window != null) {
            // Transparent window background so only the root's own black background shows.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        Window window2 = getWindow();
        if (window2 != null) {
            window2.setLayout(-1, -1);
        }

        Window window3 = getWindow();
        if (window3 != null) {
            // API 30 and later hide system bars through the insets controller; older versions set
            // legacy system-UI visibility flags on the decor view.
            if (Build.VERSION.SDK_INT >= 30) {
                window3.getDecorView();
                InsetsHelper.disableFitsSystemWindows(window3);
                WindowInsetsController controller = window3.getInsetsController();
                if (controller != null) {
                    InsetsHelper.setSwipeBarsBehavior(controller);
                    controller.hide(WindowInsets.Type.systemBars());
                }
            } else {
                window3.getDecorView().setSystemUiVisibility(5894);
            }
        }

        super.show();

        // The full-size layout is applied again after super.show(), once the window is attached.
        Window window4 = getWindow();
        if (window4 != null) {
            window4.setLayout(-1, -1);
        }
    }

    @Override
    public final void dismiss() {
        // The flag and generation change come before the super call, so any image callback or
        // render that arrives afterwards sees a closed dialog and a stale generation. The executor
        // is shut down, so this image loader cannot start new work afterwards.
        dismissed = true;
        loadGeneration++;
        imageLoader.cancelAll();
        imageLoader.executor.shutdownNow();
        super.dismiss();
    }

    /**
     * Builds a complete new view tree and installs it as the content view, replacing the previous
     * one. The tree holds backdrop, poster, back button, breadcrumb, title, metadata row, actions,
     * plot, credits, the episode section for series, and related items. When loading is true, the
     * plot stays blank and a loading overlay is added on top.
     */
    public final void render(VodDetails details, boolean loading) {
        if (dismissed) return;
        this.detailsInfo = details;
        ChannelEntry itemEntry = this.item;
        // Once real details arrive for a series with no episode list, the list is treated as
        // pending, so the hint and the "Episodes" label appear.
        if (itemEntry.series && !loading && episodes == null) {
            episodesPending = true;
        }

        View current;
        Object tagRaw = null;
        Window window = getWindow();
        // The focused view's String tag is captured before the tree is replaced, so focus can
        // return to the matching view in the new tree.
        if (window != null && (current = window.getCurrentFocus()) != null) {
            tagRaw = current.getTag();
        }
        String currentTag = tagRaw instanceof String ? (String) tagRaw : null;

        if (currentTag == null) {
            currentTag = savedFocusTag;
        }
        // This value goes with the hero and poster loads of this pass, and populateRelated reads
        // the same value for its thumbnails.
        long generation = ++loadGeneration;

        // At least 600dp wide selects larger title text and wider content padding.
        boolean isWide = getContext().getResources().getConfiguration().screenWidthDp >= 600;

        FadeEdgeImageView detailPoster = new FadeEdgeImageView(getContext());
        detailPoster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        detailPoster.setBackground(makeRoundedBackground(Color.rgb(24, 25, 31), 12));
        detailPoster.setTag("detail-poster");
        detailPoster.setImportantForAccessibility(2);

        ScrollView scroll = new ScrollView(getContext());
        scroll.setFillViewport(true);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setTag("detail-scroll");

        // The root is given the poster and the scroll view, with the poster added as a child
        // below. Children added later are drawn over earlier ones, so the order is hero, scroll
        // content, poster, back button, then the loading overlay.
        PosterScrollLayout dialogRoot = new PosterScrollLayout(getContext(), detailPoster, scroll);
        dialogRoot.setLayoutDirection(0);
        dialogRoot.setBackgroundColor(-16777216);
        dialogRoot.setTag("vod-details");

        FrameLayout heroFrame = new FrameLayout(getContext());
        heroFrame.setTag("detail-hero");
        heroFrame.setImportantForAccessibility(4);

        ImageView heroImage = new ImageView(getContext());
        heroImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        heroImage.setTag("detail-backdrop");
        heroFrame.addView(heroImage, new FrameLayout.LayoutParams(-1, -1));

        View heroShade = new View(getContext());
        heroShade.setTag("detail-backdrop-shade");
        heroShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.argb(246, 0, 0, 0), Color.argb(222, 0, 0, 0), Color.argb(192, 0, 0, 0)}));
        heroFrame.addView(heroShade, new FrameLayout.LayoutParams(-1, -1));

        View bottomFade = new View(getContext());
        bottomFade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.argb(25, 0, 0, 0), 0, Color.argb(150, 0, 0, 0)}));
        heroFrame.addView(bottomFade, new FrameLayout.LayoutParams(-1, -1));
        dialogRoot.addView(heroFrame, new FrameLayout.LayoutParams(-1, -1));

        dialogRoot.addView(scroll, new FrameLayout.LayoutParams(-1, -1));
        // Added with zero width and height; its final size is left to the root layout.
        dialogRoot.addView(detailPoster, new FrameLayout.LayoutParams(NONE, NONE, 8388661));

        TextView backBtn = new TextView(getContext());
        backBtn.setText("\u2039  Back");
        backBtn.setTag("detail-top-back");
        backBtn.setContentDescription("Back");
        backBtn.setTextSize(12.0f);
        backBtn.setTextColor(Color.rgb(233, 233, 238));
        backBtn.setGravity(17);
        backBtn.setPadding(dp(12), NONE, dp(12), NONE);
        backBtn.setFocusable(true);
        backBtn.setClickable(true);
        backBtn.setBackground(makeNavButtonBackground(this, false));
        backBtn.setOnFocusChangeListener(new FocusTagListener(this, backBtn, 1));
        backBtn.setOnClickListener(new ClickListener(9, this));

        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(-2, dp(30), 8388659);
        backParams.leftMargin = dp(16);
        backParams.setMarginStart(dp(16));
        backParams.topMargin = dp(11);
        dialogRoot.addView(backBtn, backParams);

        // Measured so the top bar can start after the back button.
        backBtn.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(dp(30), 1073741824));

        String backdropUrl = details.backdrop;
        // The hero prefers the details backdrop and the poster prefers the entry artwork, and each
        // falls back to the other. With a blank backdrop, both show the entry artwork.
        String primaryArtUrl = StringsKt.isBlank(backdropUrl) ? itemEntry.artwork : backdropUrl;
        SettingCallback heroCallback = new SettingCallback(this, heroImage, 7);
        imageLoader.loadDefaultSize(primaryArtUrl, new RefreshEntryHandler(this, generation, heroCallback, 1));

        String artworkUrl = !StringsKt.isBlank(itemEntry.artwork) ? itemEntry.artwork : backdropUrl;
        SwitchFunction posterCallback = new SwitchFunction(8, detailPoster);
        imageLoader.loadDefaultSize(artworkUrl, new RefreshEntryHandler(this, generation, posterCallback, 1));

        LinearLayout content = createLayout(false);
        content.setTag("detail-content");
        content.setPadding(NONE, NONE, NONE, dp(24));
        scroll.addView(content, new FrameLayout.LayoutParams(-1, -2));

        // Padding in pixels: dp(24) on wide screens, dp(12) otherwise. The top bar and breadcrumb
        // offsets below are computed relative to it.
        int contentPadding = dp(isWide ? 24 : 12);

        LinearLayout topBarLayout = createLayout(false);
        topBarLayout.setTag("detail-topbar");
        int backBtnWidth = backBtn.getMeasuredWidth();
        // For example, at density 2 with a back button 140px wide on a wide screen: 32 + 140 + 24
        // − 48 = 148px of start padding. The result is clamped at zero.
        int backStart = dp(16) + backBtnWidth + dp(12) - contentPadding;
        topBarLayout.setPaddingRelative(Math.max(0, backStart), NONE, NONE, NONE);

        // Gives, for example, "SERIES   ›   Drama". A blank group leaves just "SERIES" or
        // "MOVIES".
        String breadcrumbBase = itemEntry.series ? "SERIES" : "MOVIES";
        String breadcrumbGroup = StringsKt.isBlank(itemEntry.group) ? null : itemEntry.group;
        if (breadcrumbGroup != null) {
            breadcrumbGroup = "   \u203a   " + breadcrumbGroup;
        }
        String breadcrumbText = breadcrumbBase + (breadcrumbGroup != null ? breadcrumbGroup : "");

        TextView breadcrumbText_view = createTextView(breadcrumbText, 12.0f);
        breadcrumbText_view.setTag("detail-breadcrumb");
        breadcrumbText_view.setMaxLines(2);
        breadcrumbText_view.setEllipsize(TextUtils.TruncateAt.END);
        breadcrumbText_view.setTextColor(mutedTextColor);
        LinearLayout.LayoutParams bcParams = new LinearLayout.LayoutParams(-1, -2);
        // Relative to contentPadding: on a wide screen dp(18) − dp(24) gives a negative margin,
        // and on a narrow one dp(6).
        bcParams.topMargin = dp(18) - contentPadding;
        bcParams.bottomMargin = dp(8);
        topBarLayout.addView(breadcrumbText_view, bcParams);
        content.addView(topBarLayout);

        // createTextView scales sizes by 0.85, so these become 28.9sp and about 23sp.
        float titleSize = isWide ? 34.0f : 27.0f;
        TextView titleTextView = createTextView(itemEntry.name, titleSize);
        titleTextView.setTypeface(null, 1);
        titleTextView.setMaxLines(2);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setTag("detail-title");
        content.addView(titleTextView);

        List safeEpisodes = this.episodes != null ? this.episodes : EmptyList.INSTANCE;

        List parts = CollectionsKt.createListBuilder();
        // Accepts only four digits from 1900 to 2099 followed by the end of the text, "-" or "/".
        // "2019-05-03" gives "2019" and "1998" gives "1998", while "20191" and "1899" add no year.
        Pattern yearRegex = Pattern.compile("^(19|20)\\d{2}(?:$|[-/])");

        String trimmedDate = StringsKt.trim((CharSequence) details.date).toString();
        Matcher yearMatcher = yearRegex.matcher(trimmedDate);
        if (yearMatcher.find(0)) {
            String group = yearMatcher.group();
            String substring = StringsKt.take(group, 4);
            parts.add(substring);
        }

        // Counts distinct episode groups. One group gives "1 Season" and three give "3 Seasons".
        if (itemEntry.series && !safeEpisodes.isEmpty()) {
            ArrayList<String> groups = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(safeEpisodes, 10));
            for (Object episode : safeEpisodes) {
                groups.add(((ChannelEntry) episode).group);
            }
            int seasonCount = CollectionsKt.distinct(groups).size();
            String suffix = seasonCount == 1 ? "" : "s";
            String seasonLabel = seasonCount + " Season" + suffix;
            parts.add(seasonLabel);
        }

        String durationStr = StringsKt.isBlank(details.duration) ? null : details.duration;
        if (durationStr != null) {
            // "h:mm:ss" or "mm:ss" becomes rounded minutes; a plain number is taken as minutes.
            String cleanedDurations = StringsKt.trim((CharSequence) durationStr).toString();
            List<String> parts2 = StringsKt.split(cleanedDurations, new String[]{":"}, false, 0);
            ArrayList<Integer> values = new ArrayList<>();
            // Components that are not integers are dropped, so "1:xx:30" leaves [1, 30] and is
            // read as 1 minute 30 seconds.
            for (String component : parts2) {
                String trimmedComponent = StringsKt.trim((CharSequence) component).toString();
                Integer numVal = StringsKt.toIntOrNull(trimmedComponent);
                if (numVal != null) values.add(numVal);
            }

            int totalSeconds = -1;
            // "1:02:30" gives 3600 + 120 + 30 = 3750 seconds.
            if (values.size() == 3) {
                totalSeconds = (values.get(0) * 3600) + (values.get(1) * 60) + values.get(2);
            } else if (values.size() == 2 && cleanedDurations.length() >= 5) {
                totalSeconds = (values.get(0) * 60) + values.get(1);
            }

            String durationOut;
            if (totalSeconds > 0) {
                // Rounds to the nearest minute, with a one-minute floor. 3750s gives (3780 / 60) =
                // 63 min, and "00:20" gives 50 / 60 = 0, raised to 1 min.
                int minsRaw = (totalSeconds + 30) / 60;
                int mins = minsRaw < 1 ? 1 : minsRaw;
                durationOut = mins + " min";
            } else {
                // A plain positive integer such as "90" becomes "90 min". "00:00" or text that is
                // not a number is shown as written.
                Integer mins = StringsKt.toIntOrNull(cleanedDurations);
                durationOut = (mins != null && mins > 0) ? mins + " min" : cleanedDurations;
            }
            parts.add(durationOut);
        }

        String age = StringsKt.isBlank(details.age) ? null : details.age;
        if (age != null) parts.add(age);

        String genre = StringsKt.isBlank(details.genre) ? null : details.genre;
        if (genre != null) parts.add(genre);

        // Uses the details rating when it formats to something non-blank, otherwise the entry's
        // own rating.
        String ratingFormatted = PlaylistUtilsKt.formatRating(details.rating);
        if (StringsKt.isBlank(ratingFormatted)) {
            ratingFormatted = PlaylistUtilsKt.formatRating(itemEntry.rating);
        }
        if (!StringsKt.isBlank(ratingFormatted)) {
            parts.add("\u2605 " + ratingFormatted + "/10 (Provider)");
        }

        // Part order is year, season count, duration, age, genre, rating; only non-blank parts are
        // present.
        List safeParts = CollectionsKt.build(parts);
        LinearLayout metaLayout = createLayout(false);
        metaLayout.setTag("detail-meta");

        LinearLayout rowMeta = createLayout(true);
        rowMeta.setGravity(16);
        metaLayout.addView(rowMeta);

        if (!safeParts.isEmpty()) {
            // For example, "2019  ·  2 Seasons  ·  TV-14  ·  ★ 7.5/10 (Provider)".
            String joined = CollectionsKt.joinToString(safeParts, "  \u00b7  ", "", "", -1, "...", null);
            TextView subtitleText = createTextView(joined, 13.0f);
            subtitleText.setTag("detail-subtitle");
            subtitleText.setTextColor(Color.rgb(232, 232, 236));

            CharSequence textCs = subtitleText.getText();
            SpannableString sp = new SpannableString(textCs);
            // The rating is always the last part, so colouring from the first star to the end
            // covers just the rating text.
            int idx = StringsKt.indexOf(sp, "\u2605", NONE, false);
            if (idx >= 0) {
                int yellow = Color.rgb(255, 205, 90);
                sp.setSpan(new ForegroundColorSpan(yellow), idx, sp.length(), 33);
            }
            subtitleText.setText(sp);
            rowMeta.addView(subtitleText);
        }

        // The trailer chip appears only when the parsed trailer source differs from the
        // SearchPlaceholder result.
        boolean hasTrailer = !YoutubeLinkParser.parseVideoSource(details.trailer).equals(SearchPlaceholder.INSTANCE);
        if (hasTrailer) {
            TextView trailerView = new TextView(getContext());
            trailerView.setText("Trailer");
            trailerView.setTextSize(11.5f);
            trailerView.setTextColor(-1);
            trailerView.setTypeface(null, 1);
            trailerView.setGravity(16);
            trailerView.setIncludeFontPadding(false);
            trailerView.setTag("detail-trailer");
            trailerView.setContentDescription("Watch trailer");
            trailerView.setFocusable(true);
            trailerView.setClickable(true);
            trailerView.setFocusableInTouchMode(true);

            Drawable playIcon = trailerView.getContext().getDrawable(R.drawable.ic_nav_watch);
            if (playIcon != null) {
                // mutate gives this view its own drawable state. setCompoundDrawables draws with
                // the bounds as set, so the 13dp bounds are required.
                playIcon = playIcon.mutate();
                playIcon.setBounds(NONE, NONE, dp(13), dp(13));
            }
            trailerView.setCompoundDrawables(playIcon, null, null, null);
            trailerView.setCompoundDrawablePadding(dp(5));
            trailerView.setPadding(dp(9), dp(3), dp(10), dp(3));
            trailerView.setBackground(makeOutlineBackground(this, false));
            trailerView.setOnFocusChangeListener(new FocusTagListener(this, trailerView, 0));
            trailerView.setOnClickListener(new ClickListener(this, details, 11));

            LinearLayout.LayoutParams trailerParams = new LinearLayout.LayoutParams(-2, -2);
            trailerParams.setMarginStart(dp(10));
            rowMeta.addView(trailerView, trailerParams);
        }

        // Cleared first so updateEpisodeCount never writes into a view from a previous tree. It is
        // recreated only for a series that has episodes.
        this.seasonCountView = null;
        if (itemEntry.series && this.episodes != null) {
            TextView countText = createTextView("", 12.0f);
            countText.setTag("detail-season-count");
            countText.setTextColor(mutedTextColor);
            this.seasonCountView = countText;
            metaLayout.addView(countText);
        }

        LinearLayout.LayoutParams metaParams = new LinearLayout.LayoutParams(-1, -2);
        metaParams.topMargin = dp(3);
        content.addView(metaLayout, metaParams);

        VodActionLayout actionLayout = new VodActionLayout(getContext());
        actionLayout.setTag("detail-actions");

        LinearLayout.LayoutParams actLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        actLayoutParams.topMargin = dp(12);
        actLayoutParams.bottomMargin = dp(4);
        content.addView(actionLayout, actLayoutParams);

        // The play button's own action is a DismissAction of kind 1. It is the default focus
        // target at the end of render.
        Button playActionBtn = createActionButton(getPlayLabel(), true, new DismissAction(this, 1));
        playActionBtn.setTag("detail-play");
        playActionBtn.setTypeface(null, 1);
        playActionBtn.setMinWidth(NONE);
        playActionBtn.setMinimumWidth(NONE);
        this.playButton = playActionBtn;
        actionLayout.addView(playActionBtn, new WeightedLayoutParams(1.38f, 2));
        actionLayout.setReservedWeight(1.0f);

        CallbackTask callback = this.myListToggle;
        // The My List button exists only when a toggle callback was supplied. updateMyListButton
        // then needs myList to be non-null and to return a Boolean.
        if (callback != null) {
            Button listBtn = createActionButton("", false, new StartupValueProvider(4));
            listBtn.setBackground(makeFocusBorderBackground());
            listBtn.setOnFocusChangeListener(new FocusHighlightListener(this, listBtn, 12));
            listBtn.setTag("detail-my-list");
            updateMyListButton(this, listBtn);
            listBtn.setOnClickListener(new ClickHandler2(callback, this, listBtn, 5));
            actionLayout.addView(listBtn, new WeightedLayoutParams(1.0f, 2));
        }

        GuideCallback downCallback = this.downloader;
        // The download button is built only when a download callback was supplied; its click runs
        // a DeferredAction of kind 15.
        if (downCallback != null) {
            DeferredAction downloadAction = new DeferredAction(this, downCallback, 15);
            ImageButton downloadBtn = new ImageButton(getContext());
            downloadBtn.setImageResource(R.drawable.ic_nav_download);
            downloadBtn.setScaleType(ImageView.ScaleType.CENTER);
            downloadBtn.setFocusableInTouchMode(true);
            downloadBtn.setContentDescription("Download for offline playback");
            downloadBtn.setBackground(makeFocusBorderBackground());
            downloadBtn.setPadding(NONE, NONE, NONE, NONE);
            downloadBtn.setOnClickListener(new ClickListener(8, downloadAction));
            downloadBtn.setOnFocusChangeListener(new FocusHighlightListener(this, downloadBtn, 13));
            downloadBtn.setTag("detail-download");
            actionLayout.addView(downloadBtn, new WeightedLayoutParams(0.0f, 1));
        }

        // A blank plot stays empty during loading and reads "No description available." once real
        // details have arrived.
        String plotText = StringsKt.isBlank(details.plot) ? (loading ? "" : "No description available.") : details.plot;
        TextView plotTextView = createTextView(plotText, 15.0f);
        plotTextView.setLineSpacing(0.0f, 1.12f);
        plotTextView.setTag("detail-plot");

        LinearLayout.LayoutParams plotParams = new LinearLayout.LayoutParams(-1, -2);
        plotParams.topMargin = dp(8);
        plotParams.bottomMargin = dp(6);
        content.addView(plotTextView, plotParams);

        // Each row is skipped when its value is blank.
        addDetailRow(content, this, "detail-cast", "Cast", details.cast);
        addDetailRow(content, this, "detail-director", "Director", details.director);

        // Season tabs, episode row, page scroller and heading are reset so populateEpisodes and
        // updateEpisodeCount cannot touch views of the discarded tree.
        this.seasonEntries.clear();
        this.episodeRow = null;
        this.pageScroll = null;
        this.episodeHeading = null;

        if (itemEntry.series) {
            LinearLayout episodeLayout = createLayout(false);
            episodeLayout.setTag("detail-episodes");

            LinearLayout.LayoutParams epParams = new LinearLayout.LayoutParams(-1, -2);
            epParams.bottomMargin = dp(10);
            content.addView(episodeLayout, epParams);

            List episodesContext = this.episodes;
            if (episodesContext == null) {
                // The hint appears only outside the loading pass and only when the list is
                // pending, so the first render leaves it blank.
                String messageText = (this.episodesPending && !loading)
                        ? "Episode list is not available here. Use \u201cEpisodes\u201d to open the episode list."
                        : "";
                TextView emptyMsg = createTextView(messageText, 14.0f);
                emptyMsg.setTextColor(mutedTextColor);
                episodeLayout.addView(emptyMsg);
            } else {
                LinearLayout seasonRowLayout = createLayout(true);
                seasonRowLayout.setTag("detail-seasons");
                ArrayList<String> seasonGroups = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(episodesContext, 10));
                for (Object ep : episodesContext) {
                    seasonGroups.add(((ChannelEntry) ep).group);
                }
                // distinct keeps first appearance order, so tabs follow the order in which each
                // group first occurs in the episode list.
                List uniqueSeasons = CollectionsKt.distinct(seasonGroups);

                for (Object seasonName : uniqueSeasons) {
                    String season = (String) seasonName;
                    // Each tab runs a DeferredAction of kind 16 bound to its season name and
                    // restyles itself on focus change. It starts unfocused.
                    Button seasonBtn = createActionButton(season, false, new DeferredAction(this, season, 16));
                    seasonBtn.setOnFocusChangeListener(new FocusHighlightListener(this, season, 11));
                    styleSeasonButton(seasonBtn, season, false);
                    seasonEntries.add(new Pair(season, seasonBtn));

                    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(-2, dp(42));
                    btnParams.setMarginEnd(dp(12));
                    seasonRowLayout.addView(seasonBtn, btnParams);
                }

                HorizontalScrollView seasonScroll = new HorizontalScrollView(getContext());
                seasonScroll.setHorizontalScrollBarEnabled(false);
                seasonScroll.addView(seasonRowLayout);
                LinearLayout.LayoutParams seasonScrollParams = new LinearLayout.LayoutParams(-1, -2);
                seasonScrollParams.bottomMargin = dp(10);
                episodeLayout.addView(seasonScroll, seasonScrollParams);

                LinearLayout pageControlLayout = createLayout(true);
                pageControlLayout.setGravity(16);
                TextView headingTv = createTextView("", 19.0f);
                headingTv.setTypeface(null, 1);
                headingTv.setTag("detail-episode-heading");
                this.episodeHeading = headingTv;
                pageControlLayout.addView(headingTv, new LinearLayout.LayoutParams(0, -2, 1.0f));

                HorizontalScrollView hScrollEpisodes = new HorizontalScrollView(getContext());
                hScrollEpisodes.setHorizontalScrollBarEnabled(false);
                this.pageScroll = hScrollEpisodes;

                // Two paging arrows: "‹" with direction −1 and "›" with +1. Each is tagged
                // "detail-page-<dir>" and drives the episode scroller.
                Pair[] pageInfo = new Pair[]{new Pair("\u2039", -1), new Pair("\u203a", 1)};
                for (Object pageObj : ArraysKt.asList(pageInfo)) {
                    Pair p = (Pair) pageObj;
                    final String labelText = (String) p.getFirst();
                    final int dir = ((Number) p.getSecond()).intValue();

                    TextView navBtn = new TextView(getContext());
                    navBtn.setText(labelText);
                    navBtn.setTextSize(30.0f);
                    navBtn.setTextColor(-1);
                    navBtn.setGravity(17);
                    // The arrows are click-only and never take focus, so focus restore by tag
                    // never lands on them.
                    navBtn.setFocusable(false);
                    navBtn.setClickable(true);
                    navBtn.setTag("detail-page-" + dir);
                    navBtn.setOnClickListener(new PageClickListener(dir, 1, hScrollEpisodes));

                    pageControlLayout.addView(navBtn, new LinearLayout.LayoutParams(dp(44), dp(40)));
                }

                episodeLayout.addView(pageControlLayout);
                LinearLayout episodeRowView = createLayout(true);
                episodeRowView.setTag("detail-episode-row");
                episodeRowView.setPadding(dp(2), dp(4), dp(2), dp(4));
                this.episodeRow = episodeRowView;
                hScrollEpisodes.addView(episodeRowView);
                episodeLayout.addView(hScrollEpisodes);
                // Fills the new row at once, because episodeRow now points at it.
                populateEpisodes();
            }
        }

        LinearLayout relatedRow = createLayout(false);
        content.addView(relatedRow, new LinearLayout.LayoutParams(-1, -2));
        // Built after the episode section, so it sits below it. Its container is stored even when
        // it ends up empty.
        populateRelated(relatedRow);
        this.relatedContainer = relatedRow;
        // Runs after the episode section exists, so the count and heading views are filled in.
        updateEpisodeCount();

        if (loading) {
            PlaybackLoadingView animator = new PlaybackLoadingView(getContext(), new ValueMapper(26));
            // Added last so it draws above everything else in the root.
            dialogRoot.addView(animator, new FrameLayout.LayoutParams(-2, -2, 17));
        }

        setContentView(dialogRoot);
        int pLeft = dialogRoot.getPaddingLeft();
        int pTop = dialogRoot.getPaddingTop();
        int pRight = dialogRoot.getPaddingRight();
        int pBottom = dialogRoot.getPaddingBottom();
        // The listener is given the root's padding as it was before any insets were applied.
        View.OnApplyWindowInsetsListener listener = new PaddingInsetsListener(pLeft, pTop, pRight, pBottom);
        dialogRoot.setOnApplyWindowInsetsListener(listener);
        dialogRoot.requestApplyInsets();

        View focusTarget = null;
        if (currentTag != null) {
            // Only tags with the "detail-" prefix are looked up, and the found view must be
            // focusable and visible. Otherwise the new play button takes focus.
            String validTag = StringsKt.startsWith(currentTag, "detail-", false) ? currentTag : null;
            if (validTag != null) {
                View findView = dialogRoot.findViewWithTag(validTag);
                if (findView != null && findView.isFocusable() && findView.getVisibility() == 0) {
                    focusTarget = findView;
                }
            }
        }
        if (focusTarget == null) {
            focusTarget = playButton;
        }
        if (focusTarget != null) {
            focusTarget.requestFocus();
        }
    }

    /**
     * Picks the episode to resume, or null when there is no episode list. If the stored last
     * episode id is not found, it returns the first episode.
     */
    public final ChannelEntry findResumeEpisode() {
        List eps = this.episodes;
        if (eps != null) {
            List activeEpisodes = eps.isEmpty() ? null : eps;
            if (activeEpisodes != null) {
                String lastEpKey = "last_episode_" + itemKey;
                String lastId = prefs.getString(lastEpKey, null);

                int lastIndex = -1;
                for (int i = 0; i < activeEpisodes.size(); i++) {
                    if (Intrinsics.areEqual(((ChannelEntry) activeEpisodes.get(i)).id, lastId)) {
                        lastIndex = i;
                        break;
                    }
                }

                if (lastIndex < 0) {
                    return (ChannelEntry) CollectionsKt.first(activeEpisodes);
                }

                ChannelEntry lastEpisode = (ChannelEntry) activeEpisodes.get(lastIndex);
                // The last episode is kept if it is not marked watched, or if it still has a saved
                // position.
                if (!isWatched(lastEpisode) || getSavedPosition(lastEpisode) != 0L) {
                    return lastEpisode;
                }

                int nextIndex = lastIndex + 1;
                // A watched episode with no saved position moves on to the next one. With episodes
                // [a, b, c] and last = b watched, c is returned, and if the last one is c itself,
                // c is returned.
                return nextIndex < activeEpisodes.size() ? (ChannelEntry) activeEpisodes.get(nextIndex) : lastEpisode;
            }
        }
        return null;
    }

    /** The episode the play button targets (DeferredAction kind 15). */
    public final ChannelEntry selectedEpisode() {
        return findResumeEpisode();
    }

    /** Restyles a season tab button (DeferredAction kind 16). */
    public final void styleTabButton(Button button, String season, boolean focused) {
        styleSeasonButton(button, season, focused);
    }

    /** Rebuilds the episode row for the selected season (DeferredAction kind 16). */
    public final void refreshList() {
        populateEpisodes();
    }

    /**
     * Builds the play button label in upper case. A title with a saved position shows "▶
     * CONTINUE", otherwise "▶  PLAY". A series with a target episode appends that episode's code
     * after CONTINUE or PLAY.
     */
    public final String getPlayLabel() {
        String rawText;
        if (!this.item.series) {
            rawText = prefs.getLong("position_" + itemKey, 0L) > 0L
                    ? "\u25b6  Continue" : "\u25b6  Play";
        } else {
            List localEpisodes = this.episodes;
            ChannelEntry targetEpisode = findResumeEpisode();
            if (targetEpisode == null || localEpisodes == null) {
                // With no target episode, the label is "Episodes" when episodes are pending or no
                // episode handler exists, and "Play" only when neither is true.
                rawText = episodesPending ? "\u25b6  Episodes" : (episodeSource == null ? "\u25b6  Episodes" : "\u25b6  Play");
            } else {
                StringBuilder built = new StringBuilder();
                String prefix = (getSavedPosition(targetEpisode) > 0L) ? "\u25b6  Continue " : "\u25b6  Play ";
                built.append(prefix);
                built.append(PlaylistUtilsKt.episodeCode(targetEpisode, localEpisodes));
                rawText = built.toString();
            }
        }
        Locale rootLocale = Locale.ROOT;
        // Locale.ROOT keeps case conversion independent of the device language.
        return rawText.toUpperCase(rootLocale);
    }

    /**
     * Refills the container with up to 12 related entries. A filter bound to this dialog drops
     * entries first, and then duplicates under a derived key are removed. Nothing is added when
     * relatedSource is null or no entry is left.
     */
    public final void populateRelated(LinearLayout activeContainer) {
        activeContainer.removeAllViews();
        if (relatedSource != null) {
            Sequence seq = CollectionsKt.asSequence(relatedItems);
            SwitchFunction mapExclusionPredicate = new SwitchFunction(7, this);
            Sequence eliminateDups = SequencesKt.filter(seq, mapExclusionPredicate);
            ValueMapper extType = new ValueMapper(25);
            Sequence chunkSeq = SequencesKt.distinctBy(eliminateDups, extType);

            // take stops the lazy sequence after 12 items, so the filter and key function run only
            // as far as needed.
            Sequence limitSeq = SequencesKt.take(chunkSeq, 12);
            List finalRelated = SequencesKt.toList(limitSeq);
            if (!finalRelated.isEmpty()) {
                // The tag is set only when items exist; an empty container keeps no tag.
                activeContainer.setTag("detail-related");

                TextView relatedTitle = createTextView("More Like This", 20.0f);
                relatedTitle.setTypeface(null, 1);
                LinearLayout.LayoutParams rltParams = new LinearLayout.LayoutParams(-1, -2);
                rltParams.topMargin = dp(8);
                activeContainer.addView(relatedTitle, rltParams);

                TextView relatedSub = createTextView("From your library", 12.0f);
                relatedSub.setTextColor(mutedTextColor);
                activeContainer.addView(relatedSub);

                LinearLayout itemsInRow = createLayout(true);
                itemsInRow.setTag("detail-related-row");
                itemsInRow.setPadding(dp(2), dp(4), dp(2), dp(4));

                HorizontalScrollView relatedScroll = new HorizontalScrollView(getContext());
                relatedScroll.setHorizontalScrollBarEnabled(false);
                relatedScroll.addView(itemsInRow);
                activeContainer.addView(relatedScroll);

                // Read after render has already incremented loadGeneration, so it equals the
                // generation given to that render's hero and poster loads.
                long refGen = loadGeneration;

                for (Object entryObj : finalRelated) {
                    ChannelEntry entry = (ChannelEntry) entryObj;

                    LinearLayout card = createLayout(false);
                    // The String tag with the "detail-" prefix lets render return focus to the
                    // same card after a rebuild.
                    card.setTag("detail-related-" + entry.id);
                    card.setFocusable(true);
                    card.setClickable(true);
                    card.setContentDescription(entry.name);
                    card.setPadding(dp(3), dp(3), dp(3), dp(3));
                    card.setBackground(makeRoundedBackground(panelColor, 6));
                    card.setOnClickListener(new RowClickListener(this, entry, 0));
                    card.setOnFocusChangeListener(new FocusHighlightListener(card, this, 10));

                    ImageView thumb = new ImageView(getContext());
                    thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    thumb.setClipToOutline(true);
                    thumb.setBackground(makeRoundedBackground(panelColor, 4));
                    card.addView(thumb, new LinearLayout.LayoutParams(-1, dp(120)));

                    BitmapSetter thumbSetter = new BitmapSetter(thumb, 1);
                    imageLoader.loadDefaultSize(entry.artwork, new RefreshEntryHandler(this, refGen, thumbSetter, 1));

                    TextView entryName = createTextView(entry.name, 12.0f);
                    entryName.setMaxLines(2);
                    entryName.setMinLines(2);
                    entryName.setEllipsize(TextUtils.TruncateAt.END);
                    card.addView(entryName);

                    LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(dp(96), -2);
                    cardParams.setMarginEnd(dp(8));
                    itemsInRow.addView(card, cardParams);
                }
            }
        }
    }

    /**
     * Rebuilds the cards for the selected season in the current episode row and keeps focus on the
     * same episode when possible. It does nothing when no row exists or there is no episode list.
     */
    public final void populateEpisodes() {
        LinearLayout rowToFill = this.episodeRow;
        if (rowToFill == null || this.episodes == null) return;

        View focus = rowToFill.findFocus();
        Object rawTag = null;
        if (focus != null) {
            // Find the row child that holds the current focus.
            ValueMapper transform = new ValueMapper(24);
            Sequence bounds = SequencesKt.<View>generateSequence(new KindedAction(7, focus), transform);
            Iterator loopIt = bounds.iterator();
            View secondary = null;
            while (loopIt.hasNext()) {
                View find = (View) loopIt.next();
                if (find.getParent() == rowToFill) {
                    secondary = find;
                    break;
                }
            }
            View axisMapped = secondary;
            if (axisMapped != null) {
                rawTag = axisMapped.getTag();
            }
        }
        // Episode cards are tagged with their entry, so the id of the focused card survives
        // removeAllViews and is matched again below.
        String focusId = rawTag instanceof ChannelEntry ? ((ChannelEntry) rawTag).id : null;
        rowToFill.removeAllViews();
        // Refreshes the count and heading for the current season before cards are rebuilt.
        updateEpisodeCount();

        // Keeps episodes whose group equals selectedSeason, in list order.
        ArrayList<Object> filteredEp = new ArrayList<>();
        for (Object epObj : episodes) {
            if (Intrinsics.areEqual(((ChannelEntry) epObj).group, selectedSeason)) {
                filteredEp.add(epObj);
            }
        }

        // The threshold here is 900dp, wider than render's 600dp, so a 700dp screen has a wide
        // title but narrow cards.
        boolean wide = getContext().getResources().getConfiguration().screenWidthDp >= 900;
        int cardWidth = dp(wide ? 190 : 168);

        for (Object epObj : filteredEp) {
            ChannelEntry entry = (ChannelEntry) epObj;
            long savedProgress = getSavedPosition(entry);

            EpisodeMeta defaultMeta = (EpisodeMeta) episodeMeta.get(entry.id);
            if (defaultMeta == null) {
                defaultMeta = new EpisodeMeta("", "", EmptyList.INSTANCE);
            }

            LinearLayout card = createLayout(false);
            card.setTag(entry);
            card.setFocusable(true);
            card.setClickable(true);
            card.setContentDescription(PlaylistUtilsKt.episodeCode(entry, episodes) + " " + entry.name);
            card.setOnClickListener(new RowClickListener(this, entry, 1));
            card.setPadding(dp(3), dp(3), dp(3), dp(3));

            FrameLayout thumbFrame = new FrameLayout(getContext());
            thumbFrame.setBackground(makeRoundedBackground(Color.rgb(24, 25, 31), 8));

            ImageView thumbView = new ImageView(getContext());
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbView.setClipToOutline(true);
            thumbView.setBackground(makeRoundedBackground(Color.rgb(24, 25, 31), 8));
            thumbFrame.addView(thumbView, new FrameLayout.LayoutParams(-1, -1));

            // Artwork fallback order: episode artwork, then the details backdrop, then the entry
            // artwork.
            String artUrl = StringsKt.isBlank(entry.artwork)
                    ? (StringsKt.isBlank(detailsInfo.backdrop) ? item.artwork : detailsInfo.backdrop)
                    : entry.artwork;
            imageLoader.loadDefaultSize(artUrl, new BitmapSetter(thumbView, 2));

            String durationStr = defaultMeta.duration;
            if (!StringsKt.isBlank(durationStr)) {
                TextView durationBadge = new TextView(getContext());
                durationBadge.setText(durationStr);
                durationBadge.setTextSize(11.0f);
                durationBadge.setTextColor(-1);
                durationBadge.setPadding(dp(6), dp(2), dp(6), dp(2));
                durationBadge.setBackground(makeRoundedBackground(Color.argb(200, 0, 0, 0), 6));
                durationBadge.setTag("detail-episode-duration");
                FrameLayout.LayoutParams durParams = new FrameLayout.LayoutParams(-2, -2, 8388693);
                durParams.setMargins(0, 0, dp(6), dp(6));
                thumbFrame.addView(durationBadge, durParams);
            }

            // A saved position greater than zero adds an accent bar along the bottom of the
            // thumbnail.
            if (savedProgress > 0L) {
                View resumeBar = new View(getContext());
                resumeBar.setBackgroundColor(accentColor);
                FrameLayout.LayoutParams resumeParams = new FrameLayout.LayoutParams(-1, dp(4));
                resumeParams.gravity = 80;
                thumbFrame.addView(resumeBar, resumeParams);
            }

            // 16:9 thumbnail. At density 2, a 168dp card is 336px wide and 336 × 9 / 16 = 189px
            // tall.
            LinearLayout.LayoutParams thumbLlParams = new LinearLayout.LayoutParams(-1, (cardWidth * 9) / 16);
            card.addView(thumbFrame, thumbLlParams);

            card.setOnFocusChangeListener(new FocusHighlightListener(thumbFrame, this, 14));

            int episodeIdx = PlaylistUtilsKt.episodeNumberInGroup(entry, episodes);
            String epCode = episodeIdx + ". " + entry.name;
            TextView displayTitle = createTextView(epCode, 14.0f);
            displayTitle.setMaxLines(1);
            displayTitle.setEllipsize(TextUtils.TruncateAt.END);
            displayTitle.setTypeface(null, 1);
            displayTitle.setPadding(dp(4), dp(6), dp(4), 0);
            displayTitle.setTag("detail-episode-title");
            card.addView(displayTitle);

            // Resume wins over watched: an episode with a saved position shows "Resume" even if it
            // is also marked watched.
            String progressStatus = "";
            if (savedProgress > 0L) {
                progressStatus = "Resume";
            } else if (isWatched(entry)) {
                progressStatus = "\u2713 Watched";
            }

            Iterable dateIter = ArraysKt.asList(new String[]{defaultMeta.date, progressStatus});
            ArrayList<Object> filteredInfo = new ArrayList<>();
            for (Object d : dateIter) {
                if (!StringsKt.isBlank((String) d)) {
                    filteredInfo.add(d);
                }
            }

            // The date and status are joined, skipping blanks, for example "2020-01-05  ·  ✓
            // Watched". If both are blank, the episode code is shown instead.
            String subText = CollectionsKt.joinToString(filteredInfo, "  \u00b7  ", "", "", -1, "...", null);
            if (StringsKt.isBlank(subText)) {
                subText = PlaylistUtilsKt.episodeCode(entry, episodes);
            }
            TextView infoLabel = createTextView(subText, 12.0f);
            // The subtitle is tinted light red only for episodes with saved progress.
            infoLabel.setTextColor(savedProgress > 0L ? Color.rgb(255, 130, 130) : mutedTextColor);
            infoLabel.setMaxLines(1);
            infoLabel.setPadding(dp(4), 0, dp(4), 0);
            card.addView(infoLabel);

            LinearLayout.LayoutParams cardFinalParams = new LinearLayout.LayoutParams(cardWidth, -2);
            cardFinalParams.setMarginEnd(dp(10));
            rowToFill.addView(card, cardFinalParams);

            // Focus returns to the card whose id matched the previously focused one.
            if (Intrinsics.areEqual(entry.id, focusId)) {
                card.requestFocus();
            }
        }

        // With no matching episodes, the row shows a message in place of cards.
        if (filteredEp.isEmpty()) {
            TextView emptyEp = createTextView("No episodes in this season.", 14.0f);
            emptyEp.setTextColor(mutedTextColor);
            rowToFill.addView(emptyEp);
        }
    }

    /**
     * Every size passed in is scaled by 0.85, so 14 becomes 11.9sp. Text is white with dp(3) of
     * vertical padding.
     */
    public final TextView createTextView(String text, float textSize) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(textSize * 0.85f);
        tv.setTextColor(-1);
        tv.setPadding(NONE, dp(3), NONE, dp(3));
        return tv;
    }

    public final LinearLayout createLayout(boolean horizontal) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(horizontal ? 0 : 1);
        return layout;
    }

    /**
     * Single-line button with no minimum width. A primary button is filled with the accent colour,
     * others with the panel colour. Clicks run the callback through an ActionClickListener3 of
     * kind 20.
     */
    public final Button createActionButton(String text, boolean primary, Function0 callback) {
        Button btn = new Button(getContext());
        btn.setText(text);
        btn.setSingleLine(true);
        btn.setFocusableInTouchMode(true);
        btn.setAllCaps(false);
        btn.setTextSize(14.0f);
        btn.setTextColor(-1);
        btn.setMinWidth(NONE);
        btn.setMinimumWidth(NONE);

        int bgCol = primary ? accentColor : panelColor;
        btn.setBackground(makeRoundedBackground(bgCol, 10));
        btn.setPadding(dp(20), NONE, dp(20), NONE);
        btn.setOnClickListener(new ActionClickListener3(20, callback));
        btn.setOnFocusChangeListener(new FocusStyleListener(this, btn, primary, 5));
        return btn;
    }

    public static final GradientDrawable makeOutlineBackground(VodDetailsDialog dialog, boolean selected) {
        // A 99dp radius makes a pill. Unselected it is filled with colour zero and given a
        // translucent stroke; selected it is filled with selectedSeasonColor and given a white
        // stroke.
        GradientDrawable shape = dialog.makeRoundedBackground(selected ? dialog.selectedSeasonColor : NONE, 99);
        int strokeThick = dialog.dp(1);
        // The stroke is at least 1px even when dp(1) truncates to zero. Selected adds dp(1): at
        // density 2, 2px becomes 4px.
        if (strokeThick < 1) strokeThick = 1;
        strokeThick += (selected ? dialog.dp(1) : NONE);

        int color = selected ? -1 : Color.argb(150, 255, 255, 255);
        shape.setStroke(strokeThick, color);
        return shape;
    }

    public final GradientDrawable makeRoundedBackground(int color, int radiusDp) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(dp(radiusDp));
        return shape;
    }

    public final GradientDrawable makeFocusBorderBackground() {
        GradientDrawable bg = makeRoundedBackground(0, 10);
        bg.setStroke(dp(2), Color.argb(180, 255, 255, 255));
        return bg;
    }

    /**
     * Background for the top back button. The focused state uses a thicker border, dp(2) against
     * dp(1), and different fill and stroke colours.
     */
    public static final GradientDrawable makeNavButtonBackground(VodDetailsDialog dialog, boolean focused) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(focused ? -11924204 : -1206643688);
        shape.setCornerRadius(dialog.dp(8));
        int borderWidth = dialog.dp(focused ? 2 : 1);
        int strokeColor = focused ? -45736 : 788529151;
        shape.setStroke(borderWidth, strokeColor);
        return shape;
    }

    /**
     * Converts dp to pixels and truncates toward zero: at density 1.5, dp(1) is 1, and at density
     * 0.75 it is 0.
     */
    public final int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Counts the episodes in selectedSeason and writes the count into the season-count line and
     * the episode heading when those views exist. It does nothing when there is no episode list.
     */
    public final void updateEpisodeCount() {
        List eps = this.episodes;
        if (eps != null) {
            int epCount = 0;
            if (!eps.isEmpty()) {
                for (Object ep : eps) {
                    if (Intrinsics.areEqual(((ChannelEntry) ep).group, selectedSeason)) {
                        epCount++;
                        // A count that wraps past Integer.MAX_VALUE becomes negative, and this
                        // check throws in that case.
                        if (epCount < 0) {
                            CollectionsKt.throwCountOverflow();
                            throw null;
                        }
                    }
                }
            }

            String seasonStr = this.selectedSeason;
            Integer seasonNumber = null;
            if (seasonStr != null) {
                // Uses the first run of digits in the season name: "Season 2" gives 2, while
                // "Specials" gives no number.
                Matcher seasonMatcher = Pattern.compile("\\d+").matcher(seasonStr);
                if (seasonMatcher.find(0)) {
                    seasonNumber = StringsKt.toIntOrNull(seasonMatcher.group());
                }
            }

            if (this.seasonCountView != null) {
                // For example, "·  12 episodes (S2)". Without a season number the "(S…)" suffix is
                // left out.
                Object snum = seasonNumber != null ? " (S" + seasonNumber + ')' : "";
                TextView seasonCountView = this.seasonCountView;
                if (seasonCountView != null) {
                    seasonCountView.setText("\u00b7  " + epCount + " episodes" + snum);
                }
            }

            if (this.episodeHeading != null) {
                String ssStr = this.selectedSeason;
                if (ssStr == null) ssStr = "";
                // Trimming removes the leading space when there is no season: null gives "Episodes
                // (12)", and "Season 2" gives "Season 2 Episodes (12)".
                String trimmedValue = StringsKt.trim((CharSequence) (ssStr + " Episodes (" + epCount + ')')).toString();
                TextView episodeHeading = this.episodeHeading;
                if (episodeHeading != null) {
                    episodeHeading.setText(trimmedValue);
                }
            }
        }
    }

    /**
     * Adds a muted "Label: value" line of at most two lines with the given tag, or nothing when
     * the value is blank.
     */
    public static final void addDetailRow(LinearLayout layout, VodDetailsDialog dialog, String tagObj, String labelObj, String valueObj) {
        if (StringsKt.isBlank(valueObj)) return;

        String combinedText = labelObj + ": " + valueObj;
        TextView detailTv = dialog.createTextView(combinedText, 14.0f);
        detailTv.setTag(tagObj);
        detailTv.setTextColor(dialog.mutedTextColor);
        detailTv.setMaxLines(2);
        detailTv.setEllipsize(TextUtils.TruncateAt.END);
        layout.addView(detailTv, new LinearLayout.LayoutParams(-1, -2));
    }

    /**
     * Selected state follows selectedSeason whatever the focus. Colour: focused tabs use
     * selectedSeasonColor with a white dp(2) stroke, unfocused ones the accent colour when
     * selected or the panel colour otherwise.
     */
    public final void styleSeasonButton(Button button, String season, boolean focused) {
        button.setSelected(Intrinsics.areEqual(season, this.selectedSeason));
        GradientDrawable shape;

        int color;
        if (focused) {
            color = this.selectedSeasonColor;
        } else {
            color = Intrinsics.areEqual(season, this.selectedSeason) ? this.accentColor : this.panelColor;
        }

        shape = makeRoundedBackground(color, 10);
        if (focused) {
            shape.setStroke(dp(2), -1);
        }

        button.setBackground(shape);
    }

    /**
     * Text, selected state and content description all come from the current result of myList.
     * Call it again after a toggle so the button matches.
     */
    public static final void updateMyListButton(VodDetailsDialog dialog, Button button) {
        boolean inList = (Boolean) dialog.myList.invoke();
        button.setText(inList ? "\u2713 MYLIST" : "+ MYLIST");
        button.setSelected(inList);
        button.setContentDescription(inList ? "Remove from My List" : "Add to My List");
    }

    public final long getSavedPosition(ChannelEntry episodeToEval) {
        // Same scope as the movie key: with itemKey "vod/42" and this entry's id "42", this reads
        // "position_vod/42", which getPlayLabel also reads. A missing key reads as 0.
        String key = "position_" + progressScope + '/' + episodeToEval.id;
        return prefs.getLong(key, 0L);
    }

    public final boolean isWatched(ChannelEntry episodeToEval) {
        // A missing key reads as false, so episodes without a stored flag count as unwatched.
        String key = "watched_" + progressScope + '/' + episodeToEval.id;
        return prefs.getBoolean(key, false);
    }
}
