/*
 * Shows a full-screen sheet over the player where the user picks a subtitle track, an online
 * subtitle language and release, an audio track and the subtitle style. The constructor builds a
 * fixed frame: a header, a scrolling list, and a column holding the audio rows and style controls.
 * The three populate methods refill their containers from the player, the settings and the fields
 * subtitles, errorMessage, languageCode and statusText whenever these change. show() takes results
 * from a time-limited cache and queues an online job on a single-thread executor, and
 * startDownload queues its download the same way. Each queued job receives a value of loadToken,
 * which dismiss() and every new load increment, and dismiss() also stops the executor.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import app.lordalix.MainActivity;
import app.subtitles.BackCompat;
import app.subtitles.SubtitleSourceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class SubtitleSheetDialog extends Dialog {
    /**
     * Counter shared by show(), startDownload() and dismiss(); each increment makes every token
     * captured by an earlier job differ from the current value.
     */
    public int loadToken;
    /**
     * Set by dismiss(); volatile, so a write here is visible to code reading it on the executor
     * thread without locking.
     */
    public volatile boolean dismissed;
    /**
     * Online results: null while none have arrived (the list shows "Searching online…"), empty
     * when nothing was found, otherwise grouped by language in populateSubtitles.
     */
    public List<SubtitleResult> subtitles;
    /**
     * While non-null, populateSubtitles leaves out the whole online section; show() sets it when
     * no API key is present and clears it before using the cache.
     */
    public String errorMessage;
    /**
     * Selects the list mode: null shows tracks and language groups, a code shows only the releases
     * whose language equals it ignoring case.
     */
    public String languageCode;
    /**
     * Optional line drawn at the top of the list; startDownload sets it before queuing its work.
     */
    public String statusText;
    public final MainActivity activity;
    public final SubtitleSourceHelper player;
    public final ViewFactory theme;
    public final PlaybackSettings settings;
    public final ChannelRepository apiKeyProvider;
    public final Handler mainHandler;
    /**
     * One worker thread, so searches and downloads run one at a time in the order they were
     * queued; dismiss() shuts it down for good.
     */
    public final ExecutorService executor;
    /**
     * Device language after normalizing, used to order the online language groups and to mark the
     * matching group with a "Main" badge.
     */
    public final String mainLanguage;
    public final TextView titleView;
    public final LinearLayout contentList;
    public final ScrollView scrollView;
    public final LinearLayout styleContainer;
    public final LinearLayout audioContainer;
    public final TextView previewView;
    public final int mutedColor;
    public final int accentColor;
    public final int textColor;

    public SubtitleSheetDialog(MainActivity activity, SubtitleSourceHelper player, boolean focusAudioTracks) {
        super(activity, android.R.style.Theme_Material_NoActionBar);
        this.activity = activity;
        this.player = player;
        theme = new ViewFactory(activity);
        settings = new PlaybackSettings(activity);
        apiKeyProvider = new ChannelRepository(activity, 3);
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
        // A blank device language falls back to "en" before it is normalized.
        String language = Locale.getDefault().getLanguage();
        mainLanguage = LanguageCodes.normalizeLanguage(StringsKt.isBlank(language) ? "en" : language);
        titleView = theme.createTextView("Subtitles", 14.0f, -1, true);
        contentList = new LinearLayout(activity);
        scrollView = new ScrollView(activity);
        styleContainer = new LinearLayout(activity);
        audioContainer = new LinearLayout(activity);
        previewView = new TextView(activity);
        mutedColor = Color.rgb(154, 154, 166);
        accentColor = Color.rgb(200, 180, 255);
        textColor = Color.rgb(233, 233, 238);
        requestWindowFeature(1);
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(1);
        sheet.setBackgroundColor(-133822968);
        sheet.setTag("subtitle-sheet");
        sheet.setPadding(theme.dpToPx(14), theme.dpToPx(4), theme.dpToPx(14), theme.dpToPx(8));

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(0);
        header.setGravity(16);
        TextView back = createSheetButton(this, "←", "sheet-back", new SubtitleSheetAction(this, 0));
        header.addView(back, new LinearLayout.LayoutParams(theme.dpToPx(28), theme.dpToPx(28)));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
        titleParams.setMarginStart(theme.dpToPx(8));
        header.addView(titleView, titleParams);
        // Title and optional year come from the player's search query; a null year adds nothing,
        // otherwise " (N)" follows the title.
        SubtitleQuery query = player.getSearchResults();
        Number year = player.getSearchResults().year;
        String yearText = year != null ? " (" + year.intValue() + ")" : "";
        TextView context = createLabel("· " + query.title + yearText, 11.0f, mutedColor);
        context.setPadding(theme.dpToPx(6), 0, 0, 0);
        // Zero width with weight 1 lets the context label take all the space between the title and
        // the close button, and createLabel ellipsizes it when it does not fit.
        header.addView(context, new LinearLayout.LayoutParams(0, -2, 1));
        TextView close = createSheetButton(this, "✕", "sheet-close", new SubtitleSheetAction(this, 3));
        header.addView(close, new LinearLayout.LayoutParams(theme.dpToPx(28), theme.dpToPx(28)));
        sheet.addView(header, new LinearLayout.LayoutParams(-1, theme.dpToPx(28)));

        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(0);
        contentList.setOrientation(1);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(contentList);
        // Weights 1.6 here and 1 for the side column split the body roughly 62% to 38% of its
        // width, before the column's start margin.
        body.addView(scrollView, new LinearLayout.LayoutParams(0, -1, 1.6f));

        LinearLayout leftSidebar = new LinearLayout(activity);
        leftSidebar.setOrientation(1);
        TextView audioLabel = createSectionLabel("Audio");
        audioLabel.setTag("audio-label");
        leftSidebar.addView(audioLabel);
        styleContainer.setOrientation(1);
        audioContainer.setOrientation(1);
        ScrollView audioScroller = new ScrollView(activity);
        audioScroller.setVerticalScrollBarEnabled(false);
        audioScroller.addView(audioContainer);
        // Zero height with weight 1 makes the audio list fill whatever height the style label,
        // controls and preview leave, scrolling when it holds more rows.
        leftSidebar.addView(audioScroller, new LinearLayout.LayoutParams(-1, 0, 1));
        TextView styleLabel = createSectionLabel("Subtitle style");
        styleLabel.setTag("style-label");
        leftSidebar.addView(styleLabel);
        leftSidebar.addView(styleContainer, new LinearLayout.LayoutParams(-1, -2));
        FrameLayout previewFrame = new FrameLayout(activity);
        GradientDrawable previewBg = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{Color.rgb(43, 42, 58), Color.rgb(27, 36, 48)});
        previewBg.setCornerRadius(theme.dpToPx(6));
        previewFrame.setBackground(previewBg);
        // applyPreviewStyle later sets this sample's color, size, weight and background from the
        // saved subtitle settings.
        previewView.setText("Preview: Where are we going?");
        previewView.setGravity(17);
        previewView.setShadowLayer(4.0f, 0.0f, 1.0f, -16777216);
        previewView.setTag("style-preview");
        previewFrame.addView(previewView, new FrameLayout.LayoutParams(-2, -2, 17));
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(-1, theme.dpToPx(25));
        previewParams.topMargin = theme.dpToPx(4);
        leftSidebar.addView(previewFrame, previewParams);
        LinearLayout.LayoutParams sidebarParams = new LinearLayout.LayoutParams(0, -1, 1);
        sidebarParams.setMarginStart(theme.dpToPx(12));
        body.addView(leftSidebar, sidebarParams);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(-1, 0, 1);
        bodyParams.topMargin = theme.dpToPx(2);
        sheet.addView(body, bodyParams);

        setContentView(sheet);
        // The padding is read once, right after setContentView and before any insets arrive, and
        // handed to the listener as its base values.
        int baseSheetLeftPadding = sheet.getPaddingLeft();
        int baseSheetTopPadding = sheet.getPaddingTop();
        int baseSheetRightPadding = sheet.getPaddingRight();
        int baseSheetBottomPadding = sheet.getPaddingBottom();
        sheet.setOnApplyWindowInsetsListener(new PaddingInsetsListener(baseSheetLeftPadding, baseSheetTopPadding,
                baseSheetRightPadding, baseSheetBottomPadding));
        // Asks for an insets dispatch now, so the listener runs for the first layout instead of
        // waiting for the next insets change.
        sheet.requestApplyInsets();
        setOnKeyListener(new KeyHandler(this, 2));
        SubtitleSheetAction backAction = new SubtitleSheetAction(this, 5);
        // From API 33 a back callback wrapping SheetAction selector 5 is registered on the
        // dispatcher; older levels only have the key listener set above.
        if (Build.VERSION.SDK_INT >= 33) {
            OnBackInvokedDispatcher dispatcher = getOnBackInvokedDispatcher();
            BackCompat.registerBackCallback(dispatcher, new BackCallback(backAction));
        }

        // The subtitle list is built first and takes focus; the audio rows must exist before the
        // focusAudioTracks lookup below can move focus to them.
        populateSubtitles();
        populateAudioTracks();
        populateStyleControls();
        if (focusAudioTracks) {
            // Prefers the row of the playing audio track, tagged "audio-selected", and falls back
            // to the first row, tagged "audio-0".
            View target = audioContainer.findViewWithTag("audio-selected");
            if (target == null) {
                target = audioContainer.findViewWithTag("audio-0");
            }
            if (target != null) {
                target.requestFocus();
            }
        }
    }

    /**
     * Header button that takes focus and has a tag for lookups; clicks call callback through
     * ActionClickListener and focus changes go to FocusHighlightListener.
     */
    public static final TextView createSheetButton(SubtitleSheetDialog sheetDialog, String label, String tag, Function0 callback) {
        TextView button = ViewFactory.makeText$default(sheetDialog.theme, label, 16.0f, 0, 12);
        button.setGravity(17);
        button.setFocusable(true);
        button.setClickable(true);
        button.setTag(tag);
        button.setOnClickListener(new ActionClickListener3(17, callback));
        button.setOnFocusChangeListener(new FocusBackgroundListener4(sheetDialog, 0));
        return button;
    }

    /**
     * Builds a selectable row on createOptionRow: optional icon, weighted title, optional main
     * badge, optional detail, and a tick when selected; selected rows draw these texts in fixed
     * light colors instead of color. Bits in defaults: 4 drops detail, 8 clears selected, 16 uses
     * textColor, 32 hides the icon, 64 drops mainBadge. For example 112 (16+32+64) keeps detail
     * and selected but uses textColor and shows neither icon nor badge, while 84 (4+16+64) keeps
     * the icon.
     */
    public static LinearLayout createTrackRow(SubtitleSheetDialog sheetDialog, String id, String title, String detail, boolean selected, int color, String mainBadge, Function0 callback, int defaults) {
        // Each set bit in defaults replaces the matching argument with its default value.
        if ((defaults & 4) != 0) {
            detail = null;
        }

        if ((defaults & 8) != 0) {
            selected = false;
        }

        if ((defaults & 16) != 0) {
            color = sheetDialog.textColor;
        }

        // Bit 32 has no argument to replace; it only turns the icon off.
        boolean showIcon = (defaults & 32) == 0;
        if ((defaults & 64) != 0) {
            mainBadge = null;
        }

        LinearLayout row = sheetDialog.createOptionRow(id, selected, callback);
        ViewFactory theme = sheetDialog.theme;
        if (showIcon) {
            ImageView icon = new ImageView(theme.activity);
            icon.setImageResource(2131034225);
            icon.setColorFilter(-1);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(theme.dpToPx(16), theme.dpToPx(16));
            iconParams.setMarginEnd(theme.dpToPx(7));
            row.addView(icon, iconParams);
        }

        row.addView(sheetDialog.createLabel(title, 11.5f, selected ? -1 : color), new LinearLayout.LayoutParams(0, -2, 1));
        if (mainBadge != null) {
            TextView mainLabel = sheetDialog.createLabel(mainBadge, 9.5f, selected ? -1 : sheetDialog.accentColor);
            // The row id plus "-main" lets the badge be found from the row's tag.
            mainLabel.setTag(id + "-main");
            mainLabel.setPadding(theme.dpToPx(6), 0, 0, 0);
            row.addView(mainLabel);
        }

        if (detail != null) {
            TextView rowDetail = sheetDialog.createLabel(detail, 9.5f, selected ? Color.rgb(255, 217, 220) : sheetDialog.mutedColor);
            rowDetail.setPadding(theme.dpToPx(6), 0, 0, 0);
            row.addView(rowDetail);
        }

        if (selected) {
            TextView tick = theme.createTextView("✓", 12.0f, -1, true);
            tick.setPadding(theme.dpToPx(6), 0, 0, 0);
            row.addView(tick);
        }

        return row;
    }

    /**
     * Appends a badge or label after the row's current children with a 6dp start gap.
     */
    public static final void addBadge(LinearLayout row, SubtitleSheetDialog sheetDialog, TextView badge) {
        LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(-2, -2);
        badgeParams.setMarginStart(sheetDialog.theme.dpToPx(6));
        row.addView(badge, badgeParams);
    }

    /**
     * Shared look for the style rows: horizontal, vertically centered, padded, with the same
     * rounded background that rowBackground gives an unselected, unfocused option row.
     */
    public static LinearLayout createControlRow(SubtitleSheetDialog sheetDialog) {
        LinearLayout row = new LinearLayout(sheetDialog.activity);
        row.setOrientation(0);
        row.setGravity(16);
        ViewFactory theme = sheetDialog.theme;
        row.setPadding(theme.dpToPx(8), theme.dpToPx(3), theme.dpToPx(8), theme.dpToPx(3));
        row.setBackground(ViewFactory.roundedBackground$default(theme, -15856112, 6, -14474456, 8));
        return row;
    }

    /**
     * Size step buttons; like the header buttons they take focus and fire callback on click, but
     * the click goes through ClickListener, which also receives the dialog.
     */
    public static final TextView createStepButton(SubtitleSheetDialog sheetDialog, String label, String tag, Function0 callback) {
        TextView button = ViewFactory.makeText$default(sheetDialog.theme, label, 13.0f, 0, 12);
        button.setGravity(17);
        button.setFocusable(true);
        button.setClickable(true);
        button.setTag(tag);
        button.setBackground(ViewFactory.roundedBackground$default(sheetDialog.theme, -11924204, 11, 0, 12));
        button.setOnFocusChangeListener(new FocusBackgroundListener4(sheetDialog, 2));
        button.setOnClickListener(new ClickListener(callback, sheetDialog, 7));
        return button;
    }

    /**
     * Adds a labelled switch as a weighted cell of container, so two calls split one control row
     * evenly. The row holds the tag and the focus, and the switch is made unfocusable so D-pad
     * focus stays on the row.
     */
    public static final void addSwitchRow(SubtitleSheetDialog sheetDialog, LinearLayout container, String label, boolean checked, String tag, Function1 callback) {
        // Created empty so the row's click listener can be built before the switch exists; the
        // switch is stored in it once created below.
        Ref.ObjectRef rowRef = new Ref.ObjectRef();
        LinearLayout row = new LinearLayout(sheetDialog.activity);
        row.setOrientation(0);
        row.setGravity(16);
        row.setFocusable(true);
        row.setClickable(true);
        row.setTag(tag);
        row.setPadding(sheetDialog.theme.dpToPx(2), 0, sheetDialog.theme.dpToPx(2), 0);
        row.setOnClickListener(new ClickListener(6, rowRef));
        row.setOnFocusChangeListener(new FocusBackgroundListener4(sheetDialog, 1));
        row.addView(sheetDialog.createLabel(label, 11.5f, sheetDialog.textColor), new LinearLayout.LayoutParams(0, -2, 1));
        Switch toggle = new Switch(sheetDialog.activity);
        toggle.setChecked(checked);
        toggle.setFocusable(false);
        toggle.setScaleX(0.72f);
        toggle.setScaleY(0.72f);
        // ColorStateList uses the first state set that matches, so the checked entry must come
        // before the empty set, which matches every state.
        int[][] states = new int[][]{{android.R.attr.state_checked}, new int[0]};
        toggle.setThumbTintList(new ColorStateList(states, new int[]{-1, Color.rgb(187, 187, 187)}));
        toggle.setTrackTintList(new ColorStateList(states, new int[]{-56269, Color.rgb(58, 58, 70)}));
        // Checked-state changes reach callback through SubtitleToggleListener, which also receives
        // the dialog.
        toggle.setOnCheckedChangeListener(new SubtitleToggleListener(callback, sheetDialog));
        rowRef.element = toggle;
        row.addView(toggle);
        // Zero width, weight 1 and full height give each switch cell an equal share of the control
        // row.
        container.addView(row, new LinearLayout.LayoutParams(0, -1, 1));
    }

    public final TextView createBadge(int textColor, String text) {
        TextView badge = theme.createTextView(text, 8.0f, textColor, true);
        badge.setLetterSpacing(0.06f);
        badge.setPadding(theme.dpToPx(4), theme.dpToPx(1), theme.dpToPx(4), theme.dpToPx(1));
        // The border is grey for the rgb(221,221,221) text used by the HI and AI badges, and green
        // for any other text color, such as the EXACT badge.
        int borderColor = textColor == Color.rgb(221, 221, 221) ? Color.rgb(85, 85, 95) : Color.rgb(78, 122, 78);
        badge.setBackground(ViewFactory.roundedBackground$default(theme, 0, 3, borderColor, 8));
        return badge;
    }

    /**
     * Base for every selectable row: focusable, clickable and tagged with id so focus can be found
     * again by tag after a rebuild. It starts from rowBackground(selected, false); focus changes
     * go to RowFocusListener with the selected flag, and clicks call event.
     */
    public final LinearLayout createOptionRow(String id, boolean selected, Function0 event) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(0);
        row.setGravity(16);
        row.setFocusable(true);
        row.setClickable(true);
        row.setTag(id);
        row.setPadding(theme.dpToPx(9), 0, theme.dpToPx(9), 0);
        row.setBackground(rowBackground(selected, false));
        row.setOnFocusChangeListener(new FocusStyleListener(row, this, selected, 4));
        row.setOnClickListener(new ActionClickListener3(16, event));
        return row;
    }

    /**
     * Increments loadToken and sets dismissed before stopping the executor, so a job that finishes
     * later sees a changed token and the flag; shutdownNow tries to interrupt the running job and
     * drops any queued ones.
     */
    @Override
    public final void dismiss() {
        ++loadToken;
        dismissed = true;
        executor.shutdownNow();
        super.dismiss();
    }

    /**
     * Reads the API key and takes a fresh token on the calling thread, then redraws the list so
     * the "Downloading …" status shows before the work is queued; baseStatus goes to
     * MainActivityTask together with the result.
     */
    public final void startDownload(SubtitleResult result, String baseStatus) {
        String apiKey = apiKeyProvider.getOsApiKey();
        int token = ++loadToken;
        statusText = "Downloading " + PlaylistUtilsKt.languageLabel(result.language) + "…";
        populateSubtitles();
        MainActivityTask runnable = new MainActivityTask(this, token, apiKey, result, baseStatus);
        executor.execute(runnable);
    }

    /**
     * Lays rows out two per line: chunked(rows, 2) turns five rows into three lines, the last
     * holding one row plus an empty spacer so that row keeps half the width instead of stretching;
     * each line gets 4dp below it.
     */
    public final void addRowsInPairs(ArrayList<View> rows, LinearLayout destination) {
        for (List<View> pair : CollectionsKt.chunked(rows, 2)) {
            ViewGroup.LayoutParams rowParams;
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(0);

            for (int i = 0; i < pair.size(); i++) {
                View cell = pair.get(i);
                rowParams = new LinearLayout.LayoutParams(0, theme.dpToPx(25), 1f);
                // Only the first cell gets an end margin, giving a 4dp gap between the two cells.
                if (i == 0) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rowParams;
                    lp.setMarginEnd(theme.dpToPx(4));
                }
                row.addView(cell, rowParams);
            }

            if (pair.size() == 1) {
                row.addView(new View(activity), new LinearLayout.LayoutParams(0, theme.dpToPx(25), 1));
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.bottomMargin = theme.dpToPx(4);
            destination.addView(row, params);
        }
    }

    /**
     * Rebuilds the audio list from MainActivity.getAudioTracks on the player's activity. The
     * focused view's tag is read before removeAllViews, because the removed rows lose focus. When
     * focus was on an audio row, it returns to the selected track's row or else to the row with
     * the same tag.
     */
    public final void populateAudioTracks() {
        Window window = getWindow();
        View currentFocus = window != null ? window.getCurrentFocus() : null;
        Object tag = currentFocus != null ? currentFocus.getTag() : null;
        String focusedTag = tag instanceof String ? (String) tag : null;
        audioContainer.removeAllViews();
        ArrayList<Track> tracks = MainActivity.getAudioTracks((MainActivity) player.primary);
        // With no tracks, only a hint is shown and focus is not restored.
        if (tracks.isEmpty()) {
            TextView empty = createLabel("No audio tracks to choose from.", 10.0f, mutedColor);
            empty.setPadding(theme.dpToPx(2), 0, 0, theme.dpToPx(3));
            audioContainer.addView(empty);
            return;
        }

        ArrayList<View> rows = new ArrayList<>(tracks.size());

        for (int trackIndex = 0; trackIndex < tracks.size(); trackIndex++) {
            Track track = tracks.get(trackIndex);
            // The playing track is tagged "audio-selected" instead of its index, so it can be
            // found without knowing its position; the index stays in the content description.
            String tag2 = !track.selected ? "audio-" + trackIndex : "audio-selected";
            String detail = track.detail;
            if (StringsKt.isBlank(detail)) {
                detail = null;
            }

            DismissAction2 callback = new DismissAction2(track, this, 0);
            // Defaults 112 keep detail and selected but use textColor with no icon and no main
            // badge, so the color argument 0 is ignored.
            View row = createTrackRow(this, tag2, track.label, detail, track.selected, 0, null, callback, 112);
            row.setContentDescription("audio-" + trackIndex);
            rows.add(row);
        }

        addRowsInPairs(rows, audioContainer);
        if (focusedTag != null && StringsKt.startsWith(focusedTag, "audio", false)) {
            View target = audioContainer.findViewWithTag("audio-selected");
            if (target == null) {
                target = audioContainer.findViewWithTag(focusedTag);
            }

            if (target != null) {
                target.requestFocus();
            }
        }
    }

    /**
     * Rebuilds the main list in the mode chosen by languageCode, then puts focus back. It reads
     * the player's tracks, subtitles, errorMessage and statusText. Rows get stable tags (row-off,
     * row-track-N, lang-CODE, rel-N, row-ai-lang) so focus can be found again after a rebuild.
     */
    public final void populateSubtitles() {
        Window window = getWindow();
        View currentFocus = window != null ? window.getCurrentFocus() : null;
        Object tag = currentFocus != null ? currentFocus.getTag() : null;
        String focusedTag = tag instanceof String ? (String) tag : null;
        contentList.removeAllViews();
        String lang = languageCode;
        if (statusText != null) {
            TextView status = createLabel(statusText, 10.0f, Color.rgb(255, 205, 90));
            status.setPadding(theme.dpToPx(2), 0, 0, theme.dpToPx(3));
            status.setTag("sheet-status");
            contentList.addView(status);
        }
        // Stays empty unless online results are grouped below.
        Iterable<Pair<String, List<SubtitleResult>>> groups = Collections.emptyList();
        if (lang == null) {
            titleView.setText("Subtitles");
            boolean subsOff = player.isSubtitleTrackOff();
            ArrayList<Track> tracks = player.getSubtitleTracks();
            contentList.addView(createSectionLabel("On this video"));
            ArrayList<View> rows = new ArrayList<>();
            // Defaults 84 drop detail and main badge and use textColor but keep the icon; the row
            // is selected when the player reports subtitles off.
            rows.add(createTrackRow(this, "row-off", "Off", null, subsOff, 0, null, new SubtitleSheetAction(this, 6), 84));

            for (int index = 0; index < tracks.size(); index++) {
                Track track = tracks.get(index);
                String tag2 = "row-track-" + index;
                String label = track.label;
                String detail = track.detail;
                if (StringsKt.isBlank(detail)) {
                    // A blank detail is replaced by where the track came from: "Added" for
                    // external tracks, "Built-in" otherwise.
                    detail = track.external ? "Added" : "Built-in";
                }

                // While subtitles are off no track row is drawn as selected, even if the player
                // still marks one.
                boolean isSelected = track.selected && !subsOff;
                rows.add(createTrackRow(this, tag2, label, detail, isSelected, 0, null, new DismissAction2(track, this, 1), 112));
            }

            addRowsInPairs(rows, contentList);
            // A 4dp spacer separates the rows for this video from the online section.
            contentList.addView(new View(activity), new LinearLayout.LayoutParams(-1, theme.dpToPx(4)));
            String selectedLanguage = null;

            // The language of the first selected external track decides which online language row
            // is drawn as selected.
            for (Track track : tracks) {
                if (track.selected && track.external) {
                    selectedLanguage = track.language;
                    break;
                }
            }

            ArrayList<View> onlineRows = new ArrayList<>();
            if (errorMessage == null) {
                if (subtitles == null) {
                    TextView searching = createLabel("Searching online…", 10.0f, mutedColor);
                    searching.setPadding(theme.dpToPx(2), 0, 0, theme.dpToPx(3));
                    contentList.addView(searching);
                } else if (subtitles.isEmpty()) {
                    TextView noResults = createLabel("No online subtitles found for “" + player.getSearchResults().title + "”.", 10.0f, mutedColor);
                    noResults.setPadding(theme.dpToPx(2), 0, 0, theme.dpToPx(3));
                    contentList.addView(noResults);
                } else {
                    List<SubtitleResult> source = subtitles;
                    if (source != null) {
                        // Group the results by lower-cased language code, keeping first-seen order.
                        LinkedHashMap<String, List<SubtitleResult>> byLanguage = new LinkedHashMap<>();
                        for (SubtitleResult result : source) {
                            // Lower-casing merges codes that differ only in case, so "EN" and "en"
                            // fall into one group keyed "en".
                            String key = result.language.toLowerCase(Locale.ROOT);
                            List<SubtitleResult> bucket = byLanguage.get(key);
                            if (bucket == null) {
                                bucket = new ArrayList<>();
                                byLanguage.put(key, bucket);
                            }
                            bucket.add(result);
                        }
                        Set<String> codes = byLanguage.keySet();
                        ValueMapper fallbackOrder = new ValueMapper(18);
                        List<String> codeList = CollectionsKt.toList(codes);
                        SortComparator mainFirst = new SortComparator(13, mainLanguage);
                        SortComparator mainFirstComparator = new SortComparator(14, mainFirst);
                        // The codes are sorted with a ChainedComparator built from
                        // MainLanguageOrder around mainLanguage and a FallbackComparator.
                        List<String> sortedCodes = CollectionsKt.sortedWith(codeList, new KeyedComparator(mainFirstComparator, fallbackOrder, 1));
                        ArrayList<Pair<String, List<SubtitleResult>>> sortedGroups = new ArrayList<>(sortedCodes.size());
                        for (String code : sortedCodes) {
                            // getValue cannot miss here, because every code came from byLanguage's
                            // own keys.
                            sortedGroups.add(new Pair<>(code, MapsKt.getValue(byLanguage, code)));
                        }
                        groups = sortedGroups;
                    }

                    for (Pair<String, List<SubtitleResult>> entry : groups) {
                        String code = entry.getFirst();
                        List<SubtitleResult> results = entry.getSecond();
                        String tag3 = "lang-" + code;
                        String label = PlaylistUtilsKt.languageLabel(code);
                        String count = String.valueOf(results.size());
                        // The comparison is exact, so the selected track's language must equal the
                        // lower-cased group key: "en" marks the "en" group, but "EN" would not.
                        boolean isselected = !subsOff && Objects.equals(selectedLanguage, code);
                        String mainBadge = LanguageCodes.matchesLanguage(code, mainLanguage) ? "Main" : null;
                        // Defaults 48 keep the result count as detail and keep mainBadge, but use
                        // textColor and hide the icon; the badge reads "Main" when matchesLanguage
                        // accepts the code against mainLanguage.
                        onlineRows.add(createTrackRow(this, tag3, label, count, isselected, 0, mainBadge, new DeferredAction(this, code, 12), 48));
                    }
                }
            }

            // With an error, a pending search or no results, onlineRows is empty and nothing is
            // added.
            addRowsInPairs(onlineRows, contentList);
        } else {
            titleView.setText(PlaylistUtilsKt.languageLabel(lang));
            // Release mode filters by the chosen code ignoring case, so results tagged "EN" appear
            // under "en".
            Iterable<SubtitleResult> allLanguageResults = subtitles != null ? subtitles : Collections.emptyList();
            ArrayList<SubtitleResult> downloads = new ArrayList<>();
            for (SubtitleResult result : allLanguageResults) {
                if (result.language.equalsIgnoreCase(lang)) {
                    downloads.add(result);
                }
            }
            contentList.addView(createSectionLabel(PlaylistUtilsKt.languageLabel(lang) + " · " + downloads.size() + " subtitles"));
            for (int index = 0; index < downloads.size(); index++) {
                SubtitleResult result = downloads.get(index);
                // Release rows are never drawn as selected; clicking one hands its result to
                // RowAction.
                LinearLayout row = createOptionRow("rel-" + index, false, new DeferredAction(this, result, 11));
                row.addView(createLabel(result.release, 11.5f, textColor), new LinearLayout.LayoutParams(0, -2, 1));
                if (result.hashMatch) {
                    addBadge(row, this, createBadge(Color.rgb(140, 220, 140), "✓ EXACT"));
                }

                if (result.hearingImpaired) {
                    addBadge(row, this, createBadge(Color.rgb(221, 221, 221), "HI"));
                }

                if (result.machineTranslated) {
                    addBadge(row, this, createBadge(Color.rgb(221, 221, 221), "AI"));
                }

                // The download count always comes last on the row, after any badges.
                addBadge(row, this, createLabel("⬇ " + result.downloads, 9.5f, mutedColor));
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, theme.dpToPx(25));
                rowParams.bottomMargin = theme.dpToPx(4);
                contentList.addView(row, rowParams);
            }

            String aiTitle = "✦ AI translate " + PlaylistUtilsKt.languageLabel(lang) + " to…";
            DeferredAction aiAction = new DeferredAction(this, downloads, 13);
            // Defaults 108 drop detail and main badge, clear selected and hide the icon, but keep
            // accentColor for the title; the action receives the whole filtered list, which may be
            // empty.
            LinearLayout aiRow = createTrackRow(this, "row-ai-lang", aiTitle, null, false, accentColor, null, aiAction, 108);
            contentList.addView(aiRow, new LinearLayout.LayoutParams(-1, theme.dpToPx(25)));
        }

        // Keep focus where it is when it sits in the audio or style panes.
        if (focusedTag != null && (audioContainer.findViewWithTag(focusedTag) != null || styleContainer.findViewWithTag(focusedTag) != null)) {
            return;
        }

        // Looks for the same tag in the rebuilt list, so a focused row that still exists keeps
        // focus.
        View target = focusedTag != null ? contentList.findViewWithTag(focusedTag) : null;
        String defaultTag;
        if (lang == null) {
            int externalIndex = -1;
            ArrayList<Track> tracks = player.getSubtitleTracks();

            // Takes the first selected entry from a fresh buildTrackList, which lines up with the
            // row-track-N tags built above in the same order.
            for (int i = 0; i < tracks.size(); ++i) {
                if (tracks.get(i).selected) {
                    externalIndex = i;
                    break;
                }
            }

            // For example, with track 2 selected and subtitles on, focus goes to "row-track-2";
            // with none selected or subtitles off it goes to "row-off".
            defaultTag = externalIndex >= 0 && !player.isSubtitleTrackOff() ? "row-track-" + externalIndex : "row-off";
        } else {
            defaultTag = "rel-0";
        }

        View focusTarget;
        if (target != null) {
            focusTarget = target;
        } else {
            focusTarget = contentList.findViewWithTag(defaultTag);
            if (focusTarget == null) {
                // In release mode with no matching results there is no "rel-0", so focus falls
                // back to the AI translate row, which is always added.
                focusTarget = contentList.findViewWithTag("row-ai-lang");
            }
        }

        focusTarget.requestFocus();
        // The list returns to the top only when focus did not go back to the same row, so a
        // rebuild keeps the user's place.
        if (target == null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Rebuilds the size row and the Bold/Background switch row from PlaybackSettings, then
     * restyles the preview. The step buttons act through SheetAction selectors 1 and 2, and the
     * switches through StyleToggleAction selectors 0 and 1.
     */
    public final void populateStyleControls() {
        styleContainer.removeAllViews();
        String sizeText = settings.getSubSize() + " sp";
        SubtitleSheetAction decreaseAction = new SubtitleSheetAction(this, 1);
        SubtitleSheetAction increaseAction = new SubtitleSheetAction(this, 2);
        LinearLayout sizeRow = createControlRow(this);
        sizeRow.addView(createLabel("Size", 11.5f, textColor), new LinearLayout.LayoutParams(0, -2, 1));
        TextView decrease = createStepButton(this, "−", "style-size-minus", decreaseAction);
        sizeRow.addView(decrease, new LinearLayout.LayoutParams(theme.dpToPx(22), theme.dpToPx(22)));
        TextView value = createLabel(sizeText, 11.0f, accentColor);
        value.setGravity(17);
        sizeRow.addView(value, new LinearLayout.LayoutParams(theme.dpToPx(46), -2));
        TextView increase = createStepButton(this, "+", "style-size-plus", increaseAction);
        sizeRow.addView(increase, new LinearLayout.LayoutParams(theme.dpToPx(22), theme.dpToPx(22)));
        LinearLayout.LayoutParams sizeParams = new LinearLayout.LayoutParams(-1, theme.dpToPx(30));
        sizeParams.bottomMargin = theme.dpToPx(4);
        styleContainer.addView(sizeRow, sizeParams);
        LinearLayout textRow = createControlRow(this);
        // Bold is read straight from the prefs key "sub_bold", the same key applyPreviewStyle
        // reads.
        addSwitchRow(this, textRow, "Bold", settings.prefs.getBoolean("sub_bold", false), "style-bold", new SubtitlePreferenceSetter(this, 0));
        addSwitchRow(this, textRow, "Background", settings.isSubBackgroundEnabled(), "style-background", new SubtitlePreferenceSetter(this, 1));
        styleContainer.addView(textRow, new LinearLayout.LayoutParams(-1, theme.dpToPx(30)));
        applyPreviewStyle();
    }

    /**
     * Three looks: selected rows keep their fill and get a thicker border in a different color
     * when focused, unselected focused rows get their own fill and border, and all others use the
     * rounded background shared with createControlRow.
     */
    public final GradientDrawable rowBackground(boolean selected, boolean focused) {
        if (selected) {
            return theme.roundedBackground(-1896418, 6, focused ? -1 : -45736, focused ? 2 : 1);
        }

        if (focused) {
            return theme.roundedBackground(-11924204, 6, -56269, 2);
        }

        return ViewFactory.roundedBackground$default(theme, -15856112, 6, -14474456, 8);
    }

    public final TextView createSectionLabel(String text) {
        TextView label = ViewFactory.makeText$default(theme, text, 9.0f, mutedColor, 8);
        label.setAllCaps(true);
        label.setLetterSpacing(0.08f);
        label.setPadding(theme.dpToPx(2), theme.dpToPx(3), 0, theme.dpToPx(3));
        return label;
    }

    /**
     * Every label is a single line that ends in an ellipsis when too long.
     */
    public final TextView createLabel(String text, float textSize, int color) {
        TextView label = ViewFactory.makeText$default(theme, text, textSize, color, 8);
        label.setMaxLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);
        return label;
    }

    public final void applyPreviewStyle() {
        List<Pair<String, Integer>> colorOptions = PlaybackSettings.CHANNEL_COLORS;
        int colorIndex = settings.prefs.getInt("sub_color", 0);
        // A stored color index outside CHANNEL_COLORS falls back to the first entry.
        if (colorIndex < 0 || colorIndex >= colorOptions.size()) {
            colorIndex = 0;
        }

        int rgb = colorOptions.get(colorIndex).getSecond();
        SharedPreferences prefs = settings.prefs;
        // Opacity is stored as a percentage and scaled to an alpha byte: 100 gives 255, 50 gives
        // 127 (127.5 truncated).
        int alpha = (int) ((float) prefs.getInt("sub_opacity", 100) * 255.0f / 100.0f);
        previewView.setTextColor(Color.argb(alpha, Color.red(rgb), Color.green(rgb), Color.blue(rgb)));
        // The preview is scaled and clamped to 9–13: size 16 gives 11.2, size 24 gives 16.8,
        // clamped to 13, and size 10 gives 7, raised to 9.
        previewView.setTextSize(RangesKt.coerceIn(settings.getSubSize() * 0.7f, 9.0f, 13.0f));
        // Style 1 is Typeface.BOLD and 0 is Typeface.NORMAL.
        int style = prefs.getBoolean("sub_bold", false) ? 1 : 0;
        previewView.setTypeface(null, style);
        List<Pair<String, Integer>> backgrounds = PlaybackSettings.BACKGROUND_COLORS;
        int backgroundColor = backgrounds.get(settings.getSubBackgroundColor()).getSecond();
        GradientDrawable background = null;
        if (settings.isSubBackgroundEnabled()) {
            // The background scales the same percentage to at most 150 instead of 255, so 100
            // gives 150 and 50 gives 75, keeping it fainter than the text.
            background = ViewFactory.roundedBackground$default(theme, Color.argb((int) ((float) prefs.getInt("sub_opacity", 100) * 150.0f / 100.0f), Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)), 3, 0, 12);
        }

        // A null background clears the preview's background when the background setting is off.
        previewView.setBackground(background);
        previewView.setPadding(theme.dpToPx(6), 0, theme.dpToPx(6), 0);
    }

    /**
     * Shows the dialog, makes its window fill the screen with a transparent background and hides
     * the system bars, then loads online results: cached ones at once, plus a job on the executor.
     */
    @Override
    public final void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // -1 is MATCH_PARENT for both width and height.
            window.setLayout(-1, -1);
        }

        Window window2 = getWindow();
        if (window2 != null) {
            window2.setBackgroundDrawableResource(android.R.color.transparent);
        }

        Window window3 = getWindow();
        if (window3 != null) {
            // From API 30 the bars are hidden through WindowInsetsController; older levels set
            // system UI flags on the decor view.
            if (Build.VERSION.SDK_INT >= 30) {
                window3.getDecorView();
                InsetsHelper.disableFitsSystemWindows(window3);
                WindowInsetsController insetsController = window3.getInsetsController();
                if (insetsController != null) {
                    InsetsHelper.setSwipeBarsBehavior(insetsController);
                    insetsController.hide(WindowInsets.Type.systemBars());
                }
            } else {
                window3.getDecorView().setSystemUiVisibility(5894);
            }
        }

        String apiKey = apiKeyProvider.getOsApiKey();
        // Without a key nothing is queued, and the error message removes the online section from
        // the list.
        if (StringsKt.isBlank(apiKey)) {
            errorMessage = "Online subtitles need an OpenSubtitles API key.";
            populateSubtitles();
            return;
        }

        // The token is taken before the cache lookup, so the queued job carries the value current
        // at this call.
        int token = ++loadToken;
        // The query copies the player's search results with the subtitle languages from a fresh
        // PlaybackSettings.
        SubtitleQuery query = SubtitleQuery.copy(player.getSearchResults(), null, null, null, null, new PlaybackSettings(activity).getPreferredSubtitleLanguages(), 255);

        List<SubtitleResult> cachedResults;
        // The cache is read while holding ResultCache.lock.
        synchronized (ResultCache.lock) {
            CachedResults cached = (CachedResults) ResultCache.cache.get(ResultCache.cacheKey(apiKey, query));
            if (cached != null) {
                // Cached results stay valid for up to 15 minutes.
                long age = SystemClock.elapsedRealtime() - cached.at;
                // A negative age counts as stale; an entry exactly 900000 ms old is still used,
                // one 900001 ms old is not.
                if (0L > age || age >= 900001L) {
                    cached = null;
                }
            }
            cachedResults = cached != null ? cached.results : null;
        }

        // Cached results fill the list right away; with no usable entry subtitles becomes null and
        // the list shows "Searching online…".
        subtitles = cachedResults;
        errorMessage = null;
        populateSubtitles();

        try {
            // The job is queued even when cached results were already shown.
            executor.execute(new DeferredAction4(this, token, apiKey, 3));
        } catch (Throwable e) {
            // A search that cannot be scheduled is ignored.
        }
    }
}
