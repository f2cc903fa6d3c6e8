/*
 * Keeps offline copies of movies and episodes by pairing a Media3 DownloadManager, which writes
 * into a SimpleCache under no-backup storage, with a JSON offline state of "pending" slots and
 * episode "plans" held in a ChannelRepository. startDownload records a pending slot and either
 * prepares a DownloadHelper at once or leaves the work to a scheduled job, and resumePending later
 * walks the slots and restarts each eligible one through startDownloadTask. DownloadCallback and
 * DownloadTaskHandler write outcomes back into the pending state and wake the registered
 * listeners. getInstance keeps one manager, and so one cache on the media folder, per process.
 */
package app.lordalix.ui

import android.app.Application
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.Util
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheKeyFactory
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.DefaultRendererCapabilitiesList
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.offline.DefaultDownloadIndex
import androidx.media3.exoplayer.offline.DefaultDownloaderFactory
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.scheduler.Requirements
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.common.MimeTypes
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import app.lordalix.ui.PlaybackSettings as AppSettingsPrefs
import app.lordalix.ui.PlayerRenderersFactory as AppRenderersFactory
import app.lordalix.ui.SubtitleFactory as RendererSettings
import app.lordalix.ui.AesGcmCipher as CatalogDatabase
import app.lordalix.ui.SupplierTask as ContextCheck
import app.lordalix.ui.AesGcmCipher as ConnectivityGate
import app.lordalix.OfflineDownloadJob
import app.lordalix.ui.NamedItem as FoundValue
import app.lordalix.ui.PlaceholderLookupResult as DamagedMarker
import app.lordalix.ui.UrlSupport as MediaUrls
import app.lordalix.ui.CallbackTask as MyListToggle
import com.google.common.collect.ImmutableList
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.security.SecureRandom
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.Executors

// Members this file calls under other names (ChannelRepository's vault / offline-state roles).
// onResult of startDownload: told whether the download was accepted.
typealias ResultCallback = (Boolean) -> Unit

/**
 * Compared by equality in the init's when, so only this shared instance counts as a missing value.
 */
private val MissingValue: LookupResult = DefaultLookupResult.INSTANCE

private val FoundValue.value: String get() = name

private fun ChannelRepository.readSecret(name: String): LookupResult = getSecureValue(name)

private fun ChannelRepository.writeSecret(name: String, value: String): Boolean = putSecureString(name, value)

private fun ChannelRepository.readState(): JSONObject = loadOfflineState()

/**
 * Every change to the offline state goes through saveOfflineState, so each update gets the state's
 * JSON root and edits it in place.
 */
private fun ChannelRepository.update(action: Function1<JSONObject, Any?>) = saveOfflineState { action.invoke(this) }

class OfflineManager(context: Context) {

    @JvmField
    val canDownloadNow: () -> Boolean
    private val application: Application
    @JvmField
    val prefs: SharedPreferences
    private val database: ChannelRepository
    @JvmField
    val cacheStore: SimpleCache
    @JvmField
    val jsonStore: ChannelRepository
    @JvmField
    val activeDownloads: LinkedHashMap<String, DownloadHelper>
    private val listeners: LinkedHashSet<() -> Unit>
    private val downloadListener: PagedSourceFactory
    @JvmField
    val downloadManager: DownloadManager

