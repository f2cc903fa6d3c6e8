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
    /**
     * 0 runs the playlist refresh job. 1 passes generation and payload on to the dispatcher.
     */
    public final int kind;
    public final Object payload;
    public final Object target;
    public final long generation;

    public PlaylistRefreshTask(A.c_2 dispatcher, Object output, long time) {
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
                k1.i_2 result = new k1.i_2();
                try {
                    ChannelRepository store = new ChannelRepository(jobService, 5);
                    LookupResult lookupResult = store.getSecureValue("source");
                    // Only a FoundValue yields a stored source. Any other lookup result means
                    // there is no saved entry.
                    String value = lookupResult instanceof FoundValue ? ((FoundValue) lookupResult).name : null;
                    Episode savedEntry = null;
                    if (value != null) {
                        Object playlist;
                        try {
                            playlist = PlaylistUtilsKt.parsePlaylist(new JSONObject(value));
                        } catch (Throwable parseError) {
                            // A saved source that fails to parse is ignored rather than aborting
                            // the refresh.
                            playlist = new X0.b_2(parseError);
                        }
                        savedEntry = (Episode) (playlist instanceof X0.b_2 ? null : playlist);
                    }
                    List localSources = new LocalSourceStore(store, new ValueMapper(11)).loadLocalSources();
                    if (localSources == null) {
                        // Unreadable local sources set the same flag as the error paths. The run
                        // still continues with an empty list.
                        result.i = true;
                        localSources = Y0.u_2.i;
                    }
                    List combined = Y0.l_2.A0(localSources, savedEntry == null ? Y0.u_2.i : Y0.m_2.M(savedEntry));
                    HashSet hashSet = new HashSet();
                    ArrayList<Episode> sources = new ArrayList<>();
                    Iterator it = combined.iterator();
                    while (it.hasNext()) {
                        Episode episode = (Episode) it.next();
                        // Sources with the same type, url and credentials are refreshed only once
                        if (hashSet.add(Y0.j_2.Y(new String[]{episode.type, episode.url, episode.username, episode.password}))) {
                            sources.add(episode);
                        }
                    }
                    // The catalog lives under getNoBackupFilesDir, so it is kept out of device
                    // backups.
                    CatalogRepository catalogStore = new CatalogRepository(jobService, new File(jobService.getNoBackupFilesDir(), "catalog"));
                    try {
                        for (Episode source : sources) {
                            // Stops between sources when the job is stopped, a newer generation
                            // has started or the thread is interrupted.
                            if (jobService.stopped || jobService.generation.get() != runGeneration || Thread.currentThread().isInterrupted()) {
                                break;
                            }
                            // xtream sources refresh live, movie and series. Every other type
                            // refreshes live only.
                            List contentTypes = k1.f_2.a(source.type, "xtream") ? Y0.j_2.Y(new String[]{"live", "movie", "series"}) : Y0.m_2.M("live");
                            Iterator typeIterator = contentTypes.iterator();
                            while (typeIterator.hasNext()) {
                                String contentType = (String) typeIterator.next();
                                // Checked again for each content type, because one source can take
                                // a long time.
                                if (!jobService.stopped && jobService.generation.get() == runGeneration && !Thread.currentThread().isInterrupted()) {
                                    try {
                                        if (k1.f_2.a(source.type, "m3u")) {
                                            // Only HTTP m3u URLs that are not direct HLS streams
                                            // are fetched as playlists.
                                            if (StringUtils.isHttpUrl(source.url) && !StringUtils.isHlsUrl(source.url)) {
                                                LoadedDocument loadedDocument = PlaylistUtil.fetchPlaylist(jobService, source.url, true);
                                                List channels = M3uParser.parsePlaylist(Integer.MAX_VALUE, loadedDocument.raw, loadedDocument.baseUrl);
                                                // A document that is neither HLS nor has any
                                                // channels counts as a failure. The catch below
                                                // records it, and the stored catalog is left as it
                                                // was.
                                                if (!M3uParser.isHlsPlaylist(loadedDocument.raw) && channels.isEmpty()) {
                                                    throw new IllegalArgumentException("Failed requirement.");
                                                }
                                                // Checked again after the download, so a stopped or
                                                // superseded run does not write results.
                                                if (!jobService.stopped && jobService.generation.get() == runGeneration && !channels.isEmpty()) {
                                                    CatalogRepository.saveItems(catalogStore, source, channels, "live", 8);
                                                }
                                            }
                                        }
                                        if (k1.f_2.a(source.type, "xtream")) {
                                            XtreamClient xtreamClient = new XtreamClient(source, null, null, 14);
                                            if (k1.f_2.a(contentType, "live")) {
                                                List streams = xtreamClient.listStreams(contentType);
                                                if (!jobService.stopped && jobService.generation.get() == runGeneration) {
                                                    CatalogRepository.saveItems(catalogStore, source, streams, contentType, 8);
                                                }
                                            } else {
                                                JSONArray categories = xtreamClient.fetchCategories(contentType);
                                                // Movie and series go through replaceAllItems with a
                                                // loader that carries runGeneration.
                                                catalogStore.replaceAllItems(source, contentType, new XtreamCatalogLoader(xtreamClient, contentType, categories, jobService, runGeneration));
                                            }
                                        }
                                    } catch (Exception e) {
                                        result.i = true;
                                    }
                                }
                            }
                            // EPG loading is skipped when the run is stopped or superseded, or
                            // when epg_enabled is off. It defaults to on.
                            if (jobService.stopped || jobService.generation.get() != runGeneration || !new AppSettings(jobService).prefs.getBoolean("epg_enabled", true)) {
                                continue;
                            }
                            // The stored XMLTV URL is keyed by the source's type, url, credentials
                            // and "live", joined with "\0" and hashed.
                            String epgUrl = store.readString("xmltv_" + PlaylistUtilsKt.hashKey(Y0.l_2.y0(Y0.j_2.Y(new String[]{source.type, source.url, source.username, source.password, "live"}), "\0", null, 62)));
                            if (epgUrl == null || q1.k_2.t0(epgUrl)) {
                                // Without a stored URL, only xtream sources get a built one. Other
                                // types skip EPG.
                                epgUrl = k1.f_2.a(source.type, "xtream") ? PlaylistUtilsKt.buildXmltvUrl(source) : null;
                            }
                            if (epgUrl != null) {
                                try {
                                    PlaylistUtil.loadCachedPlaylist(jobService, epgUrl, true);
                                } catch (Exception e) {
                                    result.i = true;
                                }
                            }
                        }
                        // Databases are closed on both the normal and the failure path.
                        catalogStore.closeDatabases();
                    } catch (Throwable th) {
                        catalogStore.closeDatabases();
                        throw th;
                    }
                } catch (Exception e) {
                    result.i = true;
                }
                // Completion is always posted to the main thread, even after a failure, so the job
                // can finish.
                new Handler(Looper.getMainLooper()).post(new JobFinishTask(jobService, runGeneration, parameters, result, 1));
                return;
            default:
                A.c_2 dispatcher = (A.c_2) this.target;
                ((W.x_2) dispatcher.k).r(this.generation, this.payload);
                return;
        }
    }
}
