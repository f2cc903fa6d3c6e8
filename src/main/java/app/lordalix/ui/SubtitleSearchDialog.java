/*
 * Builds a full-height dialog for finding subtitles on OpenSubtitles.com: a title row, a query
 * field with a Search button, buttons for languages, AI translation target, Account and Close, a
 * status line and a scrolling results list. The constructor reads the preferred languages and
 * saved translate target before building the views, since button labels depend on them. show sizes
 * and docks the window and then either starts a search or, without an API key, sends focus to
 * Account. Searches run on one background thread and are numbered by searchGeneration; dismiss
 * raises that number, sets cancelled and shuts the thread down.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.audio.ResultFormatter;
import app.lordalix.MainActivity;
import kotlin.jvm.functions.Function3;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SubtitleSearchDialog extends Dialog {
    public final ActionRunner mediaSelector;
    public final SubtitleQuery baseRequest;
    public final Function3 resultListener;
    public final String streamUrl;
    public final EditText queryField;
    public final ChannelRepository settings;
    /**
     * Bound to the main looper, so actions posted through postOnMain run on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor;
    public String lastQuery;
    /**
     * Raised by each startSearch and by dismiss, so the number held by an earlier search no longer
     * matches the current one.
     */
    public int searchGeneration;
    public boolean ready;
    /**
     * Volatile because dismiss sets it on the UI thread while the search runs on the executor
     * thread.
     */
    public volatile boolean cancelled;
    public final Button languagesButton;
    public final Button translateButton;
    public final LinearLayout resultsContainer;
    public final TextView statusView;
    public List<String> selectedLanguages;
    public String translateTo;
    public final float density;

    public SubtitleSearchDialog(MainActivity host, SubtitleQuery request, String streamUrl, Function3 onSelect, ActionRunner onResolveVideo) {
        super(host, android.R.style.Theme_Material_NoActionBar);
        Intrinsics.checkNotNullParameter(streamUrl, "streamUrl");
        this.baseRequest = request;
        this.streamUrl = streamUrl;
        this.resultListener = onSelect;
        this.mediaSelector = onResolveVideo;
        this.settings = new ChannelRepository((Context) host, 3);
        // A single thread means searches run one at a time, in the order they were started.
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
        Intrinsics.checkNotNullExpressionValue(newSingleThreadExecutor, "newSingleThreadExecutor(...)");
        this.executor = newSingleThreadExecutor;
        this.selectedLanguages = this.settings.getPreferredLanguages();
        SharedPreferences prefs = (SharedPreferences) this.settings.getSecondary();
        String string = prefs.getString("translate_to", "");
        if (string == null) {
            string = "";
        }
        String code;
        // An empty saved value means translation is off; a code that is not a key of languageNames
        // is dropped, so a stale saved code such as "xx" also ends as "".
        if (string.length() == 0) {
            code = "";
        } else if (!SubtitleTranslator.languageNames.containsKey(string)) {
            code = null;
        } else {
            code = string;
        }
        this.translateTo = code != null ? code : "";
        this.density = host.getResources().getDisplayMetrics().density;
        this.queryField = new EditText(host);
        this.statusView = new TextView(host);
        LinearLayout linearLayout = new LinearLayout(host);
        linearLayout.setOrientation(1);
        this.resultsContainer = linearLayout;
        // Feature 1 is FEATURE_NO_TITLE, which must be requested before setContentView below.
        requestWindowFeature(1);
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(1);
        root.setBackgroundColor(UiStyle.background);
        // toPx scales dp by density; at density 2.0 this is 48 px at the sides and 32 px at the
        // top and bottom.
        root.setPadding(toPx(24), toPx(16), toPx(24), toPx(16));
        root.setTag("subtitle-search");
        LinearLayout titleRow = new LinearLayout(host);
        titleRow.setOrientation(0);
        titleRow.setGravity(16);
        TextView title = new TextView(host);
        title.setText("Find subtitles");
        title.setTextSize(20.0f);
        title.setTypeface(null, 1);
        title.setTextColor(-1);
        titleRow.addView(title, new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView credit = new TextView(host);
        credit.setText("OpenSubtitles.com");
        credit.setTextSize(12.0f);
        credit.setTextColor(-3355444);
        titleRow.addView(credit);
        root.addView(titleRow);
        LinearLayout queryRow = new LinearLayout(host);
        queryRow.setOrientation(0);
        queryRow.setGravity(16);
        EditText editText = this.queryField;
        editText.setText(request.title);
        editText.setSingleLine(true);
        editText.setTextSize(15.0f);
        editText.setTextColor(-1);
        editText.setHintTextColor(-7829368);
        editText.setHint("Title");
        editText.setBackground(UiStyle.roundedDrawable((Context) host, UiStyle.surface, 0));
        editText.setPadding(toPx(12), 0, toPx(12), 0);
        // IME option 3 is IME_ACTION_SEARCH and input type 1 is plain text, so the keyboard's
        // action key reaches the editor listener as a search.
        editText.setImeOptions(3);
        editText.setInputType(1);
        editText.setTag("subtitle-query");
        editText.setOnEditorActionListener(new SearchEditorListener(1, this));
        queryRow.addView(editText, new LinearLayout.LayoutParams(0, toPx(44), 1.0f));
        // The only highlighted button, so it gets the accent background.
        Button search = makeButton("Search", true, new DialogAction2(this, 0));
        search.setTag("subtitle-search-button");
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(-2, toPx(44));
        searchParams.setMarginStart(toPx(10));
        queryRow.addView(search, searchParams);
        LinearLayout.LayoutParams queryRowParams = new LinearLayout.LayoutParams(-1, -2);
        queryRowParams.topMargin = toPx(12);
        root.addView(queryRow, queryRowParams);
        LinearLayout actionRow = new LinearLayout(host);
        actionRow.setOrientation(0);
        actionRow.setGravity(16);
        Button languages = makeButton(languagesLabel(), false, new DialogAction2(this, 2));
        languages.setTag("subtitle-languages");
        this.languagesButton = languages;
        actionRow.addView(languages, new LinearLayout.LayoutParams(-2, toPx(40)));
        Button translate = makeButton(translateLabel(), false, new DialogAction2(this, 3));
        translate.setTag("subtitle-translate");
        this.translateButton = translate;
        LinearLayout.LayoutParams translateParams = new LinearLayout.LayoutParams(-2, toPx(40));
        translateParams.setMarginStart(toPx(8));
        actionRow.addView(translate, translateParams);
        String seasonLabel;
        String sourceLabel = null;
        // The meta text shows season and episode such as "S2E5", or else the year, then "TMDB"
        // when either TMDB id is set, joined as "S2E5 · TMDB"; when both parts are absent the text
        // is empty and no view is added.
        if (request.hasSeasonAndEpisode()) {
            seasonLabel = "S" + request.season + "E" + request.episode;
        } else {
            Integer year = request.year;
            seasonLabel = year != null ? year.toString() : null;
        }
        if (!kotlin.text.StringsKt.isBlank(request.tmdbId) || !kotlin.text.StringsKt.isBlank(request.parentTmdbId)) {
            sourceLabel = "TMDB";
        }
        List metaParts = kotlin.collections.CollectionsKt.listOfNotNull(new String[]{seasonLabel, sourceLabel});
        String metaText = kotlin.collections.CollectionsKt.joinToString(metaParts, " \u00b7 ", "", "", -1, "...", null);
        if (metaText.length() > 0) {
            TextView meta = new TextView(host);
            meta.setText(metaText);
            meta.setTextColor(-3355444);
            meta.setTextSize(13.0f);
            meta.setPadding(toPx(14), 0, 0, 0);
            actionRow.addView(meta);
        }
        // This zero-width spacer with weight 1 takes the free space and pushes Account and Close
        // to the end of the row.
        actionRow.addView(new View(host), new LinearLayout.LayoutParams(0, 1, 1.0f));
        Button account = makeButton("Account", false, new DialogAction2(this, 4));
        account.setTag("subtitle-account");
        LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(-2, toPx(40));
        accountParams.setMarginEnd(toPx(8));
        actionRow.addView(account, accountParams);
        Button close = makeButton("Close", false, new DialogAction2(this, 5));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(-2, toPx(40));
        actionRow.addView(close, closeParams);
        LinearLayout.LayoutParams actionRowParams = new LinearLayout.LayoutParams(-1, -2);
        actionRowParams.topMargin = toPx(10);
        root.addView(actionRow, actionRowParams);
        TextView textView = this.statusView;
        textView.setTextSize(13.0f);
        textView.setTextColor(-3355444);
        textView.setPadding(0, toPx(10), 0, toPx(6));
        textView.setTag("subtitle-status");
        root.addView(textView);
        ScrollView scrollView = new ScrollView(host);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.addView(this.resultsContainer);
        // Height 0 with weight 1 gives the results all the height left after the rows above.
        root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        setContentView(root);
        // The padding is read after setContentView and handed to the insets listener as the base;
        // requestApplyInsets then asks for insets to be sent right away.
        int paddingLeft = root.getPaddingLeft();
        int paddingTop = root.getPaddingTop();
        int paddingRight = root.getPaddingRight();
        int paddingBottom = root.getPaddingBottom();
        root.setOnApplyWindowInsetsListener(new PaddingInsetsListener(paddingLeft, paddingTop, paddingRight, paddingBottom));
        root.requestApplyInsets();
    }

    /**
     * Compares two language codes, ignoring case, first in full and then by the part before the
     * first '-'. Example: "pt-BR" and "pt-PT" share "pt" and match, "EN" and "en" match in full,
     * and a code with no '-' is compared whole. Only an exact right of "ckb" is excluded from the
     * base match, so left "ckb-x" against right "ckb" is false, while "ckb" against "ckb" already
     * matched in full.
     */
    public static boolean sameLanguage(String left, String right) {
        Locale locale = Locale.ROOT;
        String lowerCase = left.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        String lowerCase2 = right.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
        if (Intrinsics.areEqual((Object) lowerCase, (Object) lowerCase2)) {
            return true;
        }
        String leftBase = kotlin.text.StringsKt.substringBefore(left, '-', left);
        String lowerCase3 = leftBase.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase3, "toLowerCase(...)");
        String rightBase = kotlin.text.StringsKt.substringBefore(right, '-', right);
        String lowerCase4 = rightBase.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase4, "toLowerCase(...)");
        // Same base language matches, except when Sorani (ckb) is the wanted code
        return Intrinsics.areEqual((Object) lowerCase3, (Object) lowerCase4) && !Intrinsics.areEqual((Object) right, (Object) "ckb");
    }

    /**
     * Builds a white-text rounded button; highlighted picks the accent fill, otherwise the surface
     * fill, and the same flag goes to the focus listener. The click runs onClick through an
     * ActionClickListener3.
     */
    public final Button makeButton(String label, boolean highlighted, Function0<Unit> onClick) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setAllCaps(false);
        button.setTextSize(14.0f);
        button.setTextColor(-1);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        int background = UiStyle.background;
        Context context = button.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        button.setBackground(UiStyle.roundedDrawable(context, highlighted ? UiStyle.accent : UiStyle.surface, 0));
        button.setPadding(toPx(16), 0, toPx(16), 0);
        button.setOnFocusChangeListener(new FocusBackgroundListener3(button, highlighted));
        button.setOnClickListener(new ActionClickListener3(15, onClick));
        return button;
    }

    /**
     * Converts dp to px by truncating, so 44 dp at density 1.5 gives 66 px and 3 dp gives 4 px,
     * not 5.
     */
    public final int toPx(int i) {
        return (int) (((float) i) * this.density);
    }

    /**
     * Joins the selected languages with ", " after each passes through ValueMapper(20); a limit of
     * -1 means all of them are shown.
     */
    public final String languagesLabel() {
        return ResultFormatter.concat("Languages: ", kotlin.collections.CollectionsKt.joinToString(this.selectedLanguages, ", ", "", "", -1, "...", new ValueMapper(20)));
    }

    /**
     * Posts the action to the main thread in a DeferredAction4 together with the generation number
     * of the search that asked for it.
     */
    public final void postOnMain(int generation, Function0<Unit> action) {
        this.mainHandler.post(new DeferredAction4(generation, this, action, 1));
    }

    @Override
    public final void dismiss() {
        // The generation and cancelled flag are set before shutdownNow interrupts the worker, so a
        // search still running already sees the dialog as closed.
        this.searchGeneration++;
        this.cancelled = true;
        this.executor.shutdownNow();
        super.dismiss();
    }

    /**
     * Starts one background search with the current query and languages. Without an API key it
     * only shows a status message and leaves searchGeneration unchanged. Otherwise it raises the
     * generation, clears the old results and hands the key, generation and query to the executor.
     */
    public final void startSearch() {
        Object outcome;
        String osApiKey = this.settings.getOsApiKey();
        if (kotlin.text.StringsKt.isBlank(osApiKey)) {
            this.statusView.setText("Add an OpenSubtitles API key under Account first.");
            return;
        }
        int i = this.searchGeneration + 1;
        this.searchGeneration = i;
        String typed = kotlin.text.StringsKt.trim(this.queryField.getText().toString()).toString();
        int length = typed.length();
        SubtitleQuery subtitleQuery = this.baseRequest;
        boolean edited = false;
        // The query counts as edited only when the trimmed text is non-empty and differs from the
        // base title; an empty field falls back to the base title.
        if (length > 0 && !Intrinsics.areEqual((Object) typed, (Object) subtitleQuery.title)) {
            edited = true;
        }
        if (typed.length() == 0) {
            typed = subtitleQuery.title;
        }
        // An edited query drops both TMDB ids, so a base title "Heat" edited to "Heat 1995"
        // searches by text alone, while the unchanged title keeps the ids.
        SubtitleQuery query = SubtitleQuery.copy(this.baseRequest, typed, edited ? "" : subtitleQuery.tmdbId, edited ? "" : subtitleQuery.parentTmdbId, null, this.selectedLanguages, 206);
        this.resultsContainer.removeAllViews();
        this.statusView.setText("Searching…");
        try {
            // After dismiss has called shutdownNow, execute throws RejectedExecutionException;
            // that failure is caught below and shown as a status message.
            this.executor.execute(new DispatchRunnable(this, osApiKey, i, query));
            outcome = Unit.INSTANCE;
        } catch (Throwable th) {
            outcome = new kotlin.Result.Failure(th);
        }
        if ((outcome instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) outcome).exception : null) != null) {
            this.statusView.setText("Search could not start.");
        }
    }

    /**
     * Builds the translate button label from languageNames: an empty or unknown code gives "Off",
     * and a known name is cut at " (", so "German (Deutsch)" becomes "German". The codes "ckb" and
     * "ku" get their fixed Kurdish labels instead.
     */
    public final String translateLabel() {
        String label;
        String name = (String) SubtitleTranslator.languageNames.get(this.translateTo);
        if (name == null) {
            name = "Off";
        } else {
            String shortName = kotlin.text.StringsKt.substringBefore(name, " (", name);
            if (Intrinsics.areEqual((Object) this.translateTo, (Object) "ckb")) {
                label = "Kurdish (Sorani)";
            } else if (Intrinsics.areEqual((Object) this.translateTo, (Object) "ku")) {
                label = "Kurdish (Kurmanji)";
            } else {
                label = shortName;
            }
            name = label;
        }
        return "AI translate: ".concat(name);
    }

    @Override
    public final void show() {
        // The window exists only after super.show, so sizing and gravity are set afterwards.
        super.show();
        boolean wide = true;
        // At 900 dp or wider, the dialog takes 62% of the screen width, so 1920 px gives 1190 px;
        // narrower screens use the full width (-1).
        if (getContext().getResources().getConfiguration().screenWidthDp < 900) {
            wide = false;
        }
        Window window = getWindow();
        if (window != null) {
            window.setLayout(wide ? (int) (((float) getContext().getResources().getDisplayMetrics().widthPixels) * 0.62f) : -1, -1);
        }
        Window window2 = getWindow();
        if (window2 != null) {
            // 8388613 is Gravity.END, which docks the dialog to the end edge.
            window2.setGravity(8388613);
        }
        // Without an API key, no search starts; the status explains what is needed and focus moves
        // to the Account button when it is found.
        if (kotlin.text.StringsKt.isBlank(this.settings.getOsApiKey())) {
            this.statusView.setText("An OpenSubtitles API key is needed. Open Account to add it (opensubtitles.com → API consumers).");
            Window window3 = getWindow();
            if (window3 != null) {
                View decorView = window3.getDecorView();
                if (decorView != null) {
                    View accountView = decorView.findViewWithTag("subtitle-account");
                    if (accountView != null) {
                        accountView.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        startSearch();
    }
}