    init {
        val indexConfig = CatalogDatabase(19)
        val downloadCondition = ContextCheck(context, 1)
        val connectivityGate = ConnectivityGate(context)
        // Evaluated on each call, so the answer follows the current network and device state
        // instead of the one at construction.
        canDownloadNow = { downloadCondition.invoke() == true }
        application = context.applicationContext as Application
        // Holds the user's download options; "smart_downloads" is read on every decision about
        // replacing an old episode.
        prefs = context.getSharedPreferences("offline_settings", Context.MODE_PRIVATE)
        Handler(Looper.getMainLooper())
        val databaseHelper = StandaloneDatabaseProvider(
            context.applicationContext
        )
        // Download index that both the DownloadManager and the lookups in this class (getDownload,
        // getDownloads) read.
        database = ChannelRepository(DefaultDownloadIndex(databaseHelper), indexConfig)
        val mediaDir = File(context.noBackupFilesDir, "offline/media")
        val secretStore = ChannelRepository(context, 5)
        // The cache key must exist before SimpleCache is built. A damaged stored value throws
        // instead of making a new key, so the stored one is never overwritten.
        val masterKey = when (val stored = secretStore.readSecret("offline_cache_key")) {
            is FoundValue -> Base64.decode(stored.value, Base64.NO_WRAP)
            is DamagedMarker -> throw IOException("Offline storage is temporarily unavailable")
            MissingValue -> {
                // Media already on disk cannot be read with a freshly made key.
                if (mediaDir.exists()) {
                    val files = mediaDir.listFiles()
                    if (files != null && files.isNotEmpty()) {
                        throw IllegalStateException("Offline storage key is unavailable")
                    }
                }
                // A fresh 16-byte key, the size SimpleCache accepts for encrypting its index, is
                // saved before use; if saving fails, check throws so no key that cannot be found
                // again is ever used.
                val generated = ByteArray(16)
                SecureRandom().nextBytes(generated)
                val encoded = Base64.encodeToString(generated, Base64.NO_WRAP)
                check(secretStore.writeSecret("offline_cache_key", encoded))
                generated
            }
            // LookupResult has no other kind.
            else -> throw IllegalStateException("Unknown secure value kind")
        }
        // NoOpCacheEvictor never deletes content, so downloads stay until they are removed. Media3
        // allows only one SimpleCache per folder, which is why the manager is a process-wide
        // singleton.
        cacheStore = SimpleCache(mediaDir, NoOpCacheEvictor(), null, masterKey, true, true)
        jsonStore = ChannelRepository(context, connectivityGate)
        // Two threads are available to the downloader factory, but setMaxParallelDownloads(1)
        // keeps only one download running at a time.
        val executor = Executors.newFixedThreadPool(2)
        activeDownloads = LinkedHashMap()
        listeners = LinkedHashSet()
        // Kind 6 makes this factory the upstream data source for both the cache and the media
        // sources prepared in startDownloadTask.
        downloadListener = PagedSourceFactory(this, context, 6)
        val cacheFactory = CacheDataSource.Factory()
        cacheFactory.setCache(cacheStore)
        cacheFactory.setUpstreamDataSourceFactory(downloadListener)
        cacheFactory.setCacheKeyFactory(CacheKeyFactory.DEFAULT)
        val manager = DownloadManager(context, database, DefaultDownloaderFactory(cacheFactory, executor))
        manager.setMaxParallelDownloads(1)
        val requirements = Requirements(2)
            // Stop the current watcher and start one for the new requirements.
        manager.setRequirements(requirements)
        // The listener is added last, after every field it reads through the manager has been set.
        manager.addListener(DownloadCallback(this))
        downloadManager = manager
    }

    /**
     * Merges stored downloads with pending slots that have no download yet, so queued but
     * unstarted items still show up.
     */
    fun loadDownloads(): ArrayList<DownloadStatus> {
        val downloads = database.getDownloads().use { cursor ->
            buildList {
                // A fresh cursor sits at position -1, so stepping position + 1 starts at row 0 and
                // stops when the rows run out.
                while (cursor.moveToPosition(cursor.position + 1)) {
                    add(cursor.download)
                }
            }
        }
        val result = ArrayList(
            downloads.map { download ->
                DownloadStatus(
                    download.request.id,
                    parseRecord(download),
                    download.state,
                    download.percentDownloaded
                )
            }
        )
        val pending = jsonStore.readState().getJSONObject("pending")
        // A pending key that already matches a stored download is skipped, so each key appears
        // once and the stored state wins.
        outer@ for (key in pending.keys().asSequence()) {
            for (item in result) {
                if (item.key == key) continue@outer
            }
            val record = pending.getJSONObject(key).getJSONObject("record")
            result += DownloadStatus(
                key,
                OfflineRecord(
                    record.getString("scope"),
                    record.getString("kind"),
                    JsonHelpers.parseEntry(record.getJSONObject("entry")),
                    record.optString("plan"),
                    record.optString("category")
                ),
                if (pending.getJSONObject(key).optInt("failures") >= 3) 4 else 0,
                0f
            )
        }
        return result
    }

