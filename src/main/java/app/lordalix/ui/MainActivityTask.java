/*
 * Packs many UI and background steps of the main screen into one Runnable. Its kind picks the
 * branch, and generation plus the three payload fields (source, value, extra) mean different
 * things per kind. Background kinds (5, 10, 11 and the subtitle branch) do blocking network, file
 * or parsing work, wrap any Throwable in a Failure and hand the outcome to a UI-thread task; kind
 * 11 hands it to kind 3 of this class. UI kinds first compare generation with a counter on the
 * activity, check isLoading2 and usually that currentSource still matches, and silently drop stale
 * results. Constructors differ in argument order, so the one called decides where each argument
 * lands.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.widget.FrameLayout;

import app.audio.SubtitleApi;
import app.audio.ProgressCallback;
import app.lordalix.MainActivity;
import app.subtitles.SubtitleSourceHelper;

import kotlin.Result.Failure;
import kotlin.Pair;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public final class MainActivityTask implements Runnable {
    /**
     * Branch selector for run(). Values 0 to 11 have their own cases, and any other value, such as
     * the 12 set by the subtitle constructor, runs the subtitle branch.
     */
    public final int kind;
    /**
     * Token captured when the task was created. UI branches compare it with the matching activity
     * counter (currentSize, reloadGeneration, epgRetryCount, dialogMode or resetCount) and do
     * nothing on a mismatch. The subtitle branch instead forwards it with its result.
     */
    public final int generation;
    /**
     * The MainActivity for kinds 0 to 11, and a SubtitleSheetDialog for the subtitle branch.
     */
    public final Object owner;
    public final Object source;
    public final Object value;
    public final Object extra;

    /**
     * Generic constructor with generation first. Callers pass the kind, so source, value and extra
     * must be the types that kind casts them to.
     */
    public MainActivityTask(int generation, MainActivity mainActivity, Object source, Object value, Object extra, int kind) {
        this.kind = kind;
        this.generation = generation;
        this.owner = mainActivity;
        this.source = source;
        this.value = value;
        this.extra = extra;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = (MainActivity) this.owner;
                String type = (String) this.value;
                String str = (String) this.extra;
                CacheKey cacheKey = (CacheKey) this.source;
                // Applies only if no newer section request bumped currentSize, no loading pass is
                // under way, and the source is still the one this request was made for.
                if (this.generation == mainActivity.currentSize &&
                    !mainActivity.isLoading2 &&
                    Intrinsics.areEqual(mainActivity.currentSource, cacheKey)) {

                    mainActivity.autoSwitch = false;
                    mainActivity.contentType2 = type;
                    mainActivity.currentQuery = null;
                    mainActivity.sectionPending = true;
                    // This kind carries no channels, so the section starts with an empty list and
                    // sectionPending set.
                    mainActivity.channelList2 = EmptyList.INSTANCE;
                    // Keeps the requested category only if it is among the loaded groups.
                    // Otherwise it falls back to the first group, or null when there are none.
                    mainActivity.selectedCategory2 = (str != null && mainActivity.loadGroups().contains(str))
                        ? str
                        : (String) CollectionsKt.firstOrNull(mainActivity.loadGroups());

                    mainActivity.showSection(type);
                }
                return;
            }

            case 1: {
                MainActivity mainActivity = (MainActivity) this.owner;
                String type1 = (String) this.value;
                List list = (List) this.source;
                String str1 = (String) this.extra;
                // Unlike kind 0, this does not compare currentSource; a newer request is detected
                // through currentSize alone.
                if (this.generation == mainActivity.currentSize && !mainActivity.isLoading2) {
                    mainActivity.autoSwitch = false;
                    mainActivity.contentType2 = type1;
                    mainActivity.currentQuery = null;
                    mainActivity.updateChannelList(type1, list);
                    if (str1 == null || !mainActivity.loadGroups().contains(str1)) {
                        str1 = (String) CollectionsKt.firstOrNull(mainActivity.loadGroups());
                        mainActivity.selectedCategory2 = str1;
                    } else {
                        mainActivity.selectedCategory2 = str1;
                    }
                    mainActivity.showSection(type1);
                    // Only the live section auto-selects a channel; other types just refresh their
                    // views.
                    if (Intrinsics.areEqual(type1, "live")) {
                        mainActivity.autoSelectChannel();
                    }
                    mainActivity.refreshChannelViews();
                }
                return;
            }

            case 2: {
                GroupListSource fetchFlow = (GroupListSource) this.value;
                // Runs before the staleness check, so fetchFlow.runOnUiThread() is called even
                // when this source switch is discarded.
                if (fetchFlow != null) {
                    fetchFlow.runOnUiThread();
                }
                MainActivity mainActivity = (MainActivity) this.owner;
                int currentSize = this.generation;
                // Clears favoriteState only while lastScrollOffset still equals this generation,
                // independent of the check below.
                if (mainActivity.lastScrollOffset == currentSize) {
                    mainActivity.favoriteState = null;
                }
                // Switches the activity to the newly loaded source. Nothing happens if another
                // switch or a loading pass started since this task was created.
                if (currentSize == mainActivity.currentSize && !mainActivity.isLoading2) {
                    mainActivity.searchController = null;
                    CacheKey cacheKey1 = (CacheKey) this.source;
                    mainActivity.applySourceSettings(cacheKey1, true);
                    Dialog d = mainActivity.loadingDialog;
                    mainActivity.loadingDialog = null;
                    mainActivity.applyPendingSpeed();
                    mainActivity.dataSource = null;
                    // The loading dialog is taken out of its field and its dismiss listener
                    // removed before the later dismiss, so that listener does not run on this
                    // dismissal.
                    if (d != null) {
                        d.setOnDismissListener(null);
                    }
                    Dialog d2 = mainActivity.pendingDialog;
                    if (d2 != null) {
                        d2.setOnDismissListener(null);
                        d2.dismiss();
                        mainActivity.pendingDialog = null;
                    }
                    // Resets the pending-dialog flag and request counter together.
                    // pendingLiveToggle is cleared only when either of them was set.
                    if (mainActivity.dialogPending || mainActivity.activeRequests3 > 0) {
                        mainActivity.dialogPending = false;
                        mainActivity.activeRequests3 = 0;
                        mainActivity.pendingLiveToggle = false;
                    }
                    if (d != null) {
                        d.dismiss();
                    }
                    mainActivity.resetPlayerState();
                    mainActivity.currentSource = cacheKey1;
                    ListCache store = mainActivity.clock;
                    // Sets the provider and calls invalidateAll in one synchronized block, so code
                    // holding store.lock never sees the new provider before invalidateAll has run.
                    synchronized (store.lock) {
                        store.provider = cacheKey1;
                        store.invalidateAll();
                    }
                    // Bumping resetCount and reloadGeneration makes kind 8 and kind 3 tasks
                    // created for the previous source fail their generation checks.
                    mainActivity.resetCount++;
                    mainActivity.expandedGroups.clear();
                    mainActivity.reloadGeneration++;
                    ChannelRepository appPreferences = mainActivity.vault;
                    if (appPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("vault");
                        throw null;
                    }
                    // The vault must be initialized. The source is stored as JSON text under
                    // "source".
                    appPreferences.putSecureString("source", cacheKey1.toJson().toString());
                    if (cacheKey1.id.length() == 0) {
                        LocalSourceStore localeManager = mainActivity.localSourceStore();
                        List rawPlaylist = localeManager.loadLocalSources();
                        // a local source is remembered in front of the saved ones
                        boolean notSaved = rawPlaylist == null
                            || !localeManager.saveLocalSources(CollectionsKt.plus(CollectionsKt.listOf(cacheKey1), rawPlaylist));
                        // A null first read skips the save. The error appears only if the save was
                        // skipped or failed and a second read still returns null.
                        if (notSaved && mainActivity.localSourceStore().loadLocalSources() == null) {
                            mainActivity.showSavedDataError();
                        }
                    }
                    mainActivity.autoSwitch = false;
                    mainActivity.contentType2 = "live";
                    mainActivity.currentQuery = null;
                    List<ChannelEntry> channelList = (List) this.extra;
                    mainActivity.channelList2 = channelList;
                    // Starts in the live section at the first group with no channel selected, then
                    // lets autoSelectChannel pick one.
                    mainActivity.selectedCategory2 = (String) CollectionsKt.firstOrNull(mainActivity.loadGroups());
                    mainActivity.currentChannel2 = null;
                    mainActivity.rebuildLayout();
                    mainActivity.autoSelectChannel();
                    mainActivity.mainHandler.post(new PlayerTask2(mainActivity, 8));
                    // scheduleTimeout runs only if autoSelectChannel actually selected a channel.
                    if (mainActivity.currentChannel2 != null) {
                        mainActivity.scheduleTimeout(cacheKey1);
                    }
                    mainActivity.refreshChannelViews();
                    // The empty-source toast appears only when the list is empty and playNextItem
                    // returns false.
                    if (channelList.isEmpty() && !mainActivity.playNextItem()) {
                        mainActivity.showToast(LocalizedStrings.translate(mainActivity, "No live channels in this source."));
                    }
                }
                return;
            }

            case 3: {
                MainActivity mainActivity = (MainActivity) this.owner;
                CacheKey cacheKey2 = (CacheKey) this.source;
                // Guide data is applied only when EPG is available and no reload started since the
                // lookup (reloadGeneration). The source must also be unchanged and the same
                // channel still current.
                if (mainActivity.isEpgAvailable &&
                    !mainActivity.isLoading2 &&
                    this.generation == mainActivity.reloadGeneration &&
                    Intrinsics.areEqual(mainActivity.currentSource, cacheKey2)) {

                    ChannelEntry currentChannel = mainActivity.currentChannel2;
                    ChannelEntry targetChannel = (ChannelEntry) this.value;
                    if (Intrinsics.areEqual(currentChannel, targetChannel)) {
                        PinManager parentalControl = mainActivity.appSettings;
                        if (parentalControl == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                            throw null;
                        }
                        // The epg_enabled preference defaults to true when it has never been set.
                        if (parentalControl.prefs.getBoolean("epg_enabled", true)) {
                            GuidePair pair = (GuidePair) this.extra;
                            // A null pair is stored as well, replacing any earlier guide for this
                            // channel.
                            mainActivity.activeEpg = pair;
                            mainActivity.epgChannel = targetChannel;
                            mainActivity.updateEpgBar();
                            Program nowProg;
                            String nowLabel = (pair != null && (nowProg = pair.now) != null) ? "Now: " + nowProg.title : null;
                            Program nextProg;
                            String nextText = (pair != null && (nextProg = pair.next) != null) ? "Next: " + nextProg.title : null;
                            CollectionsKt.joinToString(ArraysKt.filterNotNull(new String[]{nowLabel, nextText}), "  •  ", "", "", -1, "...", null);
                        }
                    }
                }
                return;
            }

            case 4: {
                MainActivity mainActivity = (MainActivity) this.owner;
                CacheKey cacheKey3 = (CacheKey) this.source;
                if (!mainActivity.isLoading2 &&
                    mainActivity.epgRetryCount == this.generation &&
                    Intrinsics.areEqual(mainActivity.currentSource, cacheKey3)) {

                    // Holds either the programme map or a Failure from the loader.
                    Serializable result = (Serializable) this.value;
                    boolean failed = result instanceof Failure;
                    // The dialog is read through a shared reference. It must have been set by the
                    // time this runs, or an uninitialized-property error is thrown.
                    Ref.ObjectRef dialogRef = (Ref.ObjectRef) this.extra;

                    if (!failed) {
                        Map programmes = (Map) result;
                        Object guideDialog = dialogRef.element;
                        if (guideDialog == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("dialog");
                            throw null;
                        }
                        ((ChannelDialog) guideDialog).updateProgrammes(programmes);
                    }

                    Throwable error = result instanceof Failure ? ((Failure) result).exception : null;
                    // On an InterruptedException nothing is updated and no toast appears. Any
                    // other error empties the programme list and shows the toast.
                    if (error != null && !(error instanceof InterruptedException)) {
                        Object guideDialog = dialogRef.element;
                        if (guideDialog == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("dialog");
                            throw null;
                        }
                        ((ChannelDialog) guideDialog).updateProgrammes(MapsKt.emptyMap());
                        mainActivity.showToast(LocalizedStrings.translate(mainActivity, "Could not load the TV guide. Check the XMLTV source."));
                    }
                }
                return;
            }

            case 5: {
                CacheKey cacheKey4 = (CacheKey) this.source;
                Object resultHolder;
                try {
                    // Performs the request inside this task and passes the result, success or
                    // Failure, to PlaylistTask on the UI thread together with generation, the
                    // dialog and the GroupListSource.
                    String baseUrl = PlaylistUtilsKt.buildPlayerApiUrl(cacheKey4);
                    JSONObject json = PlaylistUtil.requestJson(baseUrl, "GET", null, null);
                    resultHolder = PlaylistUtilsKt.parseAllowedFormats(json);
                } catch (Throwable t) {
                    resultHolder = new Failure(t);
                }

                int seriesId = this.generation;
                Dialog dialog = (Dialog) this.extra;
                GroupListSource fetchFlow2 = (GroupListSource) this.value;
                MainActivity mainActivity = (MainActivity) this.owner;
                mainActivity.runOnUiThread(new PlaylistTask(fetchFlow2, mainActivity, seriesId, cacheKey4, dialog, resultHolder));
                return;
            }

            case 6: {
                MainActivity mainActivity = (MainActivity) this.owner;
                CacheKey cacheKey5 = (CacheKey) this.source;
                // Stale if dialogMode changed, loading started or the source changed since the
                // request.
                if (!mainActivity.isLoading2 &&
                    this.generation == mainActivity.dialogMode &&
                    Intrinsics.areEqual(mainActivity.currentSource, cacheKey5)) {

                    VodDetailsDialog result = mainActivity.episodeData;
                    Object dialogObject = ((Ref.ObjectRef) this.value).element;
                    if (dialogObject == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dialog");
                        throw null;
                    }
                    VodDetailsDialog dialogInstance = (VodDetailsDialog) dialogObject;
                    // The result is applied only if episodeData is still the very same dialog
                    // instance (identity, not equals).
                    if (result == dialogInstance) {
                        SeriesData seriesData = (SeriesData) this.extra;
                        // A null SeriesData still fills the dialog, with an empty VodDetails, null
                        // episodes and an empty season map.
                        VodDetails details = (seriesData != null) ? seriesData.info : new VodDetails();
                        List episodes = (seriesData != null) ? (List) seriesData.episodes : null;
                        Map seasons = (seriesData != null) ? seriesData.meta : MapsKt.emptyMap();
                        dialogInstance.setEpisodes(details, episodes, seasons);
                    }
                }
                return;
            }

            case 7: {
                MainActivity mainActivity = (MainActivity) this.owner;
                CacheKey cacheKey6 = (CacheKey) this.source;
                if (!mainActivity.isLoading2 &&
                    this.generation == mainActivity.dialogMode &&
                    Intrinsics.areEqual(mainActivity.currentSource, cacheKey6)) {

                    VodDetailsDialog targetChannel1 = mainActivity.episodeData;
                    Object dialogObject = ((Ref.ObjectRef) this.value).element;
                    if (dialogObject == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dialog");
                        throw null;
                    }
                    VodDetailsDialog stateView = (VodDetailsDialog) dialogObject;
                    // Same identity check as kind 6, so details meant for a replaced dialog are
                    // dropped.
                    if (targetChannel1 == stateView) {
                        VodDetails spinner = (VodDetails) this.extra;
                        stateView.render(spinner, false);
                    }
                }
                return;
            }

            case 8: {
                MainActivity mainActivity = (MainActivity) this.owner;
                // isLoading is cleared first and unconditionally, so even a stale result ends the
                // loading state.
                mainActivity.isLoading = false;
                if (!mainActivity.isLoading2 && mainActivity.isEpgAvailable) {
                    CacheKey current = mainActivity.currentSource;
                    CacheKey cacheKey7 = (CacheKey) this.source;
                    // resetCount is the generation here; any source switch in kind 2 bumps it and
                    // drops this result.
                    if (Intrinsics.areEqual(current, cacheKey7) && this.generation == mainActivity.resetCount) {
                        FrameLayout parentalControlHost = (FrameLayout) this.value;
                        // A host that is no longer attached to a window is skipped without a
                        // message.
                        if (parentalControlHost.isAttachedToWindow()) {
                            List categoryList = (List) this.extra;
                            // Null or empty categories produce a toast instead of the grouped
                            // view.
                            if (categoryList == null || categoryList.isEmpty()) {
                                mainActivity.showToast(LocalizedStrings.translate(mainActivity, "Load a playlist section first."));
                            } else {
                                mainActivity.showGroupedChannels(cacheKey7, categoryList, parentalControlHost);
                            }
                        }
                    }
                }
                return;
            }

            case 9: {
                MainActivity mainActivity = (MainActivity) this.owner;
                // Same currentSize check as kinds 0 and 1. Source carries either the episode list
                // or a Failure.
                if (this.generation == mainActivity.currentSize && !mainActivity.isLoading2) {
                    Serializable seriesData = (Serializable) this.source;
                    if (!(seriesData instanceof Failure)) {
                        List channelList1 = (List) seriesData;
                        mainActivity.pendingRequest = (SeriesReturn) this.value;
                        ChannelEntry seriesItem = (ChannelEntry) this.extra;
                        // currentQuery takes the series item's group, and the first category of
                        // the new list is selected, or null if it has none.
                        mainActivity.currentQuery = seriesItem.group;
                        mainActivity.channelList2 = channelList1;
                        mainActivity.selectedCategory2 = (String) CollectionsKt.firstOrNull(PlaylistUtilsKt.groupByCategory(channelList1));
                        mainActivity.rebuildLayout();
                    }

                    // On failure the details dialog, if there is one, is shown again along with a
                    // toast.
                    if ((seriesData instanceof Failure ? ((Failure) seriesData).exception : null) != null) {
                        VodDetailsDialog detailsView = mainActivity.episodeData;
                        if (detailsView != null) {
                            detailsView.show();
                        }
                        mainActivity.showToast("Episodes could not be loaded. Please try again.");
                    }
                }
                return;
            }

            case 10: {
                MainActivity mainActivity = (MainActivity) this.owner;
                String query = (String) this.value;
                Object gestureResult;
                try {
                    // Fetches with the flag set to true, unlike kind 11, which passes false. The
                    // outcome or its Failure goes to PlaylistTask along with the query.
                    gestureResult = mainActivity.gestureDetector.fetch(query, true);
                } catch (Throwable t) {
                    gestureResult = new Failure(t);
                }

                CacheKey cacheKey8 = (CacheKey) this.source;
                GroupListSource fetchFlow3 = (GroupListSource) this.extra;
                mainActivity.runOnUiThread(new PlaylistTask(fetchFlow3, mainActivity, cacheKey8, this.generation, gestureResult, query));
                return;
            }

            case 11: {
                MainActivity mainActivity = (MainActivity) this.owner;
                ChannelEntry pendingChannel = (ChannelEntry) this.extra;
                CacheKey cacheKey9 = (CacheKey) this.source;
                Object result1;
                try {
                    // Programme times are compared in whole seconds.
                    long currentTime = System.currentTimeMillis() / 1000;
                    String query = (String) this.value;

                    // With a query, the guide comes from the fetched index. Without one, the
                    // activity's loadGuideForChannel does the lookup.
                    if (query != null) {
                        // Entries are looked up by the channel's epgId, epgName and name. A null
                        // result fails checkNotNull and becomes a Failure below.
                        Iterable entries = mainActivity.gestureDetector.fetch(query, false)
                            .find(pendingChannel.epgId, pendingChannel.epgName, pendingChannel.name);
                        Intrinsics.checkNotNull(entries);

                        // programmes airing right now
                        ArrayList airing = new ArrayList<>();
                        for (Object entry : entries) {
                            IndexEntry programme = (IndexEntry) entry;
                            // Half-open interval: a programme whose stop equals now is no longer
                            // airing, while one whose start equals now is.
                            if (programme.start <= currentTime && currentTime < programme.stop) {
                                airing.add(entry);
                            }
                        }

                        // of those, the one that started last
                        Iterator iterator = airing.iterator();
                        Object latest;
                        if (!iterator.hasNext()) {
                            latest = null;
                        } else {
                            latest = iterator.next();
                            if (iterator.hasNext()) {
                                long latestStart = ((IndexEntry) latest).start;
                                do {
                                    Object candidate = iterator.next();
                                    long candidateStart = ((IndexEntry) candidate).start;
                                    // Strict comparison keeps the earlier entry when starts are
                                    // equal. Example: at now 1000, airing A 900-1100 and B
                                    // 950-1050 yields B.
                                    if (latestStart < candidateStart) {
                                        latest = candidate;
                                        latestStart = candidateStart;
                                    }
                                } while (iterator.hasNext());
                            }
                        }

                        IndexEntry currentEntry = (IndexEntry) latest;
                        Program currentProgram;
                        if (currentEntry != null) {
                            currentProgram = new Program(currentEntry.title, currentEntry.description, currentEntry.start, currentEntry.stop);
                        } else {
                            currentProgram = null;
                        }

                        // first programme that starts later
                        IndexEntry nextEntry = null;
                        for (Object entry : entries) {
                            // Takes the first later entry in the order find returned them, which
                            // is not necessarily the one with the earliest start.
                            if (((IndexEntry) entry).start > currentTime) {
                                nextEntry = (IndexEntry) entry;
                                break;
                            }
                        }

                        Program nextProgram;
                        if (nextEntry != null) {
                            nextProgram = new Program(nextEntry.title, nextEntry.description, nextEntry.start, nextEntry.stop);
                        } else {
                            nextProgram = null;
                        }

                        result1 = new GuidePair(currentProgram, nextProgram);
                    } else {
                        result1 = mainActivity.loadGuideForChannel(cacheKey9, pendingChannel, currentTime);
                    }
                } catch (Throwable t) {
                    result1 = new Failure(t);
                }

                // A failure reaches kind 3 as a null pair. The same generation, source and channel
                // are passed on, so kind 3 checks staleness against the values captured when this
                // lookup began.
                GuidePair activeData = (result1 instanceof Failure) ? null : (GuidePair) result1;
                mainActivity.runOnUiThread(new MainActivityTask(mainActivity, this.generation, cacheKey9, pendingChannel, activeData, 3));
                return;
            }

            default: {
                // Subtitle branch: owner is the sheet dialog, and generation an offset forwarded
                // unchanged. Value is a string passed to SubtitleSourceHelper, source the chosen
                // subtitle, and extra the target language.
                SubtitleSheetDialog dataRepo = (SubtitleSheetDialog) this.owner;
                int offset = this.generation;
                String rawRes = (String) this.value;
                SubtitleResult subtitleResult = (SubtitleResult) this.source;
                String langCode = (String) this.extra;

                Object result;
                try {
                    SubtitleSourceHelper subtitleParser = new SubtitleSourceHelper(13, rawRes);
                    Object loadingResult;
                    try {
                        // A failed sign-in is not fatal; the session is null and the download goes
                        // ahead with it.
                        loadingResult = dataRepo.apiKeyProvider.signIn(subtitleParser);
                    } catch (Throwable t) {
                        loadingResult = new Failure(t);
                    }
                    Session loginSession = (Session) (loadingResult instanceof Failure ? null : loadingResult);

                    PlaylistUtil cacheManager = PlaylistUtil.instance;
                    MainActivity appContext = dataRepo.activity;
                    ChannelRepository aiKeyProvider = dataRepo.apiKeyProvider;
                    long downloadedFileId = subtitleResult.fileId;
                    // cacheSubtitle is keyed by the subtitle's fileId. It is given a supplier
                    // built from the helper, the subtitle and the possibly null session.
                    File downloadedFile = cacheManager.cacheSubtitle(appContext, downloadedFileId, new ContentStringSupplier(subtitleParser, subtitleResult, loginSession, 1));

                    // The translated file is placed next to the downloaded one, so a parent
                    // directory is required.
                    File parentFile = downloadedFile.getParentFile();
                    Intrinsics.checkNotNull(parentFile);

                    // An empty language code means no translation: the downloaded file is returned
                    // with the subtitle's own language.
                    if (langCode.length() == 0) {
                        String sourceLang = subtitleResult.language;
                        result = new Pair(downloadedFile, sourceLang);
                    } else {
                        // Translations are cached per file id and language; for example, fileId 42
                        // and "de" give os-42-ai-de.srt. An existing non-empty file is reused
                        // without a request.
                        File outputFile = new File(parentFile, "os-" + subtitleResult.fileId + "-ai-" + langCode + ".srt");
                        if (outputFile.exists() && outputFile.length() != 0) {
                            result = new Pair(outputFile, langCode);
                        } else {
                            String secureApiKey = aiKeyProvider.getAiApiKey();
                            // A blank key stops the branch with a CatalogException, which the
                            // outer catch wraps in a Failure.
                            if (StringsKt.isBlank(secureApiKey)) {
                                throw new CatalogException(0, "Add a Claude API key under Account to use AI translation.");
                            }

                            Charset charset = Charsets.UTF_8;
                            String text;
                            // The whole subtitle file is read as UTF-8 text, and the reader is
                            // closed even if reading fails.
                            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(downloadedFile), charset)) {
                                text = kotlin.io.TextStreamsKt.readText(reader);
                            }

                            // The title from player.getSearchResults() is passed to the translator
                            // as its third argument.
                            String appLanguage = dataRepo.player.getSearchResults().title;
                            SubtitleApi translatorAgent = SubtitleTranslator.modelRequest(secureApiKey);
                            String model = aiKeyProvider.getAiModel();

                            ProgressCallback progress = new ProgressCallback(dataRepo, offset, langCode, 2);
                            SubtitleSheetAction dismiss = new SubtitleSheetAction(dataRepo, 4);

                            // Translation receives the progress callback, bound to this offset and
                            // language, plus a sheet action. It returns the SRT text in
                            // translationOutcome.srt.
                            TranslationOutcome translationOutcome = SubtitleTranslator.translateSubtitles(text, langCode, appLanguage, translatorAgent, model, progress, dismiss);

                            // The output file is written only after translation returns, so an
                            // error during translation leaves no file for the reuse check to find.
                            kotlin.io.FilesKt.writeText(outputFile, translationOutcome.srt, charset);

                            result = new Pair(outputFile, langCode);
                        }
                    }
                } catch (Throwable t) {
                    result = new Failure(t);
                }

                BackgroundTask bTask = new BackgroundTask(result, dataRepo, subtitleResult, langCode, 6);
                // Every outcome, Failure included, is posted to the main handler together with the
                // offset.
                dataRepo.mainHandler.post(new DeferredAction4(offset, dataRepo, bTask, 2));
                return;
            }
        }
    }

    /**
     * Kind 1 constructor: the channel list goes to source and the category to extra.
     */
    public MainActivityTask(int generation, MainActivity mainActivity, String type, List channels, String category) {
        this.kind = 1;
        this.generation = generation;
        this.owner = mainActivity;
        this.value = type;
        this.source = channels;
        this.extra = category;
    }

    /**
     * Subtitle constructor. Kind 12 has no case of its own and falls to the default branch.
     */
    public MainActivityTask(SubtitleSheetDialog dialog, int generation, String url, SubtitleResult subtitle, String langCode) {
        this.kind = 12;
        this.owner = dialog;
        this.generation = generation;
        this.value = url;
        this.source = subtitle;
        this.extra = langCode;
    }

    public MainActivityTask(MainActivity mainActivity, int generation, CacheKey source, Object value, Object extra, int kind) {
        this.kind = kind;
        this.owner = mainActivity;
        this.generation = generation;
        this.source = source;
        this.value = value;
        this.extra = extra;
    }

    /**
     * Kind 8: generation is compared with resetCount, the host view goes to value and the
     * categories to extra.
     */
    public MainActivityTask(MainActivity mainActivity, CacheKey source, int generation, FrameLayout host, List categories) {
        this.kind = 8;
        this.owner = mainActivity;
        this.source = source;
        this.generation = generation;
        this.value = host;
        this.extra = categories;
    }

    /**
     * Kind 5: the GroupListSource goes to value and the dialog to extra, matching the casts in
     * that branch.
     */
    public MainActivityTask(MainActivity mainActivity, CacheKey source, GroupListSource fetchFlow, int generation, Dialog dialog) {
        this.kind = 5;
        this.owner = mainActivity;
        this.source = source;
        this.value = fetchFlow;
        this.generation = generation;
        this.extra = dialog;
    }

    public MainActivityTask(MainActivity mainActivity, String value, Object extra, CacheKey source, int generation, int kind) {
        this.kind = kind;
        this.owner = mainActivity;
        this.value = value;
        this.extra = extra;
        this.source = source;
        this.generation = generation;
    }

    public MainActivityTask(Object value, MainActivity mainActivity, int generation, CacheKey source, Object extra, int kind) {
        this.kind = kind;
        this.value = value;
        this.owner = mainActivity;
        this.generation = generation;
        this.source = source;
        this.extra = extra;
    }
}
