/*
 * Finds a subtitle file for the current media, then hands the outcome to an AsyncLoadTask on the
 * UI thread. The first provider is tried only when a non-blank API key is stored: it signs in,
 * fetches candidates, picks the best match and caches that file. If this yields nothing, the
 * fallback provider is searched with the query string. The outcome is a triple of file, language
 * and provider label, or null when nothing matched or anything threw.
 */
package app.lordalix.ui;

import android.content.SharedPreferences;

import app.lordalix.MainActivity;
import app.subtitles.SubtitleSourceHelper;

import java.io.File;
import java.util.List;
import java.util.Set;

import kotlin.Result;
import kotlin.Triple;
import kotlin.text.StringsKt;

public final class SubtitleLookupTask implements Runnable {
    public final MainActivity activity;
    public final ChannelRepository vault;
    public final String query;
    public final SubtitleQuery config;
    public final int requestId;
    public final long startTime;
    public final String language;
    public final PlaybackSettings session;
    public final String title;
    public final List results;
    public final SharedPreferences prefs;

    public SubtitleLookupTask(MainActivity mainActivity, ChannelRepository dataRepository, String str, SubtitleQuery subtitleQuery, int i, long j, String str2, PlaybackSettings playbackSettings, String str3, List list, SharedPreferences sharedPreferences) {
        this.activity = mainActivity;
        this.vault = dataRepository;
        this.query = str;
        this.config = subtitleQuery;
        this.requestId = i;
        this.startTime = j;
        this.language = str2;
        this.session = playbackSettings;
        this.title = str3;
        this.results = list;
        this.prefs = sharedPreferences;
    }

    @Override
    public final void run() {
        Object outcome;
        MainActivity mainActivity = this.activity;
        ChannelRepository dataRepository = this.vault;
        String str = this.query;
        Set set = MainActivity.contentTypes;
        // OpenSubtitles first when a key is set, SubDL as the fallback.
        try {
            boolean t0 = StringsKt.isBlank(dataRepository.getOsApiKey());
            SubtitleQuery subtitleQuery = this.config;
            outcome = null;
            if (!t0) {
                Object valueOf;
                try {
                    SubtitleSourceHelper subtitleSourceHelper = new SubtitleSourceHelper(13, dataRepository.getOsApiKey());
                    Object obj;
                    try {
                        // A failed sign-in is not fatal: the session becomes null and the
                        // candidate fetch goes ahead without it.
                        obj = dataRepository.signIn(subtitleSourceHelper);
                    } catch (Throwable th) {
                        obj = new Result.Failure(th);
                    }
                    Session session = (Session) (obj instanceof Result.Failure ? null : obj);
                    Object obj2 = ResultCache.lock;
                    List episodes = ResultCache.fetchEpisodes(dataRepository.getOsApiKey(), subtitleQuery, subtitleSourceHelper, session, 1);
                    // No best match gives a null outcome, which lets the fallback below run.
                    SubtitleResult findBestMatch = PlaylistUtilsKt.findBestMatch(subtitleQuery, episodes);
                    if (findBestMatch != null) {
                        File cacheSubtitle = PlaylistUtil.instance.cacheSubtitle(mainActivity, findBestMatch.fileId, new ContentStringSupplier(subtitleSourceHelper, findBestMatch, session, 0));
                        String str2 = findBestMatch.language;
                        valueOf = new Triple(cacheSubtitle, str2, "OpenSubtitles");
                    } else {
                        valueOf = null;
                    }
                } catch (Throwable th2) {
                    // Any error in this provider, including the cache write, is swallowed here so
                    // the fallback still gets a chance.
                    valueOf = new Result.Failure(th2);
                }
                outcome = (Triple) (valueOf instanceof Result.Failure ? null : valueOf);
            }
            // A blank query skips the fallback, so with no key and a blank query the result is
            // always null.
            if (outcome == null && !StringsKt.isBlank(str)) {
                DownloadedFile findSubdlSubtitle = MediaHelpers.findSubdlSubtitle(mainActivity, subtitleQuery, str);
                if (findSubdlSubtitle != null) {
                    outcome = new Triple(findSubdlSubtitle.file, findSubdlSubtitle.language, "SubDL");
                }
            }
        } catch (Throwable th5) {
            // This catch covers the key check and the fallback search; its failure is mapped to
            // null below.
            outcome = new Result.Failure(th5);
        }
        Triple subtitleResult = (Triple) (!(outcome instanceof Result.Failure) ? outcome : null);
        // The UI step is posted whether or not a subtitle was found, carrying the request id and
        // start time back with it.
        mainActivity.runOnUiThread(new AsyncLoadTask(subtitleResult, mainActivity, this.requestId, this.startTime, this.language, this.session, this.title, this.results, this.prefs));
    }
}
