/*
 * Runs one of seven playlist jobs chosen by mode. Each constructor fixes the mode and places its
 * inputs in the generic arg, playlistArg, dialogArg and extraArg slots, along with a requestId.
 * Modes 1, 2 and 6 do blocking loads (search and details, EPG items, XMLTV matching) and hand
 * their results to runOnUiThread; mode 2 does this by posting a mode 4 PlaylistTask. Modes 0, 3, 4
 * and 5 update MainActivity state and views. Before applying anything they usually check that
 * isLoading2 is false and that the current source and request counters still equal the captured
 * ones, so stale results are dropped. Loader failures are caught and wrapped in Result.Failure instead of
 * being thrown.
 */
package app.lordalix.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import app.audio.ResultFormatter;
import app.subtitles.SubtitleSourceHelper;
import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class PlaylistTask implements Runnable {
    /**
     * Modes 0 to 5 have their own cases; 6 and any other value run the default XMLTV branch.
     */
    public final int mode;
    public final MainActivity activity;
    /**
     * The meaning of the four Object slots depends on mode, and run casts them blindly, so putting
     * a value in the wrong slot throws ClassCastException.
     */
    public final Object arg;
    public final Object dialogArg;
    public final Object extraArg;
    /**
     * Compared with xmltvRequestId in mode 3 and with epgRetryCount in mode 4, and passed on to UI
     * tasks in modes 1, 2, 5 and 6. In mode 0 it is a count threshold compared with the playlist
     * size.
     */
    public final int requestId;
    public final Object playlistArg;

    /**
     * Used for modes 0 and 2. For mode 0: arg is the footer text, playlistArg the portal URL,
     * dialogArg the JSONObject response and extraArg the CacheKey list. For mode 2: arg is the
     * CacheKey, playlistArg the channel, dialogArg the Ref.ObjectRef and extraArg the MainActivity.
     */
    public PlaylistTask(MainActivity activity, Object arg, Object playlistArg, Object dialogArg, Object extraArg, int requestId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.arg = arg;
        this.playlistArg = playlistArg;
        this.dialogArg = dialogArg;
        this.extraArg = extraArg;
        this.requestId = requestId;
    }

    /**
     * Mode 5 setup. extraArg carries either ProviderFormats or a Result.Failure, and run handles the two
     * differently.
     */
    public PlaylistTask(GroupListSource progress, MainActivity activity, int requestId, CacheKey playlist, Dialog dialog, Object result) {
        this.mode = 5;
        this.arg = progress;
        this.activity = activity;
        this.requestId = requestId;
        this.playlistArg = playlist;
        this.dialogArg = dialog;
        this.extraArg = result;
    }

    @Override
    public final void run() {
        // Used only as the minimum LinkedHashMap capacity in the default branch.
        int i = 16;
        int requestId = this.requestId;
        // choices starts as EmptyList.INSTANCE and is also stored as fallback, the list that replaces a
        // Result.Failure loader result. Mode 5 may reassign both.
        List choices = EmptyList.INSTANCE;
        Object fallback = choices;
        MainActivity activity = this.activity;
        Object playlistValue = this.playlistArg;
        Object result = this.dialogArg;
        Object extraValue = this.extraArg;
        Object argValue = this.arg;
        switch (this.mode) {
            case 0: {
                // Acts only when no load is running and both the footer text and the portal URL
                // still equal the values captured; otherwise the response is ignored.
                if (!activity.isLoading2 && Intrinsics.areEqual(activity.footerText, (String) argValue)) {
                    String portal = activity.portalUrl;
                    String activityPortal = (String) playlistValue;
                    if (Intrinsics.areEqual(portal, activityPortal)) {
                        Object lock = PinManager.LOCK;
                        // Keys get the SHA-256 hex of the portal URL appended, so each portal
                        // keeps its own revision counters.
                        String str = "portalRevision_".concat(PlaylistUtilsKt.sha256Hex(activityPortal));
                        JSONObject resultJson2 = (JSONObject) result;
                        // revision defaults to -1. activation_revision defaults to revision, so a
                        // response that carries only revision 7 yields activation 7.
                        long optLong = resultJson2.optLong("revision", -1L);
                        String activationKey = "portalActivation_".concat(PlaylistUtilsKt.sha256Hex(activityPortal));
                        long optLong2 = resultJson2.optLong("activation_revision", optLong);
                        HashMap cacheMap3 = activity.channelCache2;
                        // Checks the in-memory channelCache2 first and falls back to the vault,
                        // caching any hit. An unset vault throws via
                        // throwUninitializedPropertyAccessException.
                        String storedActivation = (String) cacheMap3.get(activationKey);
                        if (storedActivation == null) {
                            ChannelRepository vault = activity.vault;
                            if (vault == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vault");
                                throw null;
                            }
                            storedActivation = vault.getSecureString(activationKey);
                            if (storedActivation != null) {
                                cacheMap3.put(activationKey, storedActivation);
                            } else {
                                storedActivation = null;
                            }
                        }
                        Long parsed;
                        long knownActivation;
                        // With no stored value, or when StringsKt.toLongOrNull returns null, knownActivation is
                        // -1, so any activation_revision of 0 or more counts as newer.
                        if (storedActivation != null && (parsed = StringsKt.toLongOrNull(storedActivation)) != null) {
                            knownActivation = parsed;
                        } else {
                            knownActivation = -1L;
                        }
                        String defaultChannels2 = resultJson2.optString("preferred_playlist_id");
                        ArrayList playlistList = (ArrayList) extraValue;
                        CacheKey preferred;
                        // The preferred playlist is searched for only when the response's
                        // activation revision is newer than the known one. Example: stored 3 and
                        // response 4 searches, while 4 and 4 leave preferred null.
                        if (optLong2 > knownActivation) {
                            Iterator iterator = playlistList.iterator();
                            // Takes the first entry whose id equals preferred_playlist_id, or null
                            // when no entry matches.
                            while (true) {
                                Object next;
                                if (iterator.hasNext()) {
                                    next = iterator.next();
                                    if (!Intrinsics.areEqual(((CacheKey) next).id, defaultChannels2)) {
                                        continue;
                                    }
                                } else {
                                    next = null;
                                }
                                preferred = (CacheKey) next;
                                break;
                            }
                        } else {
                            preferred = null;
                        }
                        // Both keys are saved only when the response carried a non-negative
                        // revision; when revision is missing nothing is written, even if
                        // activation_revision was present.
                        if (optLong >= 0L) {
                            activity.savePref(str, String.valueOf(optLong));
                            activity.savePref(activationKey, String.valueOf(optLong2));
                        }
                        if (!activity.isLoading2) {
                            if (preferred != null) {
                                CacheKey source2 = activity.currentSource;
                                int keepCurrent;
                                // Keep the current source only while it is still listed and its live account has not expired.
                                decided: {
                                    replace: {
                                        // The current source counts as still listed when its id is
                                        // empty or appears in the new list. A non-null
                                        // searchController or a missing current source forces
                                        // replacement.
                                        if (source2 != null && activity.searchController == null) {
                                            String currentId = source2.id;
                                            if (currentId.length() > 0) {
                                                if (playlistList.isEmpty()) {
                                                    break replace;
                                                }
                                                Iterator iterator = playlistList.iterator();
                                                do {
                                                    if (!iterator.hasNext()) {
                                                        break replace;
                                                    }
                                                } while (!Intrinsics.areEqual(((CacheKey) iterator.next()).id, currentId));
                                            }
                                            AccountState state = activity.accountStore().load(activity.buildSourceKey(source2, "live"));
                                            int expired;
                                            if (state != null) {
                                                // Expiry is compared in epoch seconds. expiresAt
                                                // 1000 with now 999 keeps the source, while
                                                // expiresAt equal to now counts as expired. A status
                                                // of "Expired" in any letter case also expires it,
                                                // and having no stored state counts as not expired.
                                                long now = System.currentTimeMillis() / 1000;
                                                if (!state.status.equalsIgnoreCase("Expired")) {
                                                    Long expiresAt = state.expiresAt;
                                                    if (expiresAt == null || expiresAt > now) {
                                                        expired = 0;
                                                    } else {
                                                        expired = 1;
                                                    }
                                                } else {
                                                    expired = 1;
                                                }
                                            } else {
                                                expired = 0;
                                            }
                                            // XOR with 1 turns expired 1 into keepCurrent 0 and
                                            // expired 0 into keepCurrent 1.
                                            keepCurrent = expired ^ 1;
                                            break decided;
                                        }
                                    }
                                    keepCurrent = 0;
                                }
                                // When the current source cannot be kept, the new list is
                                // published and the preferred playlist is applied, which ends the
                                // task.
                                if (keepCurrent == 0) {
                                    activity.librarySnapshot = playlistList;
                                    PlaylistPanel playlistPanel = activity.dataSource;
                                    if (playlistPanel != null) {
                                        playlistPanel.refreshPlaylists();
                                    }
                                    activity.applyLibrary(preferred);
                                    return;
                                }
                            }
                            if (!activity.isLoading2) {
                                // Example: requestId 1 with three playlists gives hasMore 1, which
                                // shows the loading card only while no source is selected.
                                int hasMore = playlistList.size() > requestId ? 1 : 0;
                                activity.librarySnapshot = playlistList;
                                PlaylistPanel playlistPanel2 = activity.dataSource;
                                if (playlistPanel2 != null) {
                                    playlistPanel2.refreshPlaylists();
                                }
                                if (hasMore != 0 && activity.currentSource == null) {
                                    activity.showLoadingCard();
                                }
                                CacheKey cacheKey2 = activity.currentSource;
                                // With no current source, CollectionsKt.first of a non-empty list is
                                // applied. This is skipped only when a pendingSelection exists
                                // while the source screen is the active screen.
                                if (cacheKey2 == null && !playlistList.isEmpty()
                                        && (activity.pendingSelection == null || activity.activeScreen != activity.sourceScreen)) {
                                    activity.applyLibrary((CacheKey) CollectionsKt.first((List) playlistList));
                                } else if (cacheKey2 != null) {
                                    // A current source with an empty id is left as it is;
                                    // otherwise it is looked up by id in the new list.
                                    String currentId = cacheKey2.id;
                                    if (currentId.length() > 0) {
                                        Iterator iterator = playlistList.iterator();
                                        Object match;
                                        do {
                                            if (!iterator.hasNext()) {
                                                match = null;
                                                break;
                                            }
                                            match = iterator.next();
                                        } while (!Intrinsics.areEqual(((CacheKey) match).id, currentId));
                                        CacheKey cacheKey3 = (CacheKey) match;
                                        // Same id but an unequal CacheKey means the listed entry
                                        // changed, so the refreshed entry is applied.
                                        if (cacheKey3 != null && !cacheKey3.equals(cacheKey2)) {
                                            activity.applyLibrary(cacheKey3);
                                            return;
                                        }
                                        // The current id is no longer listed: switch to CollectionsKt.first
                                        // of the list if any entries remain, otherwise reset the
                                        // state and tell the user.
                                        if (cacheKey3 == null) {
                                            if (!playlistList.isEmpty()) {
                                                activity.applyLibrary((CacheKey) CollectionsKt.first((List) playlistList));
                                                return;
                                            }
                                            activity.resetState();
                                            activity.showToast(LocalizedStrings.translate(activity, "The selected playlist was removed. Choose another source."));
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
            // Blocking work. The search result replaces items, or fallback does when the search
            // threw. A UiUpdateTask is posted only for non-empty items.
            case 1: {
                MainActivity owner = this.activity;
                ChannelEntry entry = (ChannelEntry) playlistValue;
                CacheKey playlist = (CacheKey) result;
                String query = (String) argValue;
                Set contentTypes = MainActivity.contentTypes;
                Object loaded;
                try {
                    loaded = owner.dataRepository().search(playlist, query, entry.group, "", 48, 0, owner.buildPlaybackRequest(playlist, query));
                } catch (Throwable e) {
                    loaded = new Result.Failure(e);
                }
                List items = (List) (!(loaded instanceof Result.Failure) ? loaded : fallback);
                boolean empty = items.isEmpty();
                Ref.ObjectRef ref = (Ref.ObjectRef) extraValue;
                int reqId = this.requestId;
                if (!empty) {
                    owner.runOnUiThread(new UiUpdateTask(owner, reqId, playlist, ref, entry, query, items));
                }
                // Series entries fetch series details and other entries fetch VOD info. A
                // MainActivityTask is posted either way, with null series data or a new VodDetails
                // on failure, so the UI always gets an answer for reqId.
                if (entry.series) {
                    Object seriesResult;
                    try {
                        seriesResult = new XtreamClient(playlist, null, null, 14).fetchSeriesDetails(entry);
                    } catch (Throwable e) {
                        seriesResult = new Result.Failure(e);
                    }
                    SeriesData seriesData = (SeriesData) (seriesResult instanceof Result.Failure ? null : seriesResult);
                    owner.runOnUiThread(new MainActivityTask(owner, reqId, playlist, ref, seriesData, 6));
                } else {
                    Object infoResult;
                    try {
                        infoResult = new XtreamClient(playlist, null, null, 14).fetchInfo(entry);
                    } catch (Throwable e) {
                        infoResult = new Result.Failure(e);
                    }
                    VodDetails emptyDetails = new VodDetails();
                    VodDetails vodDetails = (VodDetails) (infoResult instanceof Result.Failure ? emptyDetails : infoResult);
                    owner.runOnUiThread(new MainActivityTask(owner, reqId, playlist, ref, vodDetails, 7));
                }
                return;
            }
            // Builds the channel's EPG items in the background, using fallback if building threw,
            // and posts a mode 4 task with them to the UI thread.
            case 2: {
                CacheKey playlist = (CacheKey) argValue;
                ChannelEntry channel8 = (ChannelEntry) playlistValue;
                Set contentTypes = MainActivity.contentTypes;
                Object loaded;
                try {
                    loaded = MainActivity.buildEpgItems(playlist, channel8);
                } catch (Throwable e) {
                    loaded = new Result.Failure(e);
                }
                List items = (List) (!(loaded instanceof Result.Failure) ? loaded : fallback);
                Ref.ObjectRef ref = (Ref.ObjectRef) result;
                MainActivity target = (MainActivity) extraValue;
                int reqId = this.requestId;
                activity.runOnUiThread(new PlaylistTask(ref, channel8, items, target, reqId, playlist));
                return;
            }
            case 3: {
                GroupListSource progress = (GroupListSource) playlistValue;
                // Closed before any staleness check, so the progress handle is dismissed even when
                // the result is dropped.
                if (progress != null) {
                    Set contentTypes = MainActivity.contentTypes;
                    progress.runOnUiThread();
                }
                if (activity.isEpgAvailable && !activity.isLoading2) {
                    CacheKey current = activity.currentSource;
                    CacheKey playlist = (CacheKey) result;
                    // Applies the result only when the source is unchanged and xmltvRequestId
                    // still equals this task's requestId; any other counter value means a
                    // different request.
                    if (Intrinsics.areEqual(current, playlist) && activity.xmltvRequestId == requestId) {
                        // On success, the raw XMLTV text from arg (not the parsed guide) is stored
                        // in the vault under the playlist's cache key, the guide is enabled in
                        // prefs, and the current channel's EPG is refreshed.
                        if (!(extraValue instanceof Result.Failure)) {
                            SearchIndex guide = (SearchIndex) extraValue;
                            ChannelRepository vault = activity.vault;
                            if (vault == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vault");
                                throw null;
                            }
                            vault.putSecureString(activity.xmltvCacheKey(playlist), (String) argValue);
                            PinManager settings = activity.appSettings;
                            if (settings == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                                throw null;
                            }
                            settings.prefs.edit().putBoolean("epg_enabled", true).apply();
                            activity.showToast(LocalizedStrings.translate(activity, "TV guide saved"));
                            ChannelEntry currentChannel2 = activity.currentChannel2;
                            if (currentChannel2 != null) {
                                activity.refreshEpg(currentChannel2);
                            }
                        }
                        // The error toast depends on Result.exceptionOrNull only. The vault write happens solely
                        // in the branch above, so the stored guide stays as it was.
                        if ((extraValue instanceof Result.Failure ? ((Result.Failure) extraValue).exception : null) != null) {
                            activity.showToast(LocalizedStrings.translate(activity,
                                    "Could not load XMLTV. Check the file or URL; the previous guide is unchanged."));
                        }
                    }
                }
                return;
            }
            case 4: {
                // Applies one channel's programmes only when no load is running, epgRetryCount
                // still equals requestId and the source is unchanged.
                if (!activity.isLoading2 && activity.epgRetryCount == requestId
                        && Intrinsics.areEqual(activity.currentSource, (CacheKey) extraValue)) {
                    // Field j must already hold the dialog; null throws
                    // UninitializedPropertyAccessException.
                    Object dialogRef = ((Ref.ObjectRef) argValue).element;
                    if (dialogRef == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dialog");
                        throw null;
                    }
                    ChannelDialog epgDialog = (ChannelDialog) dialogRef;
                    String entryId = ((ChannelEntry) playlistValue).id;
                    List items = (List) result;
                    // Finds the channel's position in epgDialog.channels, or -1 if it is absent.
                    // The same index addresses programmeSlots and matches a row view's
                    // selectedIndex.
                    Iterator iterator = epgDialog.channels.iterator();
                    int index = 0;
                    while (true) {
                        if (!iterator.hasNext()) {
                            index = -1;
                            break;
                        }
                        if (Intrinsics.areEqual(((EpgGridChannel) iterator.next()).entry.id, entryId)) {
                            break;
                        }
                        index++;
                    }
                    // A dismissed dialog is skipped, so a late result does not write into its
                    // slots.
                    if (index >= 0 && epgDialog.isShowing()) {
                        // Stores CollectionsKt.sortedWith of the items with TrackSorter(4) in the slot. Only the
                        // row view whose selectedIndex equals the index is invalidated, and the
                        // summary is refreshed only when that channel is the selected one.
                        epgDialog.programmeSlots.set(index, CollectionsKt.sortedWith(items, new TrackSorter(4)));
                        Iterator iterator2 = epgDialog.getVisibleRows().iterator();
                        Object found;
                        do {
                            if (!iterator2.hasNext()) {
                                found = null;
                                break;
                            }
                            found = iterator2.next();
                        } while (((TimelineView) found).selectedIndex != index);
                        View view = (TimelineView) found;
                        if (view != null) {
                            view.invalidate();
                        }
                        if (index == epgDialog.selectedIndex) {
                            epgDialog.updateSummary();
                        }
                    }
                }
                return;
            }
            case 5: {
                Set contentTypes = MainActivity.contentTypes;
                GroupListSource progress = (GroupListSource) argValue;
                if (progress != null) {
                    progress.runOnUiThread();
                }
                MainActivity owner = this.activity;
                int reqId = this.requestId;
                CacheKey playlist = (CacheKey) playlistValue;
                Dialog dialog = (Dialog) result;
                // Everything below runs only while isDialogCurrent still holds for this request,
                // playlist and dialog.
                if (owner.isDialogCurrent(reqId, playlist, dialog)) {
                    boolean failed = extraValue instanceof Result.Failure;
                    String httpSuffix = "";
                    if (!failed) {
                        Capabilities provider = (Capabilities) extraValue;
                        if (owner.isDialogCurrent(reqId, playlist, dialog)) {
                            LinearLayout layout = MainActivity.createColumn(owner);
                            layout.setPadding(owner.dp(16), owner.dp(8), owner.dp(16), owner.dp(8));
                            List formatList = provider.declared;
                            boolean valid = provider.valid;
                            boolean declared = provider.present;
                            String summary;
                            // The summary reports the first case that applies, in this order:
                            // undeclared, invalid, empty, and otherwise the declared list.
                            if (!declared) {
                                summary = "Provider formats: Unknown\nThe provider did not declare allowed_output_formats. No format support is assumed.";
                            } else if (!valid) {
                                summary = "Provider formats: Invalid\nThe declaration was malformed or exceeded the supported metadata limit. No format is selected.";
                            } else if (formatList.isEmpty()) {
                                summary = "Provider formats: Empty declaration\nThe provider returned no allowed output formats. No format is selected.";
                            } else {
                                // The list shown is CollectionsKt.take with 12, which matches the
                                // omitted-formats note appended when there are more than 12
                                // entries.
                                Iterable shown = CollectionsKt.take(formatList, 12);
                                int capacity = CollectionsKt.collectionSizeOrDefault(shown, 10);
                                ArrayList names = new ArrayList<>(capacity);
                                for (String name : (Iterable<String>) shown) {
                                    // A name must be 1 to 32 letters, digits, underscores or
                                    // hyphens, otherwise it becomes "[invalid identifier]". Valid
                                    // names longer than 24 characters become StringsKt.take(name, 24)
                                    // plus an ellipsis. Example: "a b" is replaced, and a
                                    // 30-character name is shortened.
                                    Pattern pattern = Pattern.compile("[a-zA-Z0-9_-]{1,32}");
                                    if (!pattern.matcher(name).matches()) {
                                        name = "[invalid identifier]";
                                    } else if (name.length() > 24) {
                                        name = StringsKt.take(name, 24).concat("\u2026");
                                    }
                                    names.add(name);
                                }
                                String joined = CollectionsKt.joinToString(names, ", ", "", "", -1, "...", null)
                                        + (formatList.size() > 12 ? " \u2026 (more formats omitted)" : "");
                                List supported;
                                // Runs the declared formats through the FormatStep(13),
                                // FormatStep(14) and FormatStep(29) stages and collects what
                                // remains with SequencesKt.toList.
                                if (declared && valid) {
                                    Sequence sequence = CollectionsKt.asSequence(formatList);
                                    ValueMapper mapStep = new ValueMapper(13);
                                    Sequence mapped = SequencesKt.map(sequence, mapStep);
                                    ValueMapper keepStep = new ValueMapper(14);
                                    Sequence kept = SequencesKt.filter(mapped, keepStep);
                                    ValueMapper dropStep = new ValueMapper(29);
                                    supported = SequencesKt.toList(SequencesKt.distinctBy(kept, dropStep));
                                } else {
                                    supported = choices;
                                }
                                summary = "Provider formats: Declared\n" + joined + "\n\n" + (supported.isEmpty()
                                        ? "None of the declared formats are supported by this player."
                                        : ResultFormatter.concat("Supported choices: ", CollectionsKt.joinToString(supported, ", ", "", "", -1, "...", null)))
                                        + "\nA declaration does not guarantee playback or account access.";
                            }
                            layout.addView(MainActivity.createLabel(owner, summary, 15.0F));
                            SubtitleSourceHelper liveFormats = owner.liveFormats;
                            if (liveFormats == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("liveFormats");
                                throw null;
                            }
                            // Only a stored output format of exactly "ts" reads as MPEG-TS; any
                            // other value is shown as HLS.
                            layout.addView(MainActivity.createLabel(owner,
                                    owner.formatText("Configured output: %1$s. Auto selects a format declared by the provider when live channels reload.",
                                    liveFormats.getFormat(playlist).equals("ts") ? "MPEG-TS" : "HLS (M3U8)"), 13.0F));
                            // Recomputed outside the summary branches because the radio choices
                            // are needed for every summary. When the declaration is unknown or
                            // invalid, choices keeps its initial value.
                            List supported2;
                            if (declared && valid) {
                                Sequence sequence = CollectionsKt.asSequence(formatList);
                                ValueMapper mapStep = new ValueMapper(13);
                                Sequence mapped = SequencesKt.map(sequence, mapStep);
                                ValueMapper keepStep = new ValueMapper(14);
                                Sequence kept = SequencesKt.filter(mapped, keepStep);
                                ValueMapper dropStep = new ValueMapper(29);
                                supported2 = SequencesKt.toList(SequencesKt.distinctBy(kept, dropStep));
                            } else {
                                supported2 = choices;
                            }
                            // When any format is supported, choices becomes CollectionsKt.plus of an "auto"
                            // list and the supported formats, and fallback follows it.
                            if (!supported2.isEmpty()) {
                                choices = CollectionsKt.plus(CollectionsKt.listOf("auto"), supported2);
                                fallback = choices;
                            }
                            Ref.ObjectRef selected = new Ref.ObjectRef();
                            SubtitleSourceHelper liveFormats2 = owner.liveFormats;
                            if (liveFormats2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("liveFormats");
                                throw null;
                            }
                            String initial;
                            // Starts on "auto" when the playlist is in auto mode and there are
                            // choices. Otherwise it starts on the choice equal to the configured
                            // output format, or null when none matches, which leaves every button
                            // unchecked.
                            if (!liveFormats2.isAutoMode(playlist) || choices.isEmpty()) {
                                Iterator iterator = choices.iterator();
                                while (true) {
                                    Object candidate;
                                    if (iterator.hasNext()) {
                                        candidate = iterator.next();
                                        String format = (String) candidate;
                                        SubtitleSourceHelper liveFormats3 = owner.liveFormats;
                                        if (liveFormats3 == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("liveFormats");
                                            throw null;
                                        }
                                        if (!Intrinsics.areEqual(format, liveFormats3.getFormat(playlist))) {
                                            continue;
                                        }
                                    } else {
                                        candidate = null;
                                    }
                                    initial = (String) candidate;
                                    break;
                                }
                            } else {
                                initial = "auto";
                            }
                            selected.element = initial;
                            ViewGroup group = new RadioGroup(owner);
                            for (String format : (List<String>) choices) {
                                RadioButton button = new RadioButton(owner);
                                button.setId(View.generateViewId());
                                // "auto" shows as the provider option and exactly "ts" as MPEG-TS;
                                // every other value is labelled HLS.
                                button.setText(Intrinsics.areEqual(format, "auto") ? "Auto (provider)"
                                        : Intrinsics.areEqual(format, "ts") ? "MPEG-TS (.ts)" : "HLS (.m3u8)");
                                // -1 is the ARGB int for opaque white.
                                button.setTextColor(-1);
                                button.setChecked(Intrinsics.areEqual(format, selected.element));
                                // Every button shares the same selected object, so the latest
                                // click decides what it holds.
                                button.setOnClickListener(new ClickListener(selected, format, 3));
                                group.addView(button);
                            }
                            layout.addView(group);
                            AlertDialog.Builder builder = new AlertDialog.Builder(owner)
                                    .setTitle(LocalizedStrings.translate(owner, "Provider formats"));
                            ScrollView scroll = new ScrollView(owner);
                            scroll.addView(layout);
                            AlertDialog.Builder builder1 = builder.setView(scroll)
                                    .setNegativeButton(LocalizedStrings.translate(owner, "Close"), null);
                            // Apply is added only when there is something to choose. It is created
                            // with a null listener, and FormatDialogShowListener is given choices,
                            // selected and the request identity.
                            if (!choices.isEmpty()) {
                                builder1.setPositiveButton(LocalizedStrings.translate(owner, "Apply selected format"), null);
                            }
                            AlertDialog formatDialog = builder1.create();
                            ShowListener listener = new ShowListener(choices, formatDialog, selected, owner, reqId, playlist, dialog, provider);
                            Dialog shownDialog = formatDialog;
                            shownDialog.setOnShowListener(listener);
                            shownDialog.show();
                        }
                    }
                    // Checked whether or not a formats dialog was built; a non-null Result.exceptionOrNull
                    // result shows the error dialog.
                    Throwable error = extraValue instanceof Result.Failure ? ((Result.Failure) extraValue).exception : null;
                    if (error != null) {
                        // Takes the three-digit status from messages such as "HTTP 404 Not Found",
                        // giving the suffix " (HTTP 404)". A null message is treated as empty, so
                        // the suffix stays empty.
                        Pattern pattern = Pattern.compile("HTTP ([0-9]{3})");
                        String message = error.getMessage();
                        if (message == null) {
                            message = "";
                        }
                        Matcher matcher = pattern.matcher(message);
                        MatchResult match = new Regex(pattern).find(message, 0);
                        String statusCode;
                        if (match != null) {
                            statusCode = (String) ((List) match.getGroupValues()).get(1);
                        } else {
                            statusCode = null;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(owner)
                                .setTitle(LocalizedStrings.translate(owner, "Provider formats"));
                        if (statusCode != null) {
                            String suffix = ResultFormatter.concat(" (HTTP ", statusCode, ")");
                            if (suffix != null) {
                                httpSuffix = suffix;
                            }
                        }
                        builder.setMessage(owner.formatText("Could not read provider format metadata%1$s. Nothing changed. No alternative URL or identity was attempted.",
                                httpSuffix)).setPositiveButton(LocalizedStrings.translate(owner, "Close"), null).show();
                    }
                }
                return;
            }
            // Blocking work. Parses the XMLTV content once with guideLoader, then maps each entry
            // id to its programmes looked up by epgId, epgName and name. A repeated id overwrites
            // the earlier value.
            default: {
                MainActivity owner = this.activity;
                String content = (String) argValue;
                Iterable entries = (ArrayList) extraValue;
                Set contentTypes = MainActivity.contentTypes;
                Object programmes;
                try {
                    SearchIndex guide = owner.guideLoader.load(content, false);
                    // The capacity is MapsKt.mapCapacity of the collection-size hint, but never less than
                    // 16.
                    int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries, 10));
                    int size = capacity >= 16 ? capacity : i;
                    LinkedHashMap map = new LinkedHashMap<>(size);
                    programmes = map;
                    for (ChannelEntry entry : (Iterable<ChannelEntry>) entries) {
                        // Checked once per entry so an interrupted load stops early. The
                        // InterruptedException is caught below and, like any parse error, posted
                        // as a Result.Failure instead of the map.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException();
                        }
                        map.put(entry.id, guide.find(entry.epgId, entry.epgName, entry.name));
                    }
                } catch (Throwable e) {
                    programmes = new Result.Failure(e);
                }
                Ref.ObjectRef ref = (Ref.ObjectRef) result;
                int reqId = this.requestId;
                CacheKey playlist = (CacheKey) playlistValue;
                // Posts either the map or the Result.Failure together with reqId and playlist, so the
                // receiver can tell whether the result is current.
                owner.runOnUiThread(new MainActivityTask(programmes, owner, reqId, playlist, ref, 4));
                return;
            }
        }
    }

    /**
     * Mode 3: the progress handle goes in playlistArg and the playlist in dialogArg. extraArg
     * holds the parsed guide or a Result.Failure, and arg holds the raw text that gets stored on success.
     */
    public PlaylistTask(GroupListSource source, MainActivity activity, CacheKey playlist, int requestId, Object dialog, String content) {
        this.mode = 3;
        this.playlistArg = source;
        this.activity = activity;
        this.dialogArg = playlist;
        this.requestId = requestId;
        this.extraArg = dialog;
        this.arg = content;
    }

    /**
     * Mode 1: the String parameter becomes the search query in arg, and the Ref.ObjectRef is passed on to
     * the posted UI tasks.
     */
    public PlaylistTask(MainActivity activity, ChannelEntry ep, CacheKey accountName, String interceptLock, int accountDetails, Ref.ObjectRef foreverDownloader) {
        this.mode = 1;
        this.activity = activity;
        this.playlistArg = ep;
        this.dialogArg = accountName;
        this.arg = interceptLock;
        this.requestId = accountDetails;
        this.extraArg = foreverDownloader;
    }

    /**
     * Mode 4, built by mode 2. dialogArg carries the channel's programme list, and extraArg
     * carries the CacheKey compared with the current source.
     */
    public PlaylistTask(Ref.ObjectRef foreverDownloader, ChannelEntry ep, List channels, MainActivity activity, int length, CacheKey dialog) {
        this.mode = 4;
        this.arg = foreverDownloader;
        this.playlistArg = ep;
        this.dialogArg = channels;
        this.activity = activity;
        this.requestId = length;
        this.extraArg = dialog;
    }

    /**
     * Mode 6: arg carries the XMLTV text to parse, extraArg the ChannelEntry list to match, and
     * dialogArg the Ref.ObjectRef passed to the UI task.
     */
    public PlaylistTask(MainActivity activity, String intro, ArrayList entries, int length, CacheKey dialog, Ref.ObjectRef loadingView) {
        this.mode = 6;
        this.activity = activity;
        this.arg = intro;
        this.extraArg = entries;
        this.requestId = length;
        this.playlistArg = dialog;
        this.dialogArg = loadingView;
    }
}
