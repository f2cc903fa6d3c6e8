/*
 * Packages eight different UI jobs as one Kotlin Function0, so each can be handed to code that
 * runs a no-argument callback. invoke switches on action and casts target, extra and payload to
 * the types that job expects. Jobs 0 to 5 act on the main activity or the playlist panel: copying
 * a device code, picking the VOD audio language, opening a channel, changing the PIN and
 * refreshing playlists. Job 6 renders a subtitle search outcome, and every other action value
 * handles a subtitle download outcome; both take a payload that is either a value or a kotlin
 * Result.Failure.
 */
package app.lordalix.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.lordalix.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/* Runs one of several UI actions, chosen by action. */
public final class ActionTask implements kotlin.jvm.functions.Function0 {
    /**
     * Selects the branch of invoke; values 0 to 6 have their own case and every other value falls
     * to the subtitle download handler.
     */
    public final int action;
    /**
     * target, extra and payload are untyped and each branch casts them, so pairing an action with
     * the wrong objects fails with ClassCastException when invoke runs, not at construction.
     */
    public final Object target;
    public final Object extra;
    public final Object payload;

    /**
     * Argument order here is payload, target, extra, unlike the activity constructor below, which
     * takes the target first; mixing the two up swaps the casts in invoke.
     */
    public ActionTask(Object payload, Object target, Object extra, int action) {
        this.action = action;
        this.payload = payload;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Form for branches whose target is the main activity.
     */
    public ActionTask(MainActivity activity, Object payload, Object extra, int action) {
        this.action = action;
        this.target = activity;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Always builds action 5, which copies the code in payload from the playlist panel, anchored
     * at the layout in extra.
     */
    public ActionTask(PlaylistPanel target, LinearLayout extra, String payload) {
        this.action = 5;
        this.target = target;
        this.extra = extra;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        // Every branch returns Unit; results reach the UI only through side effects.
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.action) {
            // Action 0 hands the device code in payload to UiHelpers, together with the activity
            // and the playlist manager.
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                PlaylistManager playlistManager = (PlaylistManager) this.extra;
                UiHelpers.copyDeviceCode((String) this.payload, mainActivity, playlistManager);
                return unit;
            // Action 1 offers VOD audio choices and passes the selection to a CatalogueAction
            // built from the settings, the activity and the PlayerTask in extra.
            case 1:
                Set set = MainActivity.contentTypes;
                MainActivity mainActivity2 = (MainActivity) this.target;
                String translate = LocalizedStrings.translate(mainActivity2, "VOD audio");
                List fixedChoices = kotlin.collections.ArraysKt.asList(new String[]{"device", "original"});
                Iterable languageCodes = SubtitleTranslator.languageNames.keySet();
                ArrayList otherLanguages = new ArrayList();
                for (Object code : languageCodes) {
                    if (!kotlin.jvm.internal.Intrinsics.areEqual(code, "ckb")) {
                        otherLanguages.add(code);
                    }
                }
                // Choice order is the two fixed entries "device" and "original", then every
                // language key of SubtitleTranslator except "ckb" in map order, then "hi", "ur"
                // and "ru".
                ArrayList choices = (ArrayList) kotlin.collections.CollectionsKt.plus(kotlin.collections.CollectionsKt.plus(fixedChoices, otherLanguages), kotlin.collections.ArraysKt.asList(new String[]{"hi", "ur", "ru"}));
                PlaybackSettings playbackSettings = (PlaybackSettings) this.payload;
                String current = playbackSettings.getVodAudio();
                CatalogueAction catalogueAction = new CatalogueAction(playbackSettings, mainActivity2, (PlayerTask) this.extra, 2);
                PlaylistUtil.showChoiceDialog(mainActivity2, translate, choices, current, new ValueMapper(7), catalogueAction);
                return unit;
            // Action 2 opens the channel in payload: series trigger a background series-info
            // fetch, and other entries play in an external player or in the built-in ExoPlayer.
            case 2:
                Set set2 = MainActivity.contentTypes;
                ChannelEntry channel = (ChannelEntry) this.payload;
                MainActivity mainActivity3 = (MainActivity) this.target;
                if (channel.series) {
                    // With no current source, a series entry does nothing.
                    CacheKey cacheKey = mainActivity3.currentSource;
                    if (cacheKey != null) {
                        SeriesReturn seriesReturn = (SeriesReturn) this.extra;
                        // No return point was supplied, so one is captured from the current
                        // browser: the channel list (copied unless it is a PagedChannelList),
                        // category, content type, focus state with this channel marked, a copy of
                        // cachedParams and the current key.
                        if (seriesReturn == null) {
                            List channels = mainActivity3.channelList2;
                            List H0 = !(channels instanceof PagedChannelList) ? kotlin.collections.CollectionsKt.toList(channels) : channels;
                            String str = mainActivity3.selectedCategory2;
                            String str2 = mainActivity3.contentType2;
                            AppHost catalogView = mainActivity3.focusHost;
                            BrowseState browseState = catalogView != null ? BrowseState.withFocused(catalogView.captureState(), channel) : null;
                            seriesReturn = new SeriesReturn(H0, str, str2, browseState, kotlin.collections.MapsKt.toMap(mainActivity3.cachedParams), mainActivity3.currentKey());
                        }
                        // currentSize is incremented and the new value goes to the fetch task, so
                        // each request carries its own number.
                        int i2 = mainActivity3.currentSize + 1;
                        mainActivity3.currentSize = i2;
                        mainActivity3.submitTask(new FetchSeriesInfoTask(mainActivity3, cacheKey, channel, i2, seriesReturn));
                    }
                } else if (!mainActivity3.playerChoice().equals("internal")) {
                    mainActivity3.openInExternalPlayer(channel);
                } else {
                    boolean a = kotlin.jvm.internal.Intrinsics.areEqual(mainActivity3.contentType2, "live");
                    String url = channel.url;
                    // The same live channel was picked again while a delayed channelList runnable
                    // is queued: the pending post is cancelled, the runnable runs at once, and the
                    // browser hides.
                    if (a && kotlin.jvm.internal.Intrinsics.areEqual(mainActivity3.contentType, "live")) {
                        ChannelEntry channelEntry = mainActivity3.currentChannel2;
                        if (kotlin.jvm.internal.Intrinsics.areEqual(channelEntry != null ? channelEntry.url : null, url)) {
                            Runnable filteredListView3 = mainActivity3.channelList;
                            if (filteredListView3 != null) {
                                mainActivity3.mainHandler.removeCallbacks(filteredListView3);
                                filteredListView3.run();
                                mainActivity3.hideBrowser(true);
                                return unit;
                            }
                        }
                    }
                    // Same live channel, EPG available, no player error and the stream resumable:
                    // playback only resumes if paused and focus goes to the player, with
                    // liveResumed recording this shortcut.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(mainActivity3.contentType2, "live") && kotlin.jvm.internal.Intrinsics.areEqual(mainActivity3.contentType, "live")) {
                        ChannelEntry channelEntry2 = mainActivity3.currentChannel2;
                        if (kotlin.jvm.internal.Intrinsics.areEqual(channelEntry2 != null ? channelEntry2.url : null, url) && mainActivity3.isEpgAvailable) {
                            androidx.media3.exoplayer.ExoPlayer player = mainActivity3.player;
                            if (player.getPlayerError() == null && mainActivity3.isLiveResumable()) {
                                androidx.media3.exoplayer.ExoPlayer player2 = mainActivity3.player;
                                if (!player2.getPlayWhenReady()) {
                                    mainActivity3.resumePlayback();
                                }
                                mainActivity3.focusPlayer();
                                mainActivity3.liveResumed = true;
                                mainActivity3.hideBrowser(true);
                                return unit;
                            }
                        }
                    }
                    // A different URL starts fresh playback; the same URL (a live one that failed
                    // the checks above, or any VOD entry) only resumes.
                    ChannelEntry channelEntry3 = mainActivity3.currentChannel2;
                    if (!kotlin.jvm.internal.Intrinsics.areEqual(channelEntry3 != null ? channelEntry3.url : null, url)) {
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        boolean z;
                        if (kotlin.jvm.internal.Intrinsics.areEqual(mainActivity3.contentType2, "live") && kotlin.jvm.internal.Intrinsics.areEqual(mainActivity3.contentType, "live") && !mainActivity3.dialogShowing) {
                            // A live channel picked within 600 ms of the previous one counts as a quick re-press.
                            long sinceLast = elapsedRealtime - mainActivity3.lastTouchTime;
                            if (0L <= sinceLast && sinceLast < 600L) {
                                z = true;
                            } else {
                                z = false;
                            }
                        } else {
                            z = false;
                        }
                        // isActive is true only while startPlayback runs, then it is reset.
                        // Example: with lastTouchTime 10000, now 10400 gives 400, so true; now
                        // 10700 gives 700, so false.
                        mainActivity3.isActive = z;
                        // Only live selections update lastTouchTime, so a VOD pick does not open a
                        // quick re-press window.
                        if (kotlin.jvm.internal.Intrinsics.areEqual(mainActivity3.contentType2, "live")) {
                            mainActivity3.lastTouchTime = elapsedRealtime;
                        }
                        mainActivity3.startPlayback(channel);
                        mainActivity3.isActive = false;
                    } else {
                        mainActivity3.resumePlayback();
                    }
                    // A pending lastLoadTime is a seek position applied only to non-live content;
                    // it is cleared either way, so it is used at most once.
                    Number number = mainActivity3.lastLoadTime;
                    if (number != null) {
                        long longValue = number.longValue();
                        if (!kotlin.jvm.internal.Intrinsics.areEqual(mainActivity3.contentType2, "live")) {
                            androidx.media3.exoplayer.ExoPlayer playerControl = mainActivity3.player;
                            playerControl.seekTo(longValue);
                        }
                    }
                    mainActivity3.lastLoadTime = null;
                    // While a dialog is showing the browser stays up; otherwise it hides, passing
                    // true for non-live content and false for live.
                    if (!mainActivity3.dialogShowing) {
                        mainActivity3.hideBrowser(!kotlin.jvm.internal.Intrinsics.areEqual(mainActivity3.contentType2, "live"));
                    }
                }
                return unit;
            // Action 3 sets the new PIN in payload; when a PIN is already configured, the current
            // PIN in extra must verify, with null treated as empty.
            case 3:
                MainActivity mainActivity4 = (MainActivity) this.target;
                String newPin = (String) this.payload;
                String str3 = (String) this.extra;
                PinManager pinManager = mainActivity4.appSettings;
                PinResult pinResult;
                // Checking and writing under PinManager.LOCK keeps the verify and the store from
                // interleaving with other code that holds the same lock.
                synchronized (PinManager.LOCK) {
                    // Checks run in order: format first (INVALID_PIN), then the old PIN only if
                    // one exists; a failed verify leaves its own result in pinResult and nothing
                    // is written.
                    if (!PinManager.isPinFormat(newPin)) {
                        pinResult = PinResult.INVALID_PIN;
                    } else if (!pinManager.isPinConfigured() || (pinResult = pinManager.verifyPin(str3 == null ? "" : str3)) == PinResult.SUCCESS) {
                        // Store a fresh salt and the hash of the new PIN, clearing any lockout state.
                        byte[] salt = new byte[16];
                        PinManager.RANDOM.nextBytes(salt);
                        byte[] hash = PinManager.deriveKey(newPin, salt);
                        SharedPreferences.Editor editor = pinManager.prefs.edit();
                        // Base64 flag 2 is NO_WRAP, so the stored salt and hash contain no line
                        // breaks.
                        String encodedSalt = Base64.encodeToString(salt, 2);
                        SharedPreferences.Editor editor1 = editor.putString("pin_salt", encodedSalt);
                        String encodedHash = Base64.encodeToString(hash, 2);
                        // The iteration count 120000 is stored beside the salt and hash in the
                        // same commit.
                        SharedPreferences.Editor editor2 = editor1.putString("pin_hash", encodedHash)
                                .putInt("pin_iterations", 120000).remove("pin_failures").remove("pin_blocked_until");
                        PinManager.commitOrThrow(editor2);
                        // The derived hash is zeroed after the commit, so the array no longer
                        // holds it.
                        Arrays.fill(hash, 0, hash.length, (byte) 0);
                        pinResult = PinResult.SUCCESS;
                    }
                }
                final PinResult postedResult = pinResult;
                // handlePinResult runs on the UI thread; Activity.runOnUiThread calls it at once
                // if already there and posts it otherwise.
                mainActivity4.runOnUiThread(() -> mainActivity4.handlePinResult(postedResult));
                return unit;
            // Action 4 refreshes library snapshot entries first and then the playlists, with a
            // null playlist list counted as empty. Each is passed to refreshSource(source, true),
            // then the panel reloads and a confirmation is shown.
            case 4:
                GroupListSource reporter = (GroupListSource) this.payload;
                // The optional reporter in payload runs before any refresh starts.
                if (reporter != null) {
                    reporter.runOnUiThread();
                }
                MainActivity mainActivity5 = (MainActivity) this.target;
                Object librarySnapshot = mainActivity5.librarySnapshot;
                List playlists = mainActivity5.getPlaylists();
                List playlists2 = playlists == null ? kotlin.collections.EmptyList.INSTANCE : playlists;
                for (CacheKey source : (ArrayList<CacheKey>) kotlin.collections.CollectionsKt.plus((List) librarySnapshot, playlists2)) {
                    mainActivity5.refreshSource(source, true);
                }
                PlaylistPanel syncController = mainActivity5.dataSource;
                if (syncController != null) {
                    syncController.refreshPlaylists();
                }
                PlaylistManager playlistManager2 = (PlaylistManager) this.extra;
                MainActivity activity = playlistManager2.activity;
                Set set3 = MainActivity.contentTypes;
                playlistManager2.showMessage(LocalizedStrings.translate(activity, "Playlists refreshed."));
                return unit;
            // Action 5 delegates to PlaylistPanel.copyDeviceCode with the anchor layout and the
            // code.
            case 5:
                PlaylistPanel syncController2 = (PlaylistPanel) this.target;
                LinearLayout anchor = (LinearLayout) this.extra;
                String value = (String) this.payload;
                syncController2.copyDeviceCode(anchor, value);
                return unit;
            // Action 6 takes the search outcome in payload, either a List of SubtitleResult or a
            // Result.Failure; extra is the SubtitleQuery whose title appears in the empty message.
            case 6:
                Object obj = this.payload;
                SubtitleSearchDialog dialog = (SubtitleSearchDialog) this.target;
                // A Result.Failure payload skips the rendering below. The error branch handles it when
                // Result.exceptionOrNull yields a Throwable.
                if (!(obj instanceof kotlin.Result.Failure)) {
                    List results = (List) obj;
                    // Old result rows are removed before either the empty message or the new rows
                    // appear.
                    dialog.resultsContainer.removeAllViews();
                    if (results.isEmpty()) {
                        // The English tip is added only when a translation target is set and
                        // English is not among the searched languages.
                        dialog.statusView.setText("No subtitles found for “" + ((SubtitleQuery) this.extra).title + "”. Edit the title or choose other languages." + (dialog.translateTo.length() > 0 && !dialog.selectedLanguages.contains("en") ? " Tip: search English subtitles and use AI translate." : ""));
                        dialog.queryField.requestFocus();
                    } else {
                        int size = results.size();
                        boolean z2;
                        Iterable iterable = results;
                        // Scans for any result with hashMatch; the legend in the status depends on
                        // it.
                        if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                            Iterator it3 = iterable.iterator();
                            while (true) {
                                if (it3.hasNext()) {
                                    if (((SubtitleResult) it3.next()).hashMatch) {
                                        z2 = true;
                                        break;
                                    }
                                } else {
                                    z2 = false;
                                    break;
                                }
                            }
                        } else {
                            z2 = false;
                        }
                        // The count is the full result size even though at most 80 rows are drawn,
                        // so 120 results show "120 subtitles" over 80 rows.
                        dialog.statusView.setText(size + " subtitles" + (z2 ? " · ✓ = made for this exact video file" : ""));
                        int i3 = 0;
                        // Each row is a vertical, focusable, clickable card tagged
                        // "subtitle-result-" plus its zero-based index; clicking hands the result
                        // to ClickListener mode 6.
                        for (Object obj2 : kotlin.collections.CollectionsKt.take(results, 80)) {
                            int i4 = i3 + 1;
                            SubtitleResult subtitleResult2 = (SubtitleResult) obj2;
                            LinearLayout linearLayout = new LinearLayout(dialog.getContext());
                            linearLayout.setOrientation(1);
                            linearLayout.setFocusable(true);
                            linearLayout.setClickable(true);
                            linearLayout.setTag("subtitle-result-" + i3);
                            linearLayout.setPadding(dialog.toPx(14), dialog.toPx(10), dialog.toPx(14), dialog.toPx(10));
                            int i5 = UiStyle.background;
                            Context context = linearLayout.getContext();
                            linearLayout.setBackground(UiStyle.roundedDrawable(context, UiStyle.surface, 0));
                            linearLayout.setOnFocusChangeListener(new FocusChangeHandler(4, linearLayout));
                            linearLayout.setOnClickListener(new ClickListener(dialog, subtitleResult2, 6));
                            TextView textView = new TextView(dialog.getContext());
                            textView.setText(subtitleResult2.language.toUpperCase(Locale.ROOT) + "  " + subtitleResult2.release);
                            textView.setTextSize(15.0f);
                            textView.setTextColor(-1);
                            textView.setMaxLines(2);
                            textView.setEllipsize(TextUtils.TruncateAt.END);
                            boolean hashMatch = subtitleResult2.hashMatch;
                            if (hashMatch) {
                                // Exact hash matches get a bold title.
                                textView.setTypeface(null, 1);
                            }
                            linearLayout.addView(textView);
                            double fps = subtitleResult2.fps;
                            // Details skip null parts and join the rest with "  ·  "; fps appears
                            // only when positive, with three decimals, e.g. 23.976 shows as
                            // "23.976 fps".
                            String details = kotlin.collections.CollectionsKt.joinToString(kotlin.collections.CollectionsKt.listOfNotNull(new String[]{hashMatch ? "✓ Exact match" : null, "⬇ " + subtitleResult2.downloads, subtitleResult2.hearingImpaired ? "Hearing impaired" : null, fps > 0.0d ? String.format(Locale.ROOT, "%.3f fps", Arrays.copyOf(new Object[]{Double.valueOf(fps)}, 1)) : null, subtitleResult2.trusted ? "Trusted" : null, subtitleResult2.machineTranslated ? "Machine translated" : null}), "  ·  ", "", "", -1, "...", null);
                            TextView textView2 = new TextView(dialog.getContext());
                            textView2.setText(details);
                            textView2.setTextSize(12.0f);
                            // Exact matches are green; all others are light grey, 0xFFCCCCCC.
                            textView2.setTextColor(hashMatch ? Color.rgb(140, 220, 140) : -3355444);
                            linearLayout.addView(textView2);
                            // Rows fill the width, wrap their height and sit 8 dp apart.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                            layoutParams.bottomMargin = dialog.toPx(8);
                            dialog.resultsContainer.addView(linearLayout, layoutParams);
                            i3 = i4;
                        }
                        // Focus moves to the first row; getChildAt returns null if no row was
                        // added.
                        View childAt = dialog.resultsContainer.getChildAt(0);
                        if (childAt != null) {
                            childAt.requestFocus();
                        }
                    }
                }
                // A failure shows its message or "Search failed."; a CatalogException with code
                // 401 also clears the stored session.
                Throwable a2 = obj instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) obj).exception : null;
                if (a2 != null) {
                    dialog.statusView.setText(a2.getMessage() != null ? a2.getMessage() : "Search failed.");
                    CatalogException catalogException;
                    if (a2 instanceof CatalogException) {
                        catalogException = (CatalogException) a2;
                    } else {
                        catalogException = null;
                    }
                    if (catalogException != null && catalogException.code == 401) {
                        dialog.settings.clearSession();
                    }
                }
                return unit;
            // The default branch handles the download outcome for the SubtitleResult in target,
            // shown in the dialog held in extra; payload is a Triple of file, Download and
            // translation language code, or a Result.Failure.
            default:
                SubtitleSearchDialog dialog2 = (SubtitleSearchDialog) this.extra;
                Object obj3 = this.payload;
                if (!(obj3 instanceof kotlin.Result.Failure)) {
                    kotlin.Triple triple = (kotlin.Triple) obj3;
                    File file = (File) triple.getFirst();
                    Download download = (Download) triple.getSecond();
                    String str4 = (String) triple.getThird();
                    SubtitleResult subtitle = (SubtitleResult) this.target;
                    // An empty code means no AI translation, so the subtitle's own language is
                    // reported; otherwise the translated code is.
                    String str5 = str4.length() == 0 ? subtitle.language : str4;
                    String release = subtitle.release;
                    // The label falls back to the download's file name when the release is blank,
                    // and gains " (AI → name)" when translated, with the name taken from
                    // SubtitleTranslator.languageNames.
                    String label = kotlin.text.StringsKt.isBlank(release) ? download.fileName : release;
                    dialog2.resultListener.invoke(file, label + (str4.length() > 0 ? " (AI → " + SubtitleTranslator.languageNames.get(str4) + ")" : ""), str5);
                    int remaining = download.remaining;
                    Context context2 = dialog2.getContext();
                    String upperCase = str5.toUpperCase(Locale.ROOT);
                    // The toast uses the long duration; the quota note appears only when remaining
                    // is at least 0, e.g. 3 gives " · 3 downloads left today".
                    Toast.makeText(context2, "Subtitles added (" + upperCase + (str4.length() > 0 ? ", AI translated" : "") + ")" + (remaining >= 0 ? " · " + remaining + " downloads left today" : ""), 1).show();
                    // The dialog closes only after a successful download; on failure it stays open
                    // and shows the error.
                    dialog2.dismiss();
                }
                Throwable a3 = obj3 instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) obj3).exception : null;
                if (a3 != null) {
                    CatalogException catalogException2;
                    if (a3 instanceof CatalogException) {
                        catalogException2 = (CatalogException) a3;
                    } else {
                        catalogException2 = null;
                    }
                    // A 406 adds a sign-in hint only when no credentials are stored; a 401 clears
                    // the session, as in search.
                    dialog2.statusView.setText((a3.getMessage() != null ? a3.getMessage() : "Download failed.") + (catalogException2 != null && catalogException2.code == 406 && !dialog2.settings.hasCredentials() ? " Sign in under Account for a larger daily quota." : ""));
                    if (catalogException2 != null && catalogException2.code == 401) {
                        dialog2.settings.clearSession();
                    }
                }
                return unit;
        }
    }
}