    fun notifyListeners() {
        // Iterates over a copy, so a listener may unregister while being told, and runCatching
        // keeps one failing listener from stopping the rest.
        listeners.toList().forEach {
            runCatching { it() }
        }
    }

    @Throws(JSONException::class)
    fun handlePendingReplacement(download: Download) {
        val pending = jsonStore.readState().getJSONObject("pending")
            .optJSONObject(download.request.id) ?: return
        val replacement = pending.optString("old")
        val oldRecord = replacement.takeIf { it.isNotBlank() }?.let { database.getDownload(it) }
        if (replacement.isBlank() || prefs.getBoolean("smart_downloads", false)) {
            val shouldReplaceOldVersion =
                oldRecord != null &&
                    oldRecord.state == 3 &&
                    download.state == 3 &&
                    prefs.getBoolean("smart_downloads", false)

            // The old version is removed only when both it and the new download are complete, so
            // the user never ends up with neither copy.
            if (shouldReplaceOldVersion) {
                downloadManager.removeDownload(
                    replacement
                )
            }
            // Clears the pending slot for this download id.
            jsonStore.update(ActionCallback(3, download))
        }
    }

    fun findCompletedDownload(entry: ChannelEntry, category: String): Download? {
        // The same key function as startDownloadTask, so a download is found under the key it was
        // stored with.
        val key = KeyHelper.keyFor(entry, category)
        val download = database.getDownload(key)
        return if (download != null && download.state == 3) download else null
    }

    fun startDownload(
        category: String,
        kind: String,
        entry: ChannelEntry,
        tvEpisode: ChannelEntry?,
        plannedEpisodes: List<ChannelEntry>,
        onResult: ResultCallback
    ) {
        // Only movies and series can be downloaded; a live channel or an unsupported URL fails
        // with IllegalArgumentException.
        require(kind in listOf("movie", "series")) {
            "Failed requirement."
        }
        require(!entry.isLive && MediaUrls.isSupported(entry.url)) {
            "Failed requirement."
        }
        // A plan is saved only for an episode with a non-empty episode list. Its id hashes
        // "category/seriesId", so the same series in the same category always maps to one plan.
        val planId = if (tvEpisode != null && plannedEpisodes.isNotEmpty()) {
            JsonHelpers.planKeyOf("$category/${tvEpisode.id}")
        } else {
            ""
        }
        if (planId.isNotEmpty()) {
            val planCategory = tvEpisode!!.category
            // Caps the plan at 2000 episodes before anything is written.
            require(plannedEpisodes.size <= 2000) {
                "Failed requirement."
            }
            jsonStore.update(
                SavePlanAction(
                    planId,
                    category,
                    kind,
                    planCategory,
                    plannedEpisodes
                )
            )
        }
        val record = OfflineRecord(
            category,
            kind,
            entry,
            planId,
            tvEpisode?.category ?: entry.category
        )
        // The slot is written before any download starts, so resumePending can retry it if the app
        // stops midway.
        jsonStore.update(AddPendingAction(category, entry, record, 7))
        if (canDownloadNow() && !offlineMode) {
            startDownloadTask(record, onResult)
        } else {
            // When downloading is not allowed now, the request still counts as accepted: the job
            // will resume it later, and listeners see the new pending item.
            scheduleJob()
            notifyListeners()
            onResult(true)
        }
    }

    @Throws(JSONException::class)
    fun hasPendingWork(): Boolean {
        val pending = jsonStore.readState().getJSONObject("pending")
        return pending.keys().asSequence().any { key ->
            val item = pending.getJSONObject(key)
            item.optInt("failures") < 3 &&
                (item.optString("old").isBlank() ||
                    prefs.getBoolean("smart_downloads", false))
        }
    }

