/*
 * Runs one of several MainActivity operations from a single two-argument callback, chosen by the
 * action code fixed at construction, so one class serves as the callback for opening details,
 * wiring focus on group rows, loading playlists, loading catalogue lists and building settings
 * pages. Each branch casts its two Object arguments to the types it expects, null-checks them
 * through Kotlin's Intrinsics, and then works on the shared activity's fields and helpers. Most
 * branches return Unit; the playlist and catalogue branches return the loaded data instead. The
 * settings branch fills the given content view with one page, reading current values from
 * preferences, the secure vault and the activity's own state.
 */
package app.lordalix.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MainActionHandler implements Function2 {
    /**
     * Selects the branch of invoke: 0 shows details, 1 registers a live-group row, 2 loads a
     * cached playlist, 3 loads a catalogue list and 4 builds a settings page. Any other value
     * opens the channel.
     */
    public final int action;
    /**
     * Every branch reads or changes this activity; apart from the action code the handler keeps no
     * state of its own.
     */
    public final MainActivity activity;

    public MainActionHandler(MainActivity activity, int c) {
        this.action = c;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object channel, Object p1) {
        Unit unit = Unit.INSTANCE;
        MainActivity activity = this.activity;
        switch (action) {
            case 0:
                ChannelEntry channelEntry = (ChannelEntry) channel;
                String entryKind = (String) p1;
                Set contentTypes = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter(channelEntry, "entry");
                Intrinsics.checkNotNullParameter(entryKind, "kind");
                // cancelSubtitleTask(false) runs before cachedParams is replaced and the details
                // are shown, so the cancel always comes first.
                activity.cancelSubtitleTask(false);
                // Replaces cachedParams with a one-entry map from this entry to its kind, dropping
                // whatever it held before.
                activity.cachedParams = MapsKt.mapOf(new Pair(channelEntry, entryKind));
                activity.showDetails(channelEntry);
                return unit;
            case 1:
                String group = (String) channel;
                Button button = (Button) p1;
                Set contentTypes2 = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter(group, "group");
                Intrinsics.checkNotNullParameter(button, "row");
                ArrayList groupRows = activity.rightButtons;
                // Removes the pairs that ButtonMatcher(button, 0) accepts before the new (group,
                // button) pair is appended at the end of rightButtons.
                CollectionsKt.removeAll(groupRows, new ButtonMatcher(button, 0));
                groupRows.add(new Pair(group, button));
                button.setTag("live-group");
                // Moving focus right from this row goes to the button of the first leftButtons
                // pair. With no left buttons the id is -1 (View.NO_ID), which leaves the target to
                // Android's default focus search.
                Pair pair = (Pair) CollectionsKt.firstOrNull(activity.leftButtons);
                View view = pair != null ? (Button) pair.getSecond() : null;
                button.setNextFocusRightId(view != null ? view.getId() : -1);
                return unit;
            case 2:
                String url = (String) channel;
                // The Boolean is unboxed before the URL check, so a null flag throws
                // NullPointerException before the URL is looked at.
                boolean z = ((Boolean) p1).booleanValue();
                Set contentTypes3 = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter(url, "url");
                // Returns whatever PlaylistUtil.loadCachedPlaylist produces for this URL and flag,
                // unchanged.
                return PlaylistUtil.loadCachedPlaylist(activity, url, z);
            case 3:
                CacheKey cacheKey = (CacheKey) channel;
                String kind = (String) p1;
                Set contentTypes4 = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter(cacheKey, "s");
                Intrinsics.checkNotNullParameter(kind, "k");
                String type = cacheKey.type;
                List finalList;
                // The source type and kind choose the path. Only xtream sources with a non-live
                // kind go through the catalogue repository with a count step; live kinds and all
                // other source types fetch streams directly.
                if (Intrinsics.areEqual(type, "xtream") && !kind.equals("live")) {
                    XtreamClient xtreamClient = activity.buildLiveStream(cacheKey, kind, false);
                    // One client supplies both the categories array and, wrapped in
                    // SubtitleResponseHandler with the kind and that array, the callback that
                    // countItems uses.
                    JSONArray categoriesArray = xtreamClient.fetchCategories(kind);
                    int count = activity.getCatalogRepository().countItems(cacheKey, kind, new SubtitleResponseHandler(xtreamClient, kind, categoriesArray, 1));
                    // Up to 20000 items are loaded at once; otherwise a lazily paged list is returned.
                    if (1 <= count && count < 20001) {
                        // Loads the whole list with the playback request built for this source and
                        // kind. A null result becomes Kotlin's EmptyList, so this branch never
                        // returns null.
                        finalList = activity.getCatalogRepository().loadItems(cacheKey, kind, activity.buildPlaybackRequest(cacheKey, kind));
                        if (finalList == null) {
                            finalList = EmptyList.INSTANCE;
                        }
                    } else {
                        // Reached for a count of 0 as well as for counts above 20000. For example,
                        // 0 builds a PagedChannelList with count 0 and 25000 builds one with count
                        // 25000, with CatalogItemQuery given the activity, source and kind.
                        finalList = new PagedChannelList(count, new CatalogItemQuery(activity, cacheKey, kind, 0));
                    }
                } else {
                    // On the direct path streams come from listStreams for the kind, with no count
                    // step and no size limit.
                    finalList = activity.buildLiveStream(cacheKey, kind, false).listStreams(kind);
                    // Only xtream and m3u results are written back to the repository, which for
                    // xtream means live lists, since non-live xtream took the branch above.
                    // Results of other types are returned without being stored.
                    if (ArraysKt.asList(new String[]{"xtream", "m3u"}).contains(type)) {
                        CatalogRepository.storeItems(activity.getCatalogRepository(), cacheKey, finalList, kind, 8);
                    }
                }
                return finalList;
            case 4:
                String key = (String) channel;
                SettingsContentView content = (SettingsContentView) p1;
                Set contentTypes5 = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter(key, "section");
                Intrinsics.checkNotNullParameter(content, "page");
                boolean ok = key.equals("PLAYLIST");
                MainActivity mainActivity = this.activity;
                // Building any page other than PLAYLIST drops the panel reference, so dataSource
                // is non-null only while PLAYLIST was the last page built.
                if (!ok) {
                    mainActivity.dataSource = null;
                }
                // Building any page other than CATEGORIES dismisses the category editor dialog,
                // but only if it is embedded; a dialog that is not embedded stays open.
                if (!key.equals("CATEGORIES")) {
                    CategoryEditorDialog dialog = mainActivity.bufferingDialog;
                    if (dialog != null) {
                        if (!dialog.isEmbedded()) {
                            dialog = null;
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
                // Section names are matched exactly and case-sensitively. An unknown name adds
                // nothing to the page, but dataSource has already been cleared and the dialog
                // check has already run.
                switch (key) {
                    case "PLAYBACK":
                        // settings and task are shared by several rows below, so those rows read
                        // and write through one PlaybackSettings instance.
                        PlaybackSettings settings = new PlaybackSettings(mainActivity);
                        PlayerTask task = new PlayerTask(mainActivity, content, 0);

                        // Rows go into the card most recently returned by addCard, and each
                        // addGroupHeader is followed by a new card. The order of calls is the
                        // order shown on the page.
                        content.addGroupHeader(LocalizedStrings.translate(mainActivity, "Audio"));

                        ChannelRepository audio = content.addCard();
                        // The row's value is the label for the stored VOD audio language; title
                        // and summary pass through LocalizedStrings.translate, as on every row
                        // here.
                        ChannelRepository.addNavigationRow(
                                audio,
                                2131034204,
                                LocalizedStrings.translate(mainActivity, "VOD audio"),
                                LocalizedStrings.translate(mainActivity, "Preferred audio language for films and series"),
                                PlaylistUtilsKt.languageLabel(settings.getVodAudio()),
                                new ActionTask(mainActivity, settings, task, 1), 16);

                        // prefs is reused for later switches on this page, so they read the same
                        // preferences the settings object wraps. This switch defaults to true when
                        // its key has never been stored.
                        SharedPreferences prefs = settings.prefs;
                        audio.addSwitchRow(
                                2131034204,
                                LocalizedStrings.translate(mainActivity, "Dolby"),
                                LocalizedStrings.translate(mainActivity, "Prefer Dolby audio tracks"),
                                prefs.getBoolean("prefer_dolby", true),
                                new SettingCallback(settings, task, 2)
                        );

                        content.addGroupHeader(LocalizedStrings.translate(mainActivity, "Tracks"));

                        ChannelRepository tracks = content.addCard();
                        // As in every addNavigationRow call on these pages, a row with a null
                        // value passes 24 as the last argument, while a row that shows a value
                        // passes 16.
                        ChannelRepository.addNavigationRow(
                                tracks,
                                2131034204,
                                LocalizedStrings.translate(mainActivity, "Audio tracks"),
                                LocalizedStrings.translate(mainActivity, "Language of the current video"),
                                null,
                                new ActionRunner(mainActivity, 4), 24);
                        ChannelRepository.addNavigationRow(
                                tracks,
                                2131034225,
                                LocalizedStrings.translate(mainActivity, "Subtitle tracks"),
                                LocalizedStrings.translate(mainActivity, "Subtitles of the current video"),
                                null,
                                new ActionRunner(mainActivity, 5), 24);
                        ChannelRepository.addNavigationRow(
                                tracks,
                                2131034225,
                                LocalizedStrings.translate(mainActivity, "External subtitles"),
                                LocalizedStrings.translate(mainActivity, "SRT, VTT, ASS from a URL or file"),
                                null,
                                new ActionRunner(mainActivity, 6), 24);
                        ChannelRepository.addNavigationRow(
                                tracks,
                                2131034217,
                                LocalizedStrings.translate(mainActivity, "OpenSubtitles account"),
                                LocalizedStrings.translate(mainActivity, "Search subtitles online"),
                                null,
                                new ActionRunner(mainActivity, 7), 24);

                        content.addGroupHeader(LocalizedStrings.translate(mainActivity, "Parental control"));

                        ChannelRepository parental = content.addCard();
                        // appSettings is checked on each read here. If it was never assigned,
                        // Kotlin's UninitializedPropertyAccessException is thrown, so this page
                        // cannot be built before appSettings is set.
                        PinManager pinSettings = mainActivity.appSettings;
                        if (pinSettings == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                            throw null;
                        }
                        // Both summary and value follow isPinConfigured: a configured PIN shows
                        // the change text and On, otherwise the set-up text and Off.
                        String pinSummary = LocalizedStrings.translate(mainActivity,
                                pinSettings.isPinConfigured() ? "Change the PIN (4–12 digits)" : "Set a PIN to lock categories");
                        PinManager pinStateSettings = mainActivity.appSettings;
                        if (pinStateSettings == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                            throw null;
                        }
                        ChannelRepository.addNavigationRow(
                                parental,
                                2131034213,
                                LocalizedStrings.translate(mainActivity, "Parental PIN"),
                                pinSummary,
                                LocalizedStrings.translate(mainActivity, pinStateSettings.isPinConfigured() ? "On" : "Off"),
                                new ActionRunner(mainActivity, 8), 16);

                        String lockedTitle = LocalizedStrings.translate(mainActivity, "Locked categories");
                        String lockedSummary = LocalizedStrings.translate(mainActivity, "Ask for the PIN before playing");
                        PinManager lockSettings = mainActivity.appSettings;
                        if (lockSettings == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                            throw null;
                        }
                        // The value is the number of locked categories for the current playlist
                        // followed by the translated word, so 3 categories give "3 locked". With
                        // no current source it shows "0 locked" and currentPlaylistId is never
                        // called.
                        ChannelRepository.addNavigationRow(
                                parental,
                                2131034213,
                                lockedTitle,
                                lockedSummary,
                                (mainActivity.currentSource == null ? 0 : lockSettings.getCategories(mainActivity.currentPlaylistId()).size()) + " " + LocalizedStrings.translate(mainActivity, "locked"),
                                new ActionRunner(mainActivity, 9), 16);

                        content.addGroupHeader(LocalizedStrings.translate(mainActivity, "Playback"));

                        ChannelRepository options = content.addCard();
                        ChannelRepository.addNavigationRow(
                                options,
                                2131034217,
                                LocalizedStrings.translate(mainActivity, "Stream format"),
                                LocalizedStrings.translate(mainActivity, "Format requested from the provider"),
                                null,
                                new ActionRunner(mainActivity, 10), 24);

                        // The hardware decoding switch defaults to on when its key is unset, and
                        // it gets a PlaybackSettingsListener that also holds the content view.
                        options.addSwitchRow(
                                2131034216,
                                LocalizedStrings.translate(mainActivity, "Hardware decoding"),
                                LocalizedStrings.translate(mainActivity, "Use device video decoders. Changes apply after restarting the app."),
                                prefs.getBoolean("hardware_decoding", true),
                                new PlaybackSettingsListener(settings, content, 0));

                        // The value label depends on the stored seconds: 0 shows the translated
                        // Automatic, 7 shows a fixed untranslated Medium label, and any other
                        // number shows plain seconds, so 12 gives "12 s". getNetworkBufferSeconds
                        // is called again for each test.
                        ChannelRepository.addNavigationRow(
                                options,
                                2131034217,
                                LocalizedStrings.translate(mainActivity, "Network buffer"),
                                LocalizedStrings.translate(mainActivity, "Applies after restarting the app. A larger buffer rides out longer connection drops."),
                                settings.getNetworkBufferSeconds() == 0 ? LocalizedStrings.translate(mainActivity, "Automatic")
                                        : settings.getNetworkBufferSeconds() == 7 ? "Medium · 7 s"
                                        : settings.getNetworkBufferSeconds() + " s",
                                new SettingsRowAction(mainActivity, settings, content, 1), 16);

                        ChannelRepository.addNavigationRow(
                                options,
                                2131034216,
                                LocalizedStrings.translate(mainActivity, "Playback player"),
                                LocalizedStrings.translate(mainActivity, "Internal, VLC or MX Player"),
                                MainActivity.playerLabel(mainActivity.selectedPlayer()),
                                new ActionRunner(mainActivity, 11), 16);

                        // Labels are built in the same order as PictureModePrefs.modes, so a
                        // mode's index in that list is also its segment index.
                        List modes = PictureModePrefs.modes;
                        String pictureTitle = LocalizedStrings.translate(mainActivity, "Picture size");
                        String pictureSummary = LocalizedStrings.translate(mainActivity, "How the video fills the screen");
                        ArrayList modeLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(modes, 10));
                        Iterator iterator = modes.iterator();
                        while (iterator.hasNext()) {
                            modeLabels.add(mainActivity.pictureModeLabel((String) iterator.next()));
                        }
                        // The current mode is held in the activity's apiKey field. A value not
                        // found in modes gives -1 from indexOf, and the row then highlights
                        // segment 0.
                        int modeIndex = modes.indexOf(mainActivity.apiKey);
                        options.addSegmentRow(
                                2131034218,
                                pictureTitle,
                                pictureSummary,
                                modeLabels,
                                modeIndex < 0 ? 0 : modeIndex,
                                new SettingCallback(mainActivity, modes, options));
                        // auto_next is read through a new PlaybackSettings rather than the prefs
                        // local, and it defaults to true.
                        options.addSwitchRow(
                                2131034222,
                                LocalizedStrings.translate(mainActivity, "Autoplay next episode"),
                                LocalizedStrings.translate(mainActivity, "Countdown at the end of an episode"),
                                new PlaybackSettings(mainActivity).prefs.getBoolean("auto_next", true),
                                new MainActivityCallback(mainActivity, 3));

                        content.addGroupHeader(LocalizedStrings.translate(mainActivity, "Data"));

                        ChannelRepository dataSection = content.addCard();
                        String loadingTitle = LocalizedStrings.translate(mainActivity, "Loading");
                        String loadingSummary = LocalizedStrings.translate(mainActivity, "Hybrid: categories first, cached metadata and missing lists on demand");
                        // The highlighted segment is the ordinal of contentStrategy(), so the
                        // enum's declaration order must stay On demand, Preload, Hybrid for the
                        // label to match the stored strategy.
                        List loadingOptions = ArraysKt.asList(new String[]{
                                LocalizedStrings.translate(mainActivity, "On demand"),
                                LocalizedStrings.translate(mainActivity, "Preload"),
                                LocalizedStrings.translate(mainActivity, "Hybrid")});
                        PinManager loadingSettings = mainActivity.appSettings;
                        if (loadingSettings == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                            throw null;
                        }
                        dataSection.addSegmentRow(
                                2131034206,
                                loadingTitle,
                                loadingSummary,
                                loadingOptions,
                                loadingSettings.contentStrategy().ordinal(),
                                new MainActivityCallback(mainActivity, 4));

                        // The two action rows differ only in their text and their ActionRunner
                        // code; what each one clears is decided by the runner, not here.
                        dataSection.addActionRow(
                                LocalizedStrings.translate(mainActivity, "Clear cache"),
                                LocalizedStrings.translate(mainActivity, "Lists, posters and TV guide. Playlists and PIN stay."),
                                LocalizedStrings.translate(mainActivity, "Clear"),
                                new ActionRunner(mainActivity, 12));
                        dataSection.addActionRow(
                                LocalizedStrings.translate(mainActivity, "Clear all data"),
                                LocalizedStrings.translate(mainActivity, "Removes playlists, PIN, caches and local settings on this device."),
                                LocalizedStrings.translate(mainActivity, "Wipe"),
                                new ActionRunner(mainActivity, 13));

                        // Unlike the other rows, this ActionRunner is given the card and the
                        // activity instead of an action code.
                        ChannelRepository.addNavigationRow(
                                dataSection,
                                2131034209,
                                LocalizedStrings.translate(mainActivity, "Privacy Policy"),
                                LocalizedStrings.translate(mainActivity, "Opens the privacy page in your browser"),
                                null,
                                new ActionRunner(dataSection, mainActivity),
                                24
                        );
                        ChannelRepository.addNavigationRow(
                                dataSection,
                                2131034209,
                                LocalizedStrings.translate(mainActivity, "About KURDSMART"),
                                LocalizedStrings.translate(mainActivity, "Empty media player disclaimer, licences, formats"),
                                null,
                                new ActionRunner(mainActivity, 15), 24
                        );
                        break;
                    case "PLAYLIST":
                        // A new panel is built each time this page is built. Its last argument is
                        // true only when no playlist source is selected yet.
                        mainActivity.dataSource = new PlaylistPanel(
                                mainActivity,
                                mainActivity.analyticsTracker,
                                mainActivity.currentSource != null ? false : true
                        );
                        PlaylistPanel dataSource = mainActivity.dataSource;
                        boolean wide = dataSource.isWide;
                        ViewGroup panelView = dataSource.rootView;
                        // A wide panel, or one in settings mode, fills the remaining height (-1 is
                        // MATCH_PARENT width, 0 height with weight 1); otherwise it wraps its
                        // content (-2). Both layouts keep a 6 dp bottom margin.
                        if (wide || dataSource.settingsMode) {
                            Intrinsics.checkNotNullParameter(panelView, "view");
                            LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                            fillParams.bottomMargin = content.dp(6.0f);
                            content.addView(panelView, fillParams);
                        } else {
                            Intrinsics.checkNotNullParameter(panelView, "view");
                            LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(-1, -2);
                            wrapParams.bottomMargin = content.dp(6.0f);
                            content.addView(panelView, wrapParams);
                        }

                        break;
                    case "MEDIA":
                        PlaybackSettings mediaSettings = new PlaybackSettings(mainActivity);
                        // refresh is passed to every subtitle task and listener below, so they all
                        // share one SettingsRowAction built with code 0.
                        SettingsRowAction refresh = new SettingsRowAction(mainActivity, mediaSettings, content, 0);
                        ChannelRepository section = content.addCard();

                        ChannelRepository.addNavigationRow(
                                section,
                                2131034210,
                                LocalizedStrings.translate(mainActivity, "Default subtitle language"),
                                LocalizedStrings.translate(mainActivity, "Built-in subtitles first"),
                                PlaylistUtilsKt.languageLabel(mediaSettings.getVodSubtitle()),
                                new SubtitleSettingsTask(1, refresh, mediaSettings, mainActivity), 16
                        );
                        String sizeTitle = "Subtitle size";
                        String sizeSummary = "Text subtitles";
                        ChannelRepository.addNavigationRow(
                                section,
                                2131034225,
                                LocalizedStrings.translate(mainActivity, sizeTitle),
                                LocalizedStrings.translate(mainActivity, sizeSummary),
                                mediaSettings.getSubSize() + " sp",
                                new SubtitleSettingsTask(2, refresh, mediaSettings, mainActivity), 16
                        );

                        // The options are "Off" followed by the names of BACKGROUND_COLORS in
                        // their stored order, so colour index i sits at position i + 1.
                        List offList = CollectionsKt.listOf("Off");
                        Iterable colors = PlaybackSettings.BACKGROUND_COLORS;
                        ArrayList colorNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(colors, 10));
                        for (Pair color : (Iterable<Pair>) colors) {
                            colorNames.add((String) color.getFirst());
                        }
                        ArrayList backgroundOptions = (ArrayList) CollectionsKt.plus(offList, colorNames);
                        // When the background is enabled the value is the option at colour index +
                        // 1, so colour 0 shows the first colour name; when disabled it shows Off.
                        // Both are translated.
                        ChannelRepository.addNavigationRow(
                                section,
                                2131034225,
                                LocalizedStrings.translate(mainActivity, "Subtitle background"),
                                LocalizedStrings.translate(mainActivity, "Background behind subtitle text"),
                                LocalizedStrings.translate(
                                        mainActivity,
                                        mediaSettings.isSubBackgroundEnabled() ? (String) backgroundOptions.get(mediaSettings.getSubBackgroundColor() + 1) : "Off"
                                ),
                                new BackgroundTask(mainActivity, backgroundOptions, mediaSettings, refresh, 1), 16
                        );
                        String delayTitle = "Subtitle delay";
                        String delaySummary = "Positive: later. Negative: earlier.";

                        // Milliseconds are divided by 1000 and shown with a forced sign and one
                        // decimal, so -1500 gives "-1.5 s" and 2000 gives "+2.0 s". Locale.ROOT
                        // keeps the decimal point a dot whatever the device language.
                        ChannelRepository.addNavigationRow(
                                section,
                                2131034225,
                                LocalizedStrings.translate(mainActivity, delayTitle),
                                LocalizedStrings.translate(mainActivity, delaySummary),
                                String.format(Locale.ROOT, "%+.1f s", Arrays.copyOf(new Object[]{Float.valueOf(mediaSettings.getSubtitleDelayMs() / 1000.0f)}, 1)),
                                new SubtitleSettingsTask(3, refresh, mediaSettings, mainActivity), 16
                        );
                        // Both subtitle switches default to on when their keys have never been
                        // stored.
                        SharedPreferences mediaPrefs = mediaSettings.prefs;
                        section.addSwitchRow(2131034225,
                                LocalizedStrings.translate(mainActivity, "Subtitles on by default"),
                                LocalizedStrings.translate(mainActivity, "Use preferred languages when available"),
                                mediaPrefs.getBoolean("subs_default_on", true),
                                new SettingsChangeListener(mediaSettings, refresh, 0));
                        section.addSwitchRow(2131034217,
                                LocalizedStrings.translate(mainActivity, "Automatic subtitle download"),
                                LocalizedStrings.translate(mainActivity, "OpenSubtitles first, then SubDL; built-in tracks take priority"),
                                mediaPrefs.getBoolean("subtitle_auto_download", true),
                                new SettingsChangeListener(mediaSettings, refresh, 1));

                        String subdlTitle = "SubDL API key";
                        String subdlDescription = "Stored securely on this device";
                        String apiKeyName = "subdl_api_key";

                        // The stored key is read only to choose between the Configured and Not
                        // configured labels; its text is not shown. A blank key counts as not
                        // configured, and an unassigned vault throws
                        // UninitializedPropertyAccessException.
                        ChannelRepository vault = mainActivity.vault;
                        if (vault == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vault");
                            throw null;
                        }
                        String currentApiKey = vault.getSecureString(apiKeyName);
                        ChannelRepository.addNavigationRow(section,
                                2131034217,
                                LocalizedStrings.translate(mainActivity, subdlTitle),
                                LocalizedStrings.translate(mainActivity, subdlDescription),
                                LocalizedStrings.translate(
                                        mainActivity,
                                        currentApiKey != null && !StringsKt.isBlank(currentApiKey) ? "Configured" : "Not configured"
                                ),
                                new PlayerTask(mainActivity, content, 1), 16
                        );
                        ChannelRepository.addNavigationRow(
                                section,
                                2131034217,
                                LocalizedStrings.translate(mainActivity, "OpenSubtitles account"),
                                LocalizedStrings.translate(mainActivity, "API key and account"),
                                null,
                                new ActionRunner(mainActivity, 16), 24
                        );
                        ChannelRepository.addNavigationRow(
                                section,
                                2131034225,
                                LocalizedStrings.translate(mainActivity, "Subtitle tracks"),
                                LocalizedStrings.translate(mainActivity, "Select a track during playback"),
                                null,
                                new ActionRunner(mainActivity, 17), 24
                        );
                        // Shows at most the first three preferred languages, each mapped by
                        // TransformFunction(13) and joined with ", ". A limit of -1 means
                        // joinToString truncates nothing, so the "..." argument never appears.
                        ChannelRepository.addNavigationRow(
                                section,
                                2131034210,
                                LocalizedStrings.translate(mainActivity, "Subtitle languages"),
                                LocalizedStrings.translate(mainActivity, "Up to 3, in priority order"),
                                CollectionsKt.joinToString(CollectionsKt.take(mediaSettings.getPreferredLanguages(), 3), ", ", "", "", -1, "...", new TransformFunction(13)),
                                new SubtitleSettingsTask(0, refresh, mediaSettings, mainActivity), 16
                        );
                        content.addGroupHeader(LocalizedStrings.translate(mainActivity, "Offline downloads"));
                        ChannelRepository offlineSection = content.addCard();
                        // Offline options are stored in a separate preferences file,
                        // offline_settings, opened with mode 0 (Context.MODE_PRIVATE), and not in
                        // PlaybackSettings.prefs. Smart Downloads defaults to off.
                        SharedPreferences offlinePrefs = mainActivity.getSharedPreferences("offline_settings", 0);
                        offlineSection.addSwitchRow(
                                2131034211,
                                LocalizedStrings.translate(mainActivity, "Smart Downloads"),
                                LocalizedStrings.translate(mainActivity, "Wi-Fi only. Replace a watched download after the next episode is ready."),
                                offlinePrefs.getBoolean("smart_downloads", false),
                                new MainActivityCallback(offlineSection, mainActivity));


                        ChannelRepository.addNavigationRow(
                                offlineSection,
                                2131034211,
                                LocalizedStrings.translate(mainActivity, "Downloads"),
                                LocalizedStrings.translate(mainActivity, "Wi-Fi/Ethernet only · 4 GB limit · stored on this device"),
                                null,
                                new ActivityTask(mainActivity, 3), 24
                        );
                        break;
                    case "CONTROLS":
                        ChannelRepository controls = content.addCard();
                        ChannelRepository.addNavigationRow(
                                controls,
                                2131034212,
                                LocalizedStrings.translate(mainActivity, "TV guide / XMLTV"),
                                LocalizedStrings.translate(mainActivity, "Set the programme guide source"),
                                null,
                                new ActionRunner(mainActivity, 3), 24);
                        String epgTitle = "Programme information";
                        String epgSummary = "Now / next on Live TV";
                        // Each switch on this card reads its key from appSettings.prefs with its
                        // own default: epg_enabled on, zap_wrap_around and zap_reverse_arrows off.
                        // MainActivityCallback codes 0 to 4 are each used once across these pages.
                        PinManager epgSettings = mainActivity.appSettings;
                        if (epgSettings == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                            throw null;
                        }
                        controls.addSwitchRow(
                                2131034212,
                                LocalizedStrings.translate(mainActivity, epgTitle),
                                LocalizedStrings.translate(mainActivity, epgSummary),
                                epgSettings.prefs.getBoolean("epg_enabled", true),
                                new MainActivityCallback(mainActivity, 0));
                        String wrapTitle = LocalizedStrings.translate(mainActivity, "Continue at the other end");
                        String wrapSummary = LocalizedStrings.translate(mainActivity, "After the last channel CH+ goes to the first one");
                        PinManager wrapSettings = mainActivity.appSettings;
                        if (wrapSettings == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                            throw null;
                        }
                        controls.addSwitchRow(
                                2131034211,
                                wrapTitle,
                                wrapSummary,
                                wrapSettings.prefs.getBoolean("zap_wrap_around", false),
                                new MainActivityCallback(mainActivity, 1));
                        String arrowsTitle = LocalizedStrings.translate(mainActivity, "Reverse arrow keys");
                        String arrowsSummary = LocalizedStrings.translate(mainActivity, "Full screen: down plays the next channel, up the previous one");
                        PinManager arrowSettings = mainActivity.appSettings;
                        if (arrowSettings == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                            throw null;
                        }
                        controls.addSwitchRow(
                                2131034212,
                                arrowsTitle,
                                arrowsSummary,
                                arrowSettings.prefs.getBoolean("zap_reverse_arrows", false),
                                new MainActivityCallback(mainActivity, 2));
                        break;
                    case "CATEGORIES":
                        // The frame is added first and takes the remaining height, so either the
                        // background loader or showGroupedChannels has a container to fill. With
                        // no source it stays empty and only a toast appears.
                        FrameLayout categoriesPage = new FrameLayout(mainActivity);
                        categoriesPage.setTag("settings-categories-page");
                        LinearLayout.LayoutParams container = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                        container.bottomMargin = content.dp(6.0f);
                        content.addView(categoriesPage, container);
                        CacheKey source = mainActivity.currentSource;
                        if (source == null) {
                            mainActivity.showToast(LocalizedStrings.translate(mainActivity, "Add a playlist first."));
                        } else if (!mainActivity.isLoading) {
                            CategoryEditorDialog dialog2 = mainActivity.bufferingDialog;
                            if (dialog2 != null && dialog2.isShowing()) {
                                dialog2.dismiss();
                            }
                            // Cached live channels are reused only when the current type is live
                            // and channelList2 is non-empty; in every other case the list is
                            // loaded in the background.
                            if (!Intrinsics.areEqual(mainActivity.contentType2, "live") || mainActivity.channelList2.isEmpty()) {
                                long now = mainActivity.clock.now();
                                int generation = mainActivity.resetCount;
                                // isLoading is set before the task is queued, so a repeat call
                                // before the task finishes takes the no-op path. The loader
                                // receives the start time, the source, the resetCount value at
                                // this moment and the frame to fill.
                                mainActivity.isLoading = true;
                                mainActivity.backgroundExecutor.execute(new LiveChannelLoader(mainActivity, now, source, generation, categoriesPage));
                            } else {
                                // Renders the already loaded live channels into the frame
                                // directly, without going through the executor.
                                mainActivity.showGroupedChannels(source, mainActivity.channelList2, categoriesPage);
                            }
                        }
                        break;
                }
                return unit;
            default:
                // Any action code other than 0 to 4 ends here and opens the entry with its kind.
                ChannelEntry channelEntry2 = (ChannelEntry) channel;
                String openKind = (String) p1;
                Set contentTypes6 = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter(channelEntry2, "entry");
                Intrinsics.checkNotNullParameter(openKind, "kind");
                activity.openChannel(channelEntry2, openKind);
                return unit;
        }
    }
}
