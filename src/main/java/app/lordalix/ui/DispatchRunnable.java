/*
 * Packs one deferred job into a Runnable: a kind code, a version token, a target object and two
 * untyped slots whose meaning depends on the kind. The typed constructors fix kinds 1, 3 and 4,
 * and the general one takes any kind; run() casts the slots back to the types its branch expects.
 * Kinds 0 to 2 apply a playlist or search result to the activity or search page. Kind 3 downloads
 * and optionally translates a subtitle, and every other kind searches for subtitles; both hand
 * their outcome, tagged with the token, to the dialog's postOnMain.
 */
package app.lordalix.ui;

import android.view.KeyEvent;

import app.audio.ProgressCallback;
import app.lordalix.MainActivity;
import app.subtitles.SubtitleSourceHelper;
import app.util.TaskDispatcher;
import kotlin.Result;
import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import kotlin.Pair;
import kotlin.jvm.internal.Ref;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

/**
 * Runs one of several callbacks, selected by {@code kind}. The UI callbacks drop results whose
 * {@code token} no longer matches the target's current version.
 */
public final class DispatchRunnable implements Runnable {
  /**
   * Picks the branch in run(); every value other than 0 to 3 takes the subtitle-search branch.
   */
  public final int kind;
  /**
   * Version captured when the job was built; compared with the target's current counter, or passed
   * on to postOnMain.
   */
  public final int token;
  public final KeyEvent.Callback target;
  /**
   * Untyped slots: a CacheKey and an Exception for kind 0, a CacheKey and a Problem for kind 1, a
   * Map and a String for kind 2, and a URL plus the subtitle result or query for the subtitle
   * kinds.
   */
  public final Object payload;
  public final Object extra;

  /**
   * Subtitle download job: url is handed to SubtitleSourceHelper and result is the chosen
   * subtitle.
   */
  public DispatchRunnable(SubtitleSearchDialog target, int token, String url, SubtitleResult result) {
    this.kind = 3;
    this.target = target;
    this.token = token;
    this.payload = url;
    this.extra = result;
  }

  /**
   * Subtitle search job; the argument order differs from the download constructor, with the URL
   * before the version.
   */
  public DispatchRunnable(SubtitleSearchDialog target, String url, int version, SubtitleQuery query) {
    this.kind = 4;
    this.target = target;
    this.payload = url;
    this.token = version;
    this.extra = query;
  }

  /**
   * General form, used for kinds 0 and 2 among others; callers must pass slot types matching the
   * branch for kind, since run() casts without checks and a mismatch throws ClassCastException
   * there.
   */
  public DispatchRunnable(int token, KeyEvent.Callback target, Object payload, Serializable extra, int kind) {
    this.kind = kind;
    this.token = token;
    this.target = target;
    this.payload = payload;
    this.extra = extra;
  }

  /**
   * Playlist-failure job: result is stored on the activity and playlist is compared with the
   * current source.
   */
  public DispatchRunnable(int version, MainActivity target, Problem result, CacheKey playlist) {
    this.kind = 1;
    this.token = version;
    this.target = target;
    this.extra = result;
    this.payload = playlist;
  }