    fun startDownloadTask(record: OfflineRecord, callback: (Boolean) -> Unit) {
        val category = record.scope
        val entry = record.entry
        val key = KeyHelper.keyFor(entry, category)
        // A helper already being prepared for this key counts as success, so repeated calls do not
        // start a second preparation.
        if (activeDownloads.containsKey(key)) {
            callback(true)
            return
        }
        val currentStatus = database.getDownload(key)?.state
        // Completed (3), downloading (2) and queued (0) downloads are left alone. A stopped,
        // failed or missing one goes on to a new preparation.
        if (
            listOf<Int?>(
                3,
                2,
                (0)
            ).contains(
                currentStatus
            )
        ) {
            callback(true)
            return
        }
        val itemOptions = MediaItem.ClippingConfiguration.Builder()
        val emptyTracks = ImmutableList.of<MediaItem.SubtitleConfiguration>()
        val liveOptions = MediaItem.LiveConfiguration.Builder()
        val itemMetadata = MediaItem.RequestMetadata.EMPTY
        val url = entry.url
        val uri = url?.let(Uri::parse)
        // An empty mime type on the entry is guessed from the URL, which decides below whether the
        // item is treated as progressive.
        val mimeType = if (entry.mimeType.isBlank()) MediaUrls.guessMimeType(url) else entry.mimeType
        val localItem = if (uri != null) {
            MediaItem.Builder().setUri(uri).setMimeType(mimeType).setStreamKeys(Collections.emptyList()).setSubtitleConfigurations(emptyTracks)
        } else {
            MediaItem.Builder()
        }
        val mediaItem = localItem.setMediaId("").setClippingConfiguration(itemOptions.build()).setLiveConfiguration(liveOptions.build()).setMediaMetadata(MediaMetadata.EMPTY).setRequestMetadata(itemMetadata).build()
        val trackOptions = TrackSelectionParameters.Builder(application)
        // Track selection for the download: at most 1280x720, taking the highest bitrate that
        // fits.
        trackOptions.setMaxVideoSize(1280, 720)
        trackOptions.setForceHighestSupportedBitrate(true)
        val trackParameters = trackOptions.build()
        val rendererSettings = RendererSettings()
        val renderersFactory: DefaultRenderersFactory = AppRenderersFactory(application, rendererSettings)
        val hardwareDecoding =
            AppSettingsPrefs(application).prefs.getBoolean("hardware_decoding", true)
        // The renderer capabilities follow the user's "hardware_decoding" choice, so tracks are
        // checked against the decoders playback will use.
        renderersFactory.setMediaCodecSelector(DecoderSelector(2, hardwareDecoding))
        renderersFactory.setEnableDecoderFallback(true)
        renderersFactory.setExtensionRendererMode(1)
        val playable = mediaItem.localConfiguration!!
        // Content type 4 is Media3's "other" type, meaning a progressive file. It needs no
        // MediaSource, because DownloadHelper downloads it whole.
        val progressive = Util.inferContentTypeForUriAndMimeType(playable.uri, playable.mimeType) == 4
        Assertions.checkArgument(progressive || downloadListener != null)
        val mediaSource: MediaSource? = if (progressive) {
            null
        } else {
            DefaultMediaSourceFactory(downloadListener, ExtractorsFactory.EMPTY).createMediaSource(mediaItem)
        }
        val capabilities = DefaultRendererCapabilitiesList.Factory(renderersFactory).createRendererCapabilitiesList()
        val helper = DownloadHelper(mediaItem, mediaSource, trackParameters, capabilities)
        // The helper is registered before prepare so a concurrent call for the same key returns
        // early; DownloadTaskHandler removes it on error.
        activeDownloads[key] = helper
        val handler = DownloadTaskHandler(this, key, record, callback)
        // With a media source, preparation continues from DownloadHelper.MediaPreparer and nothing is posted.
        helper.prepare(handler)
    }

    /**
     * Does nothing while downloads are not allowed or offline mode is on; otherwise it restarts
     * every eligible pending slot.
     */
    fun resumePending() {
        if (
            !canDownloadNow() ||
            offlineMode
        ) {
            return
        }
        val pending = jsonStore.readState().getJSONObject("pending")
        // The keys are copied first because handlePendingReplacement may remove slots from the
        // state while the loop runs.
        val keys = pending.keys().asSequence().toList()
        keys.forEach { category ->
            val item = pending.getJSONObject(category)
            val replacement = item.optString("old")
            if (
                item.optInt("failures") >= 3 ||
                (
                    replacement.isNotEmpty() &&
                        !prefs.getBoolean("smart_downloads", false)
                )
            ) {
                return@forEach
            }
            // A download that is already complete only needs its slot finished (and any old
            // version replaced), not a new start.
            val existing = database.getDownload(category)
            if (existing != null && existing.state == 3) {
                handlePendingReplacement(existing)
                return@forEach
            }
            val record = item.getJSONObject("record")
            // Results are ignored here: failures are already counted in the pending state by
            // DownloadTaskHandler and DownloadCallback.
            startDownloadTask(
                OfflineRecord(
                    record.getString("scope"),
                    record.getString("kind"),
                    JsonHelpers.parseEntry(record.getJSONObject("entry")),
                    record.optString("plan"),
                    record.optString("category")
                ),
                Callback2(5)
            )
        }
    }

