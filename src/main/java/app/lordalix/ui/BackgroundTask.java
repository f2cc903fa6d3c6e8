/*
 * Bundles four untyped arguments with an integer kind so that one Function0 can carry any of seven
 * deferred actions. invoke casts the arguments as its kind requires and runs that branch. The
 * branches queue subtitle work, open a subtitle background chooser, test favourites, reopen a
 * channel after a sheet closes, save a PIN-protected category set, fetch subtitle text, and apply
 * a finished subtitle download. Kind 2 returns a Boolean, kind 5 returns a String and the rest
 * return Unit, so callers must read the result as the kind they built.
 */
package app.lordalix.ui;

import android.content.SharedPreferences;
import android.widget.Toast;

import app.audio.ActionRunnable;
import app.lordalix.MainActivity;
import app.subtitles.SubtitleSourceHelper;
import app.subtitles.SubtitleTask;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/** Deferred actions for the main activity and its dialogs; {@code kind} selects which one runs. */
public final class BackgroundTask implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Arguments are stored as given, with no casts or null checks, so a wrong type for the chosen
     * kind only fails later with a ClassCastException inside invoke.
     */
    public BackgroundTask(Object a, Object b, Object c, Object d, int kind) {
        this.kind = kind;
        this.first = a;
        this.second = b;
        this.third = c;
        this.fourth = d;
    }

    @Override public final Object invoke() {
        switch (kind) {
            case 0:
            {
                MainActivity activity = (MainActivity) first;
                ThreadPoolExecutor executor = activity.backgroundExecutor;
                // Kind 0 expects the activity, an OfflineManager, a CacheKey and a MyListView. It
                // only queues a kind-2 SubtitleTask on the activity's backgroundExecutor, so
                // invoke returns before that work runs.
                executor.execute(new SubtitleTask(activity, (OfflineManager) second, (CacheKey) third, (MyListView) fourth, 2));
                return kotlin.Unit.INSTANCE;
            }

            case 1:
            {
                MainActivity activity = (MainActivity) first;
                String s = LocalizedStrings.translate(activity, "Subtitle background");
                PlaybackSettings call = (PlaybackSettings) third;
                boolean hasSelection = call.hasSelection();
                ArrayList<String> labels = (ArrayList<String>) second;
                // The selected label is read one slot past the stored index, so selectedIndex 0
                // shows labels.get(1) and 2 shows labels.get(3). With no selection the literal Off
                // is passed instead.
                String selected = hasSelection ? labels.get(call.selectedIndex() + 1) : "Off";
                PlaylistUtil.showChoiceDialog(activity, s, labels, selected, new MainActivityCallback(activity, 23), new CatalogueAction(call, labels, (SettingsRowAction) fourth, 4));
                return kotlin.Unit.INSTANCE;
            }

            case 2:
            {
                MainActivity activity = (MainActivity) first;
                LibraryStore libraryStore = activity.libraryPreferences;
                // If libraryPreferences has not been set yet, this throws an
                // uninitialized-property exception rather than continuing with a null store.
                if (libraryStore == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                    throw null;
                }
                HashSet favorites = libraryStore.getFavorites((String) second);
                if (activity.libraryPreferences == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                    throw null;
                }
                // Returns true when the favourites set holds either the composite cache key for
                // this CacheKey and channel or the bare channel id. It is false only when both
                // lookups miss.
                return !favorites.contains(LibraryStore.cacheKey((CacheKey) third, (ChannelEntry) fourth)) && !favorites.contains(((ChannelEntry) fourth).id) ? false : true;
            }

            case 3:
            {
                MainActivity activity = (MainActivity) first;
                activity.bottomSheet = null;
                // The reopen runs only when nothing is loading and the current channel still
                // equals the captured one in second. A stale action therefore does nothing after
                // the channel has changed.
                if (!activity.isLoading2 && kotlin.jvm.internal.Intrinsics.areEqual(activity.currentChannel2, (ChannelEntry) second)) {
                    ChannelEntry channel = (ChannelEntry) fourth;
                    EpisodeContext context = (EpisodeContext) third;
                    // With an episode context and the current source equal to the active category,
                    // the VOD details are reopened from the context's fields. Otherwise the
                    // channel goes through the parental lock check.
                    if (context != null && kotlin.jvm.internal.Intrinsics.areEqual(activity.currentSource, activity.activeCategory)) {
                        activity.openVodDetails(context.series, channel, context.kind, context.key, false, context.dialog);
                    } else {
                        activity.checkParentalLock(channel);
                    }
                }
                return kotlin.Unit.INSTANCE;
            }

            case 4:
            {
                MainActivity activity = (MainActivity) first;
                String lockKey = (String) second;
                Set<String> selection = (Set<String>) third;
                String pin = (String) fourth;
                PinManager pinManager = activity.appSettings;
                if (pinManager == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                    throw null;
                }
                if (pin == null) {
                    pin = "";
                }
                PinResult result;
                // A null PIN is first turned into an empty string. Validation, verification and
                // the write then all happen under PinManager.LOCK, so concurrent saves cannot
                // interleave between checking the PIN and storing the set.
                synchronized (PinManager.LOCK) {
                    String key = PinManager.scopeKey(lockKey);
                    for (String item : selection) {
                        // A blank identifier, or one over 1024 characters, aborts with
                        // IllegalArgumentException before the PIN is checked. In that case no
                        // result is posted to the UI thread.
                        if (kotlin.text.StringsKt.isBlank(item) || item.length() > 1024) {
                            throw new IllegalArgumentException("Invalid category identifier");
                        }
                    }
                    result = pinManager.verifyPin(pin);
                    if (result == PinResult.SUCCESS) {
                        // Only a SUCCESS result writes the selection, copied into a new set, under
                        // the key scoped from lockKey.
                        SharedPreferences.Editor putStringSet = pinManager.prefs.edit().putStringSet(key, kotlin.collections.CollectionsKt.toSet(selection));
                        PinManager.commitOrThrow(putStringSet);
                    }
                }
                // Every verification result, whether it succeeded or not, is posted to the UI
                // thread together with lockKey.
                activity.runOnUiThread(new ActionRunnable(activity, result, lockKey, 5));
                return kotlin.Unit.INSTANCE;
            }

            case 5:
            {
                long fileId = ((SubtitleResult) third).fileId;
                SubtitleSourceHelper helper = (SubtitleSourceHelper) second;
                // The Download is stored into the shared ObjectRef before its bytes are fetched,
                // so the caller still holds it if downloadBytes throws.
                Download download = helper.requestDownload(fileId, (Session) fourth);
                ((kotlin.jvm.internal.Ref.ObjectRef) first).element = download;
                String link = download.link;
                byte[] download2 = helper.downloadBytes(link);
                // The fetched bytes are decoded as UTF-8 and returned as the subtitle text.
                return new String(download2, kotlin.text.Charsets.UTF_8);
            }

            default:
            {
                Serializable value = (Serializable) first;
                SubtitleSheetDialog sheet = (SubtitleSheetDialog) second;
                // The default kind receives a result value that is either a Result.Failure or a
                // Pair of the saved file and its language.
                if (!(value instanceof kotlin.Result.Failure)) {
                    kotlin.Pair pair = (kotlin.Pair) value;
                    File file = (File) pair.getFirst();
                    String language = (String) pair.getSecond();
                    SubtitleSourceHelper helper = sheet.player;
                    String translatedTo = (String) fourth;
                    String name = ((SubtitleResult) third).release.concat(translatedTo.length() > 0 ? " (AI)" : "");
                    MainActivity owner = (MainActivity) helper.primary;
                    ChannelEntry current = owner.currentChannel2;
                    // Only attach the subtitle if the same stream is still playing.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(current != null ? owner.subtitleKeyFor(current) : null, (String) helper.secondary)) {
                        String url = "file://" + file.getAbsolutePath();
                        // Any last .srt is cut off and one is added back, so Film.srt stays
                        // Film.srt and Film becomes Film.srt.
                        int lastIndexOf = name.lastIndexOf(".srt", kotlin.text.StringsKt.getLastIndex(name));
                        if (lastIndexOf != -1) {
                            name = name.substring(0, lastIndexOf);
                        }
                        ((MainActivity) helper.primary).addSubtitleTrack(url, name.concat(".srt"), language, true, true);
                    }
                    // The toast and the dismissal happen even when no track was attached because a
                    // different stream is now playing.
                    String message = "Subtitles: " + PlaylistUtilsKt.languageLabel(language) + (translatedTo.length() > 0 ? " (AI translated)" : "");
                    Toast.makeText(sheet.activity, message, 0).show();
                    sheet.dismiss();
                }
                // On failure the sheet stays open, shows the exception message (or Download
                // failed. when there is none) and rebuilds its list.
                Throwable error = value instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) value).exception : null;
                if (error != null) {
                    String message = error.getMessage();
                    sheet.statusText = message == null ? "Download failed." : message;
                    sheet.populateSubtitles();
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
