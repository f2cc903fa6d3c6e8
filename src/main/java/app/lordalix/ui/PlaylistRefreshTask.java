/*
 * Runnable with two kinds. Kind 1 only forwards a first-frame event to a media3 video
 * EventDispatcher. Kind 0 is the body of a background playlist refresh: it gathers the saved and
 * local sources, removes duplicates, refreshes each source's catalog for its content types and
 * then its EPG. It then posts a BackgroundTask2 to the main thread with the run generation, the
 * job parameters and a flag that is set when any step failed. Between steps it stops early when
 * the job is stopped, its generation has changed, or the thread is interrupted.
 */
package app.lordalix.ui;

import android.app.job.JobParameters;
import android.os.Handler;
import android.os.Looper;

import app.lordalix.PlaylistRefreshJob;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlaylistRefreshTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final Object target;
    /**
     * For kind 0, the job generation this run belongs to; for kind 1, the time value given to the
     * constructor.
     */
    public final long generation;

    public PlaylistRefreshTask(androidx.media3.exoplayer.video.VideoRendererEventListener.EventDispatcher dispatcher, Object output, long time) {
        this.kind = 1;
        this.target = dispatcher;
        this.payload = output;
        this.generation = time;
    }

    public PlaylistRefreshTask(PlaylistRefreshJob jobService, long generation, JobParameters parameters) {
        this.kind = 0;
        this.target = jobService;
        this.generation = generation;
        this.payload = parameters;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                PlaylistRefreshJob jobService = (PlaylistRefreshJob) this.target;
                long runGeneration = this.generation;
                JobParameters parameters = (JobParameters) this.payload;
                // Set to true by any failed step; a single failure does not end the run.
                kotlin.jvm.internal.Ref.BooleanRef result = new kotlin.jvm.internal.Ref.BooleanRef();
                try {
                    ChannelRepository store = new ChannelRepository(jobService, 5);
                    LookupResult lookupResult = store.getSecureValue("source");
                    // The saved source is read from the secure store as a JSON string; a missing
                    // value or a parse failure leaves savedEntry null.
                    String value = lookupResult instanceof NamedItem ? ((NamedItem) lookupResult).name : null;
                    CacheKey savedEntry = null;
                    if (value != null) {
                        Object playlist;
                        try {
                            playlist = PlaylistUtilsKt.parsePlaylist(new JSONObject(value));
                        } catch (Throwable parseError) {
                            playlist = new kotlin.Result.Failure(parseError);
                        }
                        savedEntry = (CacheKey) (playlist instanceof kotlin.Result.Failure ? null : playlist);
                    }
                    List localSources = new LocalSourceStore(store, new ValueMapper(11)).loadLocalSources();
                    // When local sources cannot be loaded, the run goes on with an empty list but
                    // still flags a failure.
                    if (localSources == null) {
                        result.element = true;
                        localSources = kotlin.collections.EmptyList.INSTANCE;
                    }
                    // Local sources come first, so when the saved source matches one of them, the
                    // local copy is the one kept.
                    List combined = kotlin.collections.CollectionsKt.plus(localSources, savedEntry == null ? kotlin.collections.EmptyList.INSTANCE : kotlin.collections.CollectionsKt.listOf(savedEntry));
                    HashSet hashSet = new HashSet();
                    ArrayList<CacheKey> sources = new ArrayList<>();
                    Iterator it = combined.iterator();
                    while (it.hasNext()) {
                        CacheKey episode = (CacheKey) it.next();
                        // Sources with the same type, url and credentials are refreshed only once
                        if (hashSet.add(kotlin.collections.ArraysKt.asList(new String[]{episode.type, episode.url, episode.username, episode.password}))) {
                            sources.add(episode);
                        }
                    }
                    // The catalog database under noBackupFilesDir/catalog is closed both after the
                    // loop and when the loop throws.
                    CatalogRepository catalogStore = new CatalogRepository(jobService, new File(jobService.getNoBackupFilesDir(), "catalog"));
                    try {
                        for (CacheKey source : sources) {
                            // Checked before each source; once it fails, no further source, and no
                            // EPG, is processed.
                            if (jobService.stopped || jobService.generation.get() != runGeneration || Thread.currentThread().isInterrupted()) {
                                break;
                            }
                            // Xtream sources are refreshed for live, movie and series, while every
                            // other type makes a single pass as "live".
                            List contentTypes = kotlin.jvm.internal.Intrinsics.areEqual(source.type, "xtream") ? kotlin.collections.ArraysKt.asList(new String[]{"live", "movie", "series"}) : kotlin.collections.CollectionsKt.listOf("live");
                            Iterator typeIterator = contentTypes.iterator();
                            while (typeIterator.hasNext()) {
                                String contentType = (String) typeIterator.next();
                                // The same check is repeated for each content type, and once it
                                // fails the remaining types do nothing.
                                if (!jobService.stopped && jobService.generation.get() == runGeneration && !Thread.currentThread().isInterrupted()) {
                                    try {
                                        if (kotlin.jvm.internal.Intrinsics.areEqual(source.type, "m3u")) {
                                            // Only HTTP m3u URLs that are not direct streams
                                            // are fetched as playlists.
                                            if (MediaHelpers.isHttpUrl(source.url) && !MediaHelpers.isDirectStreamUrl(source.url)) {
                                                PlaylistDocument loadedDocument = PlaylistUtil.fetchPlaylist(jobService, source.url, true);
                                                List channels = M3uParser.parsePlaylist(Integer.MAX_VALUE, loadedDocument.raw, loadedDocument.baseUrl);
                                                // A non-HLS document with no parsed channels is
                                                // treated as an error, caught below and flagged; an
                                                // HLS document with no channels is simply not saved.
                                                if (!M3uParser.isHlsPlaylist(loadedDocument.raw) && channels.isEmpty()) {
                                                    throw new IllegalArgumentException("Failed requirement.");
                                                }
                                                // Checked again after the download, so a stopped or
                                                // superseded run writes nothing.
                                                if (!jobService.stopped && jobService.generation.get() == runGeneration && !channels.isEmpty()) {
                                                    CatalogRepository.saveItems(catalogStore, source, channels, "live", 8);
                                                }
                                            }
                                        }
                                        if (kotlin.jvm.internal.Intrinsics.areEqual(source.type, "xtream")) {
                                            XtreamClient xtreamClient = new XtreamClient(source, null, null, 14);
                                            // Live streams are listed and saved in one step; for
                                            // movie and series, the categories are fetched first
                                            // and the catalog rows are replaced through
                                            // PlaylistRefreshCallback.
                                            if (kotlin.jvm.internal.Intrinsics.areEqual(contentType, "live")) {
                                                List streams = xtreamClient.listStreams(contentType);
                                                if (!jobService.stopped && jobService.generation.get() == runGeneration) {
                                                    CatalogRepository.saveItems(catalogStore, source, streams, contentType, 8);
                                                }
                                            } else {
                                                JSONArray categories = xtreamClient.fetchCategories(contentType);
                                                catalogStore.replaceAllItems(source, contentType, new PlaylistRefreshCallback(xtreamClient, contentType, categories, jobService, runGeneration));
                                            }
                                        }
                                    } catch (Exception e) {
                                        result.element = true;
                                    }
                                }
                            }
                            // EPG loading is skipped when the run is stopped or superseded, or
                            // when the "epg_enabled" preference, true by default, is off.
                            if (jobService.stopped || jobService.generation.get() != runGeneration || !new PinManager(jobService).prefs.getBoolean("epg_enabled", true)) {
                                continue;
                            }
                            // The stored EPG URL key is "xmltv_" plus the SHA-256 hex of type,
                            // url, username, password and "live" joined with NUL characters.
                            String epgUrl = store.getSecureString("xmltv_" + PlaylistUtilsKt.sha256Hex(kotlin.collections.CollectionsKt.joinToString(kotlin.collections.ArraysKt.asList(new String[]{source.type, source.url, source.username, source.password, "live"}), "\0", "", "", -1, "...", null)));
                            if (epgUrl == null || kotlin.text.StringsKt.isBlank(epgUrl)) {
                                // With no stored URL, xtream sources fall back to buildXmltvUrl
                                // and other types get no EPG.
                                epgUrl = kotlin.jvm.internal.Intrinsics.areEqual(source.type, "xtream") ? PlaylistUtilsKt.buildXmltvUrl(source) : null;
                            }
                            if (epgUrl != null) {
                                try {
                                    PlaylistUtil.loadEpg(jobService, epgUrl, true);
                                } catch (Exception e) {
                                    result.element = true;
                                }
                            }
                        }
                        catalogStore.closeDatabases();
                    } catch (Throwable th) {
                        catalogStore.closeDatabases();
                        throw th;
                    }
                } catch (Exception e) {
                    // An exception outside the per-step catches also only sets the flag, so the
                    // completion below is still posted.
                    result.element = true;
                }
                new Handler(Looper.getMainLooper()).post(new BackgroundTask2(jobService, runGeneration, parameters, result, 1));
                return;
            default:
                // Kind 1 passes the stored output to renderedFirstFrame on the dispatcher.
                androidx.media3.exoplayer.video.VideoRendererEventListener.EventDispatcher dispatcher = (androidx.media3.exoplayer.video.VideoRendererEventListener.EventDispatcher) this.target;
                dispatcher.renderedFirstFrame(this.payload);
                return;
        }
    }
}