    fun syncDownloadMode() {
        // Follows the offline-mode flag, pausing or resuming every download in the manager.
        if (offlineMode) {
            downloadManager.pauseDownloads()
        } else {
            downloadManager.resumeDownloads()
        }
    }

    fun scheduleJob() {
        // Uses a fixed job id, so scheduling again replaces the earlier job instead of adding a
        // second one. The job needs an unmetered network, survives reboots and backs off
        // exponentially from 30 seconds.
        application.getSystemService(JobScheduler::class.java)?.schedule(
            JobInfo.Builder(
                240602,
                ComponentName(application, OfflineDownloadJob::class.java)
            ).setRequiredNetworkType(2)
                .setPersisted(true)
                .setBackoffCriteria(30000, 1)
                .build()
        )
    }

    /**
     * With smart downloads on, it queues the plan's next episode after a completed download of
     * this entry.
     */
    fun queueNextEpisode(entry: ChannelEntry, category: String) {
        if (!prefs.getBoolean("smart_downloads", false)) {
            return
        }
        val current = findCompletedDownload(entry, category) ?: return
        val record = parseRecord(current)
        val planId = record.plan.takeIf(
            String::isNotBlank
        ) ?: return
        val plan = jsonStore.readState().getJSONObject("plans").optJSONObject(planId) ?: return
        val episodes = plan.getJSONArray("episodes").let {
                jsonArray ->
            List(jsonArray.length()) { index ->
                JsonHelpers.parseEntry(
                    jsonArray.getJSONObject(index)
                )
            }
        }
        // Example: with episodes [A, B, C] and entry B, the index is 1 and C is queued. For C,
        // getOrNull(3) is null and nothing happens. If the entry is missing, the index is -1, and
        // takeIf rejects episode A.
        val currentIndex = episodes.indexOfFirst {
            it.id == entry.id && it.url == entry.url
        }
        val nextEpisode =
            episodes.getOrNull(currentIndex + 1)
                ?.takeIf { currentIndex >= 0 && it.url != entry.url }
                ?: return
        // Passes the completed download along with the next episode's record, so the new slot
        // knows which download it follows.
        jsonStore.update(
            MyListToggle(
                category,
                nextEpisode,
                OfflineRecord(
                    record.scope,
                    record.kind,
                    nextEpisode,
                    planId,
                    record.category
                ),
                current
            )
        )
        // Schedules the job first, then tries to resume right away, so the episode starts now if
        // allowed and otherwise through the job.
        scheduleJob()
        resumePending()
    }

    /** Adds a listener told (on the caller's thread of notifyListeners) whenever the downloads change (MyListView). */
    fun register(listener: () -> Unit) {
        listeners.add(listener)
    }

    /** Removes a listener added by [register]. */
    fun unregister(listener: () -> Unit) {
        listeners.remove(listener)
    }

    /**
     * Called when playback of [entry] reached its end (PlayerEventListener): with smart downloads
     * on, the next episode of its saved plan is queued and will replace this one once ready.
     */
    fun markCompleted(entry: ChannelEntry, category: String) {
        queueNextEpisode(entry, category)
    }