  @Override
  public void run() {
    int version = token;
    Object payload = this.payload;
    Object extra = this.extra;
    KeyEvent.Callback target = this.target;

    switch (kind) {
      case 0: {
        MainActivity activity = (MainActivity) target;
        // A job whose token differs from the activity's currentSize, or that arrives while
        // isLoading2 is set, has no effect.
        if (version != activity.currentSize || activity.isLoading2) {
          break;
        }
        // Playback state 3 means the player is ready.
        if (activity.currentChannel2 == null
            || activity.player.getPlayerError() != null
            || activity.player.getPlaybackState() != 3) {
          // Without usable playback, the next item is tried first; only when playNextItem returns
          // false does it fall back to reloading the playlist, passing the failure and the token.
          if (!activity.playNextItem()) {
            activity.autoSwitch = false;
            activity.scheduleAutoHide();
            activity.submitTask(new PlaylistLoadTask(activity, (CacheKey) payload, (Exception) extra, version));
          }
          break;
        }
        // Playback is running: keep it and only report the failed update.
        activity.catalogAdapter.notifyDataSetChanged();
        activity.clearPendingState();
        activity.autoSwitch = false;
        activity.scheduleAutoHide();
        activity.showToast(LocalizedStrings.translate(activity,
            "Playlist update failed. Current playback and saved lists are unchanged."));
        break;
      }
      case 1: {
        MainActivity activity2 = (MainActivity) target;
        // Same staleness test as kind 0.
        if (version != activity2.currentSize || activity2.isLoading2) {
          break;
        }
        activity2.autoSwitch = false;
        activity2.scheduleAutoHide();
        activity2.searchController = (Problem) extra;
        // The failed playlist counts as the one in use when both give the same "live" key; only
        // then is the player reset and its channel list emptied.
        if (activity2.currentSource != null
            && activity2.buildSourceKey(activity2.currentSource, "live")
                .equals(
                    activity2.buildSourceKey((CacheKey) payload, "live"))) {
          activity2.resetPlayerState();
          activity2.channelList2 = EmptyList.INSTANCE;
        }
        // With the loading dialog open on the PLAYLIST category the panel refreshes in place;
        // otherwise the activity switches to that category and calls rebuildSettings.
        if (activity2.loadingDialog != null && Intrinsics.areEqual(activity2.selectedCategory, "PLAYLIST")) {
          PlaylistPanel source2 = activity2.dataSource;
          if (source2 != null) {
            source2.refreshPlaylists();
          }
        } else {
          activity2.selectedCategory = "PLAYLIST";
          activity2.rebuildSettings();
        }
        break;
      }
      case 2: {
        SearchPage search = (SearchPage) target;
        // Results are shown only if no newer search has started, so searchVersion is unchanged,
        // and the page is still active.
        if (version == search.searchVersion && search.isActive()) {
          search.showResults((String) extra, (Map) payload);
        }
        break;
      }
      case 3: {
        SubtitleSearchDialog dialog = (SubtitleSearchDialog) target;
        String url = (String) payload;
        SubtitleResult result = (SubtitleResult) extra;
        Object outcome;
        // Sign-in, download and translation share one try, so any throwable becomes a
        // Result.Failure and the dialog always receives an outcome.
        try {
          SubtitleSourceHelper client = new SubtitleSourceHelper(13, url);
          Object authResult;
          // A failed sign-in is not fatal: the session becomes null and the download goes ahead
          // without it.
          try {
            authResult = dialog.settings.signIn(client);
          } catch (Throwable e) {
            authResult = new Result.Failure(e);
          }
          Session token2 = (Session) (authResult instanceof Result.Failure ? null : authResult);

          // The Download sits in a shared reference handed to FetchAction, so whatever it holds
          // once subtitleFile returns goes into the outcome; it starts as a placeholder carrying
          // only the file name.
          Ref.ObjectRef playable = new Ref.ObjectRef();
          String resultFileName = result.fileName;
          long fileId = result.fileId;
          playable.element = new Download(-1, "", resultFileName, "");

          File original = PlaylistUtil.INSTANCE.subtitleFile(dialog.getContext(), fileId,
              new FetchAction(playable, client, result, token2, 5));
          byte[] bytes = FilesKt.readBytes(original);
          File parent = original.getParentFile();
          // The translated copy is written next to the original, so the parent directory must not
          // be null.
          Intrinsics.checkNotNull(parent);

          String translateTo = dialog.translateTo;
          String origLang = result.language;

          // No target language, or the same language, keeps the original file; an empty third
          // element in the Triple marks it as untranslated.
          if (translateTo.length() <= 0 || SubtitleSearchDialog.sameLanguage(origLang, translateTo)) {
            Object download = playable.element;

            outcome = new Triple(original, download, "");
          } else {
            // One cached file per subtitle and language, for example fileId 42 with "de" gives
            // os-42-ai-de.srt; an existing non-empty file is reused without calling the
            // translator.
            File translated = new File(parent,
                "os-" + fileId + "-ai-" + translateTo + ".srt");
            if (!translated.exists() || translated.length() == 0) {
              String apiKey = dialog.settings.getAiApiKey();
              // A blank key throws, and the outer catch turns that into a failure outcome.
              if (StringsKt.isBlank(apiKey)) {
                throw new CatalogException(0, "Add a Claude API key under Account to use AI translation.");
              }
              // Posted before the long translation call; ProgressCallback carries the same token
              // for progress updates.
              dialog.postOnMain(version, new DeferredAction(dialog, translateTo, 8));
              // The original is read as UTF-8 and its tags are stripped before translation.
              TranslationOutcome translation = SubtitleTranslator.translateSubtitles(
                  SubtitleUtils.stripSubtitleTags(new String(bytes, StandardCharsets.UTF_8)),
                  translateTo,
                  dialog.baseRequest.title,
                  SubtitleTranslator.modelRequest(apiKey),
                  dialog.settings.getAiModel(),
                  new ProgressCallback(dialog, version, translateTo, 1),
                  new DialogAction2(dialog, 1));
              FilesKt.writeText(translated, translation.srt, StandardCharsets.UTF_8);
              int translationScore = translation.translated;
              // A partial translation is still saved and used; the dialog is told separately when
              // translated is below total, for example 180 of 200.
              if (translationScore < translation.total) {
                dialog.postOnMain(version, new DeferredAction(dialog, translation, 9));
              }
            }

            Object download = playable.element;
            outcome = new Triple(translated, download, translateTo);
          }
        } catch (Throwable e) {
          outcome = new Result.Failure(e);
        }
        dialog.postOnMain(version, new ActionTask(outcome, result, dialog, 7));
        break;
      }
      default: {
        SubtitleQuery query = (SubtitleQuery) extra;
        SubtitleSearchDialog dialog2 = (SubtitleSearchDialog) target;
        // The stream hash is derived once, from the stream's first and last 64 KiB and its length.
        if (!dialog2.ready) {
          dialog2.ready = true;
          String streamUrl = dialog2.streamUrl;
          String streamHash;
          try {
            if (!UrlSupport.isSupported(streamUrl)) {
              streamHash = null;
            } else {
              Pair head = SubtitleUtils.fetchRange(streamUrl, "0-65535");
              byte[] headBytes = (byte[]) head.getFirst();
              long length = ((Number) head.getSecond()).longValue();
              // Streams under 128 KiB are skipped so the head and tail windows never overlap; for
              // length 200000 the tail range is "134464-199999".
              if (length < 131072L || headBytes.length < 65536) {
                streamHash = null;
              } else {
                byte[] tailBytes = (byte[]) SubtitleUtils.fetchRange(streamUrl,
                    length - 65536 + "-" + (length - 1L)).getFirst();
                if (tailBytes.length < 65536) {
                  streamHash = null;
                } else {
                  streamHash = (String) SubtitleUtils.computeHash(length, headBytes, tailBytes);
                }
              }
            }
          } catch (Throwable e) {
            streamHash = null;
          }
          dialog2.lastQuery = streamHash;
        }
        String url2 = (String) payload;
        SubtitleSourceHelper client2 = new SubtitleSourceHelper(13, url2);
        Object outcome2;
        try {
          Object authResult2;
          try {
            authResult2 = dialog2.settings.signIn(client2);
          } catch (Throwable e) {
            authResult2 = new Result.Failure(e);
          }
          Session token3 = (Session) (authResult2 instanceof Result.Failure ? null : authResult2);
          String hash = dialog2.lastQuery;
          // A missing hash is sent as an empty string.
          SubtitleQuery freshQuery = SubtitleQuery.copy(query, null, null, null, hash == null ? "" : hash, null, 383);
          List langs = freshQuery.languages;
          // An empty language list falls back to English ("en").
          SubtitleQuery detecting = SubtitleQuery.copy(freshQuery, null, null, null, null,
              langs.isEmpty() ? CollectionsKt.listOf("en") : langs, 255);

          String requestUrl = client2.buildSearchUrl(detecting, token3, 1);
          Map requestHeaders = client2.buildHeaders(token3, false);
          outcome2 = SubtitleUtils.parseSubtitleResults(SubtitleSourceHelper.parseResponse(
              TaskDispatcher.fetchUrl("GET", requestUrl, requestHeaders, null)));
        } catch (Throwable e) {
          outcome2 = new Result.Failure(e);
        }
        // The caller's original query, not the rewritten copy, is sent back with the outcome.
        dialog2.postOnMain(version, new ActionTask(outcome2, dialog2, query, 6));
      }
    }
  }
}