    companion object {
        @Volatile
        @JvmField
        var offlineMode: Boolean = false

        val keyHelper = KeyHelper()
        @JvmField
        var instance: OfflineManager? = null

        /** Guards [instance] (PlayerEventListener reads it under this lock). */
        @JvmField
        val LOCK = Any()

        /** The one OfflineManager of the process, created on first use (MainActivityCallback, OfflineDownloadJob). */
        @JvmStatic
        fun getInstance(context: Context): OfflineManager = synchronized(LOCK) {
            // Only the application context is kept, so the singleton never holds an Activity.
            instance ?: OfflineManager(context.applicationContext).also { instance = it }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun parseRecord(download: Download): OfflineRecord {
            // The request data is the JSON record written for the download. A missing "plan" or
            // "category" reads as an empty string, while a missing "scope", "kind" or "entry"
            // throws JSONException.
            val json = JSONObject(String(download.request.data, Charsets.UTF_8))
            return OfflineRecord(
                json.getString("scope"),
                json.getString("kind"),
                JsonHelpers.parseEntry(json.getJSONObject("entry")),
                json.optString("plan"),
                json.optString("category")
            )
        }
    }
}

// ---- Helpers of OfflineManager that the first commit names but nobody wrote ----

/** A pending or stored download's key ([DownloadStatus.id]). */
private val DownloadStatus.key: String get() = id

/** The entry's own category: its group. */
private val ChannelEntry.category: String get() = group

/**
 * A live channel (not a movie or an episode): not a series and, by the Xtream URL convention the
 * app uses elsewhere (MainActivity's content type of an entry), a "/live/" stream URL.
 */
private val ChannelEntry.isLive: Boolean get() = !series && url.orEmpty().contains("/live/")

/** JSON forms used in the offline state ("pending" records and "plans"). */
private object JsonHelpers {
    /** Reads an entry written by PlaylistUtilsKt.episodeToJson. */
    @Throws(JSONException::class)
    fun parseEntry(json: JSONObject): ChannelEntry = PlaylistUtilsKt.episodeFromJson(json)

    /** Key of a saved episode plan: SHA-256 hex of "category/seriesId". */
    fun planKeyOf(name: String): String = PlaylistUtilsKt.sha256Hex(name)
}

/** Kind 3 of the pending-state updates: removes pending[download.request.id] (SwitchFunction case 3). */
@Suppress("FunctionName")
private fun ActionCallback(kind: Int, download: Download): Function1<JSONObject, Any?> {
    // Only kind 3 is used here.
    @Suppress("UNCHECKED_CAST")
    return SwitchFunction(kind, download) as Function1<JSONObject, Any?>
}

/** Saves plans[planId] = {scope, kind, category, episodes} (ActionCallback mode 2). */
@Suppress("FunctionName")
private fun SavePlanAction(
    planId: String,
    scope: String,
    kind: String,
    category: String,
    episodes: List<ChannelEntry>
): Function1<JSONObject, Any?> {
    @Suppress("UNCHECKED_CAST")
    return ActionCallback(planId, scope, kind, category, episodes) as Function1<JSONObject, Any?>
}

/**
 * Writes pending[KeyHelper.keyFor(entry, category)] = {record, failures 0}. An "old" download that
 * the slot already names (smart downloads) is kept, so the replacement still happens.
 */
private class AddPendingAction(
    private val category: String,
    private val entry: ChannelEntry,
    private val record: OfflineRecord,
    @Suppress("unused") private val kind: Int
) : Function1<JSONObject, Unit> {
    /**
     * Example: if the slot already holds old = X, re-adding it keeps X but resets failures to 0,
     * so a slot that had given up becomes eligible again.
     */
    override fun invoke(state: JSONObject) {
        val pending = state.getJSONObject("pending")
        val key = KeyHelper.keyFor(entry, category)
        val slot = JSONObject().put("record", record.toJson()).put("failures", 0)
        val old = pending.optJSONObject(key)?.optString("old").orEmpty()
        if (old.isNotEmpty()) {
            slot.put("old", old)
        }
        pending.put(key, slot)
    }
}

/** Result callback of a resumed pending download: the outcome is already kept in the pending state. */
@Suppress("FunctionName", "UNUSED_PARAMETER")
private fun Callback2(kind: Int): ResultCallback = { }

/**
 * Kinded factory. Kind 5 (GroupListSource): pager invoke(offset, pageSize) =
 * (first as SubtitleDao).getLanguages(offset, pageSize, second as String). Kind 6 (OfflineManager,
 * Context): the download upstream, a [WifiGatedDataSource] over the app's HTTP settings (the
 * player's user agent and timeouts), which refuses reads while downloading is not allowed.
 */
class PagedSourceFactory(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int
) : Function2<Any?, Any?, Any?>, DataSource.Factory {

    /**
     * Lazy, so the Context cast runs only when a kind 6 instance first creates a data source; a
     * kind 5 instance, whose second value is a String, never reaches it.
     */
    private val upstream: DataSource.Factory by lazy {
        val http = DefaultHttpDataSource.Factory()
            .setUserAgent("VLC/3.0.21 LibVLC/3.0.21")
            .setConnectTimeoutMs(15000)
            .setReadTimeoutMs(20000)
            .setAllowCrossProtocolRedirects(false)
        DefaultDataSource.Factory(second as Context, http)
    }

    override fun invoke(offset: Any?, pageSize: Any?): Any? =
        (first as SubtitleDao).getLanguages(offset as Int, pageSize as Int, second as String)

    override fun createDataSource(): DataSource {
        // Kind 5 instances exist only as pagers, so creating a data source from them fails fast.
        check(kind == 6) { "Not a data source factory (kind $kind)" }
        val context = second as Context
        return WifiGatedDataSource(upstream.createDataSource(), first as OfflineManager, context)
    }
}

/**
 * Video decoder choice for the download's renderer capabilities: Media3's default list, limited to
 * software decoders for video when hardware decoding is off ("hardware_decoding"), falling back to
 * the full list when no software decoder exists (as MainActivity.setUpPlayer does).
 */
class DecoderSelector(
    @JvmField val kind: Int,
    @JvmField val hardwareDecoding: Boolean
) : MediaCodecSelector {
    override fun getDecoderInfos(
        mimeType: String,
        requiresSecureDecoder: Boolean,
        requiresTunnelingDecoder: Boolean
    ): List<MediaCodecInfo> {
        // Example: with hardware decoding off and a video type whose defaults are [hardware,
        // software], only the software decoder is returned; if only the hardware one exists, the
        // full list is kept.
        val all = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
        if (hardwareDecoding || !MimeTypes.isVideo(mimeType)) {
            return all
        }
        val software = all.filter { !it.hardwareAccelerated }
        return software.ifEmpty { all }
    }
}

/**
 * Listens to the download manager: a completed download finishes its pending slot (and, with smart
 * downloads, replaces the old version); a failed one counts a failure on its slot. Every change
 * and removal is passed on to the manager's listeners.
 */
private class DownloadCallback(private val manager: OfflineManager) : DownloadManager.Listener {
    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
        when (download.state) {
            // runCatching keeps a JSON error from skipping notifyListeners below.
            Download.STATE_COMPLETED -> runCatching { manager.handlePendingReplacement(download) }
            Download.STATE_FAILED -> runCatching {
                // Counts one more failure on the slot and schedules the job so the download is
                // retried; at three failures resumePending stops retrying it.
                manager.jsonStore.update(JsonPendingUpdate(3, download.request.id))
                manager.scheduleJob()
            }
        }
        manager.notifyListeners()
    }

    override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
        manager.notifyListeners()
    }
}

/**
 * DownloadHelper callback of one start attempt for [key]: once prepared, the request is queued by
 * GroupListSource.processDownload (track checks, addDownload, result, cleanup); a preparation
 * error counts a failure on the pending slot, reports false and does the same cleanup.
 */
private class DownloadTaskHandler(
    private val manager: OfflineManager,
    private val key: String,
    private val record: OfflineRecord,
    private val callback: (Boolean) -> Unit
) : DownloadHelper.Callback {
    /**
     * A new GroupListSource handles each prepared helper and finishes the attempt.
     */
    override fun onPrepared(helper: DownloadHelper, tracksInfoAvailable: Boolean) {
        GroupListSource(manager, key, record, callback).processDownload(helper)
    }

    override fun onPrepareError(helper: DownloadHelper, e: IOException) {
        // The order matters: the failure is counted, the caller is told, and the key is freed from
        // activeDownloads so a later attempt can start. Only then is the helper released and
        // listeners told.
        runCatching { manager.jsonStore.update(JsonPendingUpdate(3, key)) }
        callback(false)
        manager.activeDownloads.remove(key)
        helper.release()
        manager.notifyListeners()
    }
}
