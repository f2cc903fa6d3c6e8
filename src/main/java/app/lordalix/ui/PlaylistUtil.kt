/*
 * Loads playlists, program guides and subtitles from content URIs or HTTP(S) addresses, keeps
 * local caches of them, and adds a few dialog and view-styling helpers. Playlist and guide loads
 * first try a cache file at most a day old under a shared lock. On a miss they go through
 * openLocationStream, which follows redirects by hand, and then write the fresh result back while
 * ignoring write failures. Playlists are cached as encrypted JSON in files named by the SHA-256 of
 * the location, and guides are read back through gzip. Subtitles are kept as SRT files pruned to
 * the forty most recent, and openDatabase hands out handles to Room catalogs shared per canonical
 * path with a use count.
 */
package app.lordalix.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.InputType
import android.util.AtomicFile
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.room.Room
import app.lordalix.CatalogRoomDatabase
import org.json.JSONException
import org.json.JSONObject
import app.lordalix.ui.AesGcmCipher
import storage.RoomHandle
import storage.SqliteDb
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.zip.GZIPInputStream
import app.lordalix.CatalogRoomDatabase.CATALOG_MIGRATIONS
import app.lordalix.ui.ChannelEntry as PlaylistEntry
import app.lordalix.ui.ChoiceDialogListener as ChoiceSelectionListener
import app.lordalix.ui.DatabaseRef as SharedDatabase
import app.lordalix.ui.MediaHelpers.isHttpUrl
import app.lordalix.ui.MediaHelpers.parseXmltv
import app.lordalix.ui.MediaHelpers.readGuideCache
import app.lordalix.ui.PlaceholderLookupResult as StoreReadFailure
import app.lordalix.ui.PlaylistUtilsKt.cacheLock as epgCacheLock
import app.lordalix.ui.PlaylistUtilsKt.epgCacheFile
import app.lordalix.ui.PlaylistUtilsKt.migrateCatalogDatabase as prepareDatabaseFile
import app.lordalix.ui.PlaylistUtilsKt.writeEpgCache as saveEpgCache
import app.lordalix.ui.SearchIndex as EpgGuide
import app.lordalix.ui.SettingsSaveListener as SubtitleSettingsListener
import app.lordalix.ui.SortComparator as ComparatorChain
import app.lordalix.ui.SqlDatabase as DatabaseHandle
import app.lordalix.ui.TrackSorter as Comparators
import app.lordalix.ui.TransformFunction as RequestCallback
import storage.DatabaseRegistry

class PlaylistUtil {

    @Synchronized
    fun getStore(context: Context): AppStore {
        var store = AppStore.instance
        if (store == null) {
            store = AppStore(context.applicationContext)
            AppStore.instance = store
        }
        return store
    }

    /** Returns the cached SRT file for a subtitle id, downloading and converting it when missing. */
    @Synchronized
    fun cacheSubtitle(context: Context, subtitleId: Long, download: () -> String): File =
        subtitleFile(context, subtitleId, download)

    /**
     * Uses the SRT file already in the cache when its size looks plausible, otherwise downloads,
     * converts, validates, writes atomically and prunes the directory. Exceptions from download
     * propagate and leave any existing file untouched.
     */
    fun subtitleFile(context: Context, subtitleId: Long, download: () -> String): File {
        require(subtitleId > 0L)
        val directory = File(context.noBackupFilesDir, "subtitles")
        directory.mkdirs()
        val file = File(directory, "os-$subtitleId.srt")
        // A zero-byte file or one over 4,000,000 bytes counts as a miss, so it is downloaded again
        // and overwritten.
        if (file.isFile) {
            val length = file.length()
            if (length in 1L..4_000_000L) {
                // Refreshing the modification time marks the file as recently used, so the
                // newest-first pruning below keeps it.
                file.setLastModified(System.currentTimeMillis())
                return file
            }
        }
        // download runs only on a cache miss.
        val srt = SrtConverter.convert(download())
        val bytes = srt.toByteArray(Charsets.UTF_8)
        // Content that converts to nothing, exceeds 4,000,000 UTF-8 bytes or has no cue arrow is
        // never written and ends in the exception below.
        if (bytes.size in 1..4_000_000 && srt.contains("-->")) {
            // AtomicFile writes to a side file and swaps it in on finishWrite, so a crash
            // mid-write never leaves a truncated subtitle that a later size check would accept.
            val atomicFile = AtomicFile(file)
            val output = atomicFile.startWrite()
            try {
                output.write(bytes)
                atomicFile.finishWrite(output)
            } catch (error: Exception) {
                atomicFile.failWrite(output)
                throw error
            }
            // Example: 44 other matching files, newest first, keep the first 39 and delete 5,
            // leaving 40 including the new file. Files not named os-<digits>.srt are never
            // touched.
            val files = directory.listFiles()
            if (files != null) {
                val pattern = Regex("os-[0-9]+\\.srt")
                // Keep the newest 39 other subtitle files besides the one just written.
                files.filter { it.isFile && pattern.matches(it.name) && it != file }
                    .sortedWith(compareByDescending<File> { it.lastModified() })
                    .drop(39)
                    .forEach { it.delete() }
            }
            return file
        }
        throw IllegalArgumentException("No valid SRT subtitle data")
    }

    companion object {
        @JvmField
        val defaultOrder = ComparatorChain(2, ComparatorChain(1, Comparators(7)))

        /**
         * Guards reads and writes of the playlist cache files and clearCache, so none of them sees
         * a file the others are replacing.
         */
        @JvmField
        val cacheLock = Any()

        @JvmField
        val INSTANCE = PlaylistUtil()

        @JvmField
        val SHARED = PlaylistUtil()

        // Names Java callers use (PlaylistAdapter, LiveGuideAdapter, GroupGridAdapter, MainActivityTask,
        // SubtitleLookupTask): the two marker instances double as RecyclerView change payloads.
        @JvmField
        val instance = INSTANCE

        @JvmField
        val altInstance = SHARED

        @JvmField
        val itemWidthPayload = INSTANCE

        /**
         * needsRefresh and isStale both return exactly what isCacheExpired returns for the same
         * arguments.
         */
        @JvmStatic
        fun needsRefresh(enabled: Boolean, savedAtMillis: Long?, forceRefresh: Boolean): Boolean =
            isCacheExpired(enabled, savedAtMillis, forceRefresh)

        @JvmStatic
        fun isStale(enabled: Boolean, savedAtMillis: Long?, forceRefresh: Boolean): Boolean =
            isCacheExpired(enabled, savedAtMillis, forceRefresh)

        /**
         * Example at density 2.0: padding 14 px horizontally and 4 px vertically, corner radius 8
         * px; coerceAtLeast keeps at least 1 px at very low densities.
         */
        @JvmStatic
        fun styleBadge(view: TextView, color: Int, density: Float, textSizeSp: Float) {
            val horizontal = (7 * density).toInt().coerceAtLeast(1)
            val vertical = (2 * density).toInt().coerceAtLeast(1)
            view.setTextColor(Color.WHITE)
            view.setPadding(horizontal, vertical, horizontal, vertical)
            view.letterSpacing = 0.04f
            view.includeFontPadding = false
            view.typeface = Typeface.DEFAULT_BOLD
            view.gravity = Gravity.CENTER
            view.setSingleLine(true)
            // Clears shadow, elevation and minimum sizes that a theme or a recycled view may have
            // set, so the badge shrinks to its text.
            view.setShadowLayer(0f, 0f, 0f, 0)
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
            view.elevation = 0f
            view.minWidth = 0
            view.minimumWidth = 0
            view.minHeight = 0
            view.minimumHeight = 0
            val drawable = GradientDrawable()
            drawable.setColor(color)
            drawable.cornerRadius = 4 * density
            view.background = drawable
        }

        /** Best-effort removal of every playlist cache entry. */
        @JvmStatic
        fun clearCache(context: Context) {
            // Takes cacheLock so no cache read or write runs while files are deleted. A missing or
            // unreadable directory makes listFiles return null, and the method then returns early.
            synchronized(cacheLock) {
                val entries = File(context.noBackupFilesDir, "playlist-documents")
                    .listFiles() ?: return
                // Matches only the 64-hex-digit names cacheFileFor produces and the .bak and .new
                // companions AtomicFile may leave beside them; every other file stays, and failed
                // deletes are ignored.
                entries.filter { file ->
                    file.isFile && file.name.matches(Regex("[0-9a-f]{64}(?:\\.bak|\\.new)?"))
                }.forEach(File::delete)
            }
        }

        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun cacheFileFor(context: Context, location: String): AtomicFile {
            // Each byte becomes two lowercase hex digits, so the name is always 64 characters and
            // matches the pattern clearCache looks for.
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(location.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
            return AtomicFile(File(context.noBackupFilesDir, "playlist-documents/$digest"))
        }

        @JvmStatic
        fun loadEpg(
            context: Context,
            location: String,
            forceRefresh: Boolean,
        ): EpgGuide {
            // The cache is used only for HTTP(S) locations and only when no refresh is forced; a
            // null result from any failing step falls through to a fresh download.
            if (!forceRefresh && isHttpUrl(location)) {
                val cached = synchronized(epgCacheLock) {
                    runCatching {
                        val cacheFile = epgCacheFile(context, location)
                        val baseFile = cacheFile.baseFile
                        // A missing file or one over 16,000,000 bytes is treated as a miss rather
                        // than decompressed.
                        if (!baseFile.isFile || baseFile.length() > 16_000_000L) {
                            return@runCatching null
                        }
                        // An age outside 0 to 86,400,000 ms, including a negative age after the
                        // clock moved back, means the cache is stale.
                        val age = System.currentTimeMillis() - baseFile.lastModified()
                        if (age !in 0..86_400_000L) return@runCatching null
                        cacheFile.openRead().use { fileInput ->
                            GZIPInputStream(fileInput).use { readGuideCache(it) }
                        }
                    }.getOrNull()
                }
                if (cached != null) return cached
            }

            // Read at most six bytes without consuming them; the loop copes with streams that
            // return fewer bytes per read.
            val parsed = openLocationStream(context, location, null).buffered().use { buffered ->
                // Sniff gzip and xz signatures so compressed guides are decoded transparently.
                buffered.mark(6)
                val magic = ByteArray(6)
                var read = 0
                while (read < magic.size) {
                    val next = buffered.read(magic, read, magic.size - read)
                    if (next < 0) break
                    read += next
                }
                // reset rewinds to the mark, so the decoder or parser below sees the stream from
                // its first byte.
                buffered.reset()
                // Example: a body starting 1F 8B is gunzipped; one starting FD '7' 'z' 'X' 'Z' 00
                // is xz-decoded; anything else, including bodies under two bytes, is parsed as
                // plain XML.
                val xml: InputStream = when {
                    read >= 2 &&
                        magic[0] == 0x1F.toByte() &&
                        magic[1] == 0x8B.toByte() -> GZIPInputStream(buffered)
                    read >= 6 &&
                        magic.contentEquals(
                            byteArrayOf(0xFD.toByte(), '7'.code.toByte(), 'z'.code.toByte(), 'X'.code.toByte(), 'Z'.code.toByte(), 0),
                        ) -> org.tukaani.xz.XZInputStream(buffered)
                    else -> buffered
                }
                xml.use {
                    // The current time in epoch seconds is passed to the XMLTV parser together
                    // with the stream.
                    parseXmltv(it, System.currentTimeMillis() / 1_000)
                }
            }
            // Only HTTP(S) guides are written back, and a failed write is ignored so the parsed
            // guide is still returned.
            if (isHttpUrl(location)) {
                runCatching { saveEpgCache(context, location, parsed) }
            }
            return parsed
        }

        /**
         * Hashes "prefix/name/url", so the same entry under a different prefix gets a different
         * key.
         */
        @JvmStatic
        fun entryCacheKey(entry: PlaylistEntry, prefix: String): String =
            "$prefix/${entry.name}/${entry.url}".sha256Hex()

        /**
         * Sends the request through request and parses the whole response body as one JSON object;
         * a body that is not an object throws JSONException.
         */
        @JvmStatic
        fun requestJson(
            url: String,
            method: String = "GET",
            body: JSONObject? = null,
            authorization: String? = null,
        ): JSONObject = JSONObject(request(url, method, body, authorization))

        @JvmStatic
        @Throws(IOException::class)
        fun readPlaylistText(input: InputStream): String {
            // The mark lets the first bytes be probed for a byte order mark and then re-read by
            // the decoder.
            val stream = BufferedInputStream(input)
            stream.mark(4)
            val probe = ByteArray(3)
            val probed = stream.read(probe)
            stream.reset()
            // Only the UTF-16 byte order marks switch the charset; everything else, including
            // UTF-8 with or without a mark, is decoded as UTF-8. A leading mark still reaches the
            // text as U+FEFF and is stripped per line further down.
            val charset = when {
                probed >= 2 &&
                    probe[0] == 0xFF.toByte() &&
                    probe[1] == 0xFE.toByte() -> Charsets.UTF_16LE
                probed >= 2 &&
                    probe[0] == 0xFE.toByte() &&
                    probe[1] == 0xFF.toByte() -> Charsets.UTF_16BE
                else -> Charsets.UTF_8
            }
            // Keeps the #EXTM3U header and every non-VOD URL together with the comment lines just
            // before it, and drops URLs whose path contains /movie/ or /series/ along with their
            // comment lines.
            val reader = BufferedReader(InputStreamReader(stream, charset), 8 * 1024)
            val output = StringBuilder()
            // Comment lines waiting for the URL they describe; dropped with VOD entries.
            val omittedVod = StringBuilder()
            val maxPlaylistCharacters = 16_000_000
            val maxLineCharacters = 256 * 1024

            // Interruption is checked once per line; once set, the loop ends and the read fails
            // with InterruptedIOException.
            while (!Thread.currentThread().isInterrupted) {
                val buffer = StringBuilder()
                var line: String?
                while (true) {
                    val character = reader.read()
                    // At end of input a non-empty partial line is still returned; an empty buffer
                    // signals the end.
                    if (character < 0) {
                        line = if (buffer.isEmpty()) null else buffer.toString()
                        break
                    }
                    if (character == '\n'.code) {
                        line = buffer.toString()
                        break
                    }
                    // A lone carriage return also ends a line: if the next character is not a line
                    // feed, reset puts it back for the next line, so CRLF, LF and CR endings all
                    // split the same way.
                    if (character == '\r'.code) {
                        reader.mark(1)
                        val next = reader.read()
                        if (next != '\n'.code && next >= 0) {
                            reader.reset()
                        }
                        line = buffer.toString()
                        break
                    }
                    if (buffer.length < maxLineCharacters) {
                        buffer.append(character.toChar())
                        continue
                    }
                    // Overlong line: keep its prefix and skip the rest.
                    while (true) {
                        val skipped = reader.read()
                        if (skipped < 0 || skipped == '\n'.code) break
                        if (skipped != '\r'.code) continue
                        reader.mark(1)
                        val next = reader.read()
                        if (next != '\n'.code && next >= 0) {
                            reader.reset()
                        }
                        break
                    }
                    line = buffer.toString()
                    break
                }
                // Comment lines still waiting at the end of input, such as trailing tags, are
                // kept.
                if (line == null) {
                    return output.append(omittedVod).toString()
                }

                val text = line.removePrefix("\uFEFF")
                val value = text.trim()
                if (!value.startsWith("#") && value.isNotEmpty()) {
                    // An unparsable URL gives an empty path and is therefore kept as a live entry.
                    val path = runCatching { URI(value).path }.getOrNull().orEmpty().lowercase(Locale.ROOT)
                    if (!path.contains("/movie/") && !path.contains("/series/")) {
                        output.append(omittedVod)
                        output.append(text).append('\n')
                        omittedVod.setLength(0)
                        require(output.length <= maxPlaylistCharacters) {
                            "Playlist is too large"
                        }
                    } else {
                        omittedVod.setLength(0)
                    }
                    continue
                }
                // Only an #EXTM3U line arriving before any other content goes straight to the
                // output; later ones, other comments and blank lines are held until the next URL
                // decides their fate.
                if (value.startsWith("#EXTM3U", ignoreCase = true) && output.isEmpty() && omittedVod.isEmpty()) {
                    output.append(text).append('\n')
                } else {
                    omittedVod.append(text).append('\n')
                }
                // Counting held lines too stops input made only of comments from growing without
                // limit; going over 16,000,000 characters throws IllegalArgumentException.
                require(output.length + omittedVod.length <= maxPlaylistCharacters) {
                    "Playlist is too large"
                }
            }
            throw InterruptedIOException("Read cancelled")
        }

        /** Opens a shared Room catalog when a context is given, otherwise a plain SQLite database. */
        @JvmStatic
        fun openDatabase(context: Context?, file: File): DatabaseHandle {
            // Handles for the same file share one Room database, keyed by canonical path so
            // different paths to one file still match; the registry lock makes lookup, build and
            // count update one step.
            if (context != null) {
                return synchronized(DatabaseRegistry.lock) {
                    val canonicalPath = file.canonicalPath
                    val databases = DatabaseRegistry.databases
                    var shared = databases[canonicalPath]
                    if (shared != null) {
                        // An already open database is reused and its use count raised by one for
                        // the new handle.
                        shared.refCount++
                    } else {
                        // The file is prepared before Room first opens it; this runs only when no
                        // shared instance exists for the path.
                        prepareDatabaseFile(file)
                        val database = Room.databaseBuilder(
                            context.applicationContext,
                            CatalogRoomDatabase::class.java,
                            canonicalPath,
                        )
                            .addMigrations(*CATALOG_MIGRATIONS)
                            .build()
                        shared = SharedDatabase(database)
                        databases[canonicalPath] = shared
                    }
                    // Each call returns a new handle that points at the shared database and
                    // remembers its registry key.
                    val handle = RoomHandle()
                    handle.shared = shared
                    handle.path = canonicalPath
                    handle
                }
            }
            // Without a context, every call opens its own SQLite connection, with nothing shared
            // or counted.
            return SqliteDb(SQLiteDatabase.openOrCreateDatabase(file, null))
        }

        @JvmStatic
        @Throws(IOException::class)
        fun openLocationStream(
            context: Context,
            location: String,
            onFinalUrl: ((String) -> Unit)? = null,
        ): InputStream {
            // Content URIs skip all URL checks; the URI itself is reported as the final location,
            // and a null stream from the resolver becomes an error.
            if (location.startsWith("content://")) {
                onFinalUrl?.invoke(location)
                return context.contentResolver.openInputStream(Uri.parse(location))
                    ?: throw IllegalStateException("File is unavailable. Select it again.")
            }
            if (!isHttpUrl(location)) {
                throw IllegalArgumentException("Select a file or enter a valid HTTP/HTTPS URL")
            }
            var url = URL(location)
            // Redirects are followed by hand so each hop is checked again; with attempts 0 to 5,
            // at most five redirects are followed and a redirect on the sixth request throws.
            repeat(6) { redirect ->
                if (url.protocol != "https" && url.protocol != "http") {
                    throw IllegalArgumentException("Use an HTTP or HTTPS URL")
                }
                // Credentials written into the URL are refused on the first request and on every
                // redirect target.
                if (url.userInfo != null) {
                    throw IllegalArgumentException("Embedded URL user information is not supported")
                }
                val connection = url.openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = 10_000
                    connection.readTimeout = 20_000
                    // Turning off automatic redirects lets the loop below see every Location and
                    // apply its own limits.
                    connection.instanceFollowRedirects = false
                    connection.setRequestProperty("User-Agent", "VLC/3.0.21 LibVLC/3.0.21")
                    // Ask for the raw body without transport compression.
                    connection.setRequestProperty("Accept-Encoding", "identity")
                    connection.setRequestProperty("Accept", "*/*")
                    val responseCode = connection.responseCode
                    if (responseCode in setOf(301, 302, 303, 307, 308)) {
                        if (redirect >= 5) throw IllegalArgumentException("Too many redirects")
                        // The Location header is resolved against the current URL, so relative
                        // redirects work; a missing header throws.
                        val nextUrl = URL(
                            url,
                            connection.getHeaderField("Location") ?: throw IllegalStateException("Redirect has no destination"),
                        )
                        // A redirect from HTTPS to plain HTTP is refused, while HTTP to HTTPS is
                        // allowed.
                        if (url.protocol == "https" && nextUrl.protocol != "https") {
                            throw IllegalArgumentException("HTTPS redirect downgrade is not allowed")
                        }
                        connection.disconnect()
                        url = nextUrl
                        return@repeat
                    }
                    // Any final status outside 2xx fails with the code in the message.
                    if (responseCode !in 200..299) {
                        throw IllegalStateException("Request failed (HTTP $responseCode)")
                    }
                    // The URL after all redirects is reported before the body is returned;
                    // fetchPlaylist stores it as the playlist's base address.
                    onFinalUrl?.invoke(url.toString())
                    return ConnectionClosingStream(connection, connection.inputStream)
                } catch (error: Exception) {
                    // Every failure, including the redirect and status errors thrown above,
                    // disconnects before the exception propagates.
                    connection.disconnect()
                    throw error
                }
            }
            throw IllegalStateException("Too many redirects")
        }

        @JvmStatic
        fun showChoiceDialog(
            activity: Activity,
            title: String,
            items: List<String>,
            current: String,
            label: (String) -> String,
            onSelect: (String) -> Unit,
        ) {
            val builder = AlertDialog.Builder(activity).setTitle(title)
            val labels = items.map { label(it) }.toTypedArray()
            // The current value is preselected; when it is not among items, the first entry is
            // selected.
            val index = items.indexOf(current)
            builder.setSingleChoiceItems(labels, if (index >= 0) index else 0, ChoiceSelectionListener(onSelect, items, 4))
                .setNegativeButton("Cancel", null)
                .show()
        }

        @JvmStatic
        fun fetchPlaylist(
            context: Context,
            location: String,
            forceRefresh: Boolean,
        ): PlaylistDocument {
            // Cached playlists are used only for HTTP(S) locations without a forced refresh. Any
            // failure in reading, decrypting or parsing the cache counts as a miss and leads to a
            // download.
            if (!forceRefresh && isHttpUrl(location)) {
                val secrets = CredentialStore()
                val cached = synchronized(cacheLock) {
                    runCatching {
                        val cacheFile = cacheFileFor(context, location)
                        if (!cacheFile.baseFile.exists()) {
                            return@runCatching null
                        }
                        val age = System.currentTimeMillis() - cacheFile.baseFile.lastModified()
                        // Cache files older than 24 hours, dated in the future or larger than
                        // 24,000,000 bytes are ignored.
                        if (age !in 0..86_400_000L || cacheFile.baseFile.length() > 24_000_000L) {
                            return@runCatching null
                        }
                        val stored = JSONObject(
                            secrets.decryptValue(
                                String(
                                    cacheFile.readFully(),
                                    Charsets.UTF_8,
                                ),
                            ),
                        )
                        PlaylistDocument(
                            stored.getString("raw"),
                            stored.getString("base"),
                        )
                    }.getOrNull()
                }
                if (cached != null) return cached
            }

            // The callback replaces finalUrl with the address after redirects, so relative entries
            // resolve against where the playlist was actually served.
            var finalUrl = location
            val raw = openLocationStream(context, location) { finalUrl = it }
                .use { readPlaylistText(it) }
            val document = PlaylistDocument(raw, finalUrl)
            val validHls = M3uParser.isHlsPlaylist(raw)
            // An HLS playlist is accepted as it is; any other text must yield at least one channel
            // or the load fails before anything is cached.
            if (!validHls && M3uParser.parsePlaylist(Int.MAX_VALUE, raw, finalUrl).isEmpty()) {
                throw IllegalArgumentException("Playlist contains no playable channels")
            }
            // HLS playlists and texts over 2,000,000 characters are not cached, and a failed cache
            // write is ignored.
            if (isHttpUrl(location) && !validHls && raw.length <= 2_000_000) {
                runCatching { saveCachedPlaylist(context, location, document) }
            }
            return document
        }

        /** MainActionHandler's name for fetchPlaylist (served from the cache unless forceRefresh). */
        @JvmStatic
        fun loadCachedPlaylist(context: Context, location: String, forceRefresh: Boolean): PlaylistDocument =
            fetchPlaylist(context, location, forceRefresh)

        /** Whether a cached catalog is outside its validity window or must be refreshed. */
        @JvmStatic
        fun isCacheExpired(
            enabled: Boolean,
            savedAtMillis: Long?,
            forceRefresh: Boolean,
        ): Boolean {
            val now = System.currentTimeMillis()
            // Example: a value saved 25 hours ago is expired, one saved 23 hours ago is not; a
            // timestamp in the future gives a negative age and is never expired by age.
            return forceRefresh ||
                !enabled ||
                savedAtMillis == null ||
                now - savedAtMillis > 24 * 60 * 60 * 1_000L
        }

        @JvmStatic
        fun showSubtitleSettings(context: Context) {
            val settings = SubtitleSettings(context)
            val store = settings.store
            // If any of the four secure values cannot be read, the dialog is not built, so saving
            // cannot overwrite values that are only temporarily unreadable.
            if (listOf("os_api_key", "os_user", "os_pass", "ai_api_key").any { store.read(it) is StoreReadFailure }) {
                Toast.makeText(
                    context,
                    UiText.localize(
                        context,
                        "Saved data could not be read right now. Nothing was changed. Please restart SAMPLETV.",
                    ),
                    Toast.LENGTH_LONG,
                ).show()
                return
            }
            val density = context.resources.displayMetrics.density
            // An empty stored key shows as an empty field.
            val apiKey = settings.apiKey().takeIf { it != "" }
            val apiKeyField = createField(context, "API key", apiKey ?: "", true)
            val userField = createField(context, "Username (optional)", store.getString("os_user") ?: "", false)
            // The password field always starts empty; only its hint shows whether a password is
            // stored.
            val passwordField = createField(
                context,
                if (settings.hasPassword()) "Password (saved \u2014 leave empty to keep)" else "Password (optional)",
                "",
                true,
            )
            val claudeKeyField = createField(context, "Claude API key for AI translation (optional)", settings.claudeApiKey(), true)
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL
            val padding = (20 * density).toInt()
            layout.setPadding(padding, padding / 2, padding, 0)
            val intro = TextView(context)
            intro.text = "Create a free account and an API consumer key at opensubtitles.com. Signing in raises the daily download limit."
            intro.textSize = 13f
            layout.addView(intro)
            layout.addView(apiKeyField)
            layout.addView(userField)
            layout.addView(passwordField)
            val aiNote = TextView(context)
            aiNote.text = "AI translation (Claude, claude-haiku-5-5): only subtitle text is sent to Anthropic; about one cent per film. Get a key at platform.claude.com."
            aiNote.textSize = 13f
            aiNote.setPadding(0, (12 * density).toInt(), 0, 0)
            layout.addView(aiNote)
            layout.addView(claudeKeyField)
            val builder = AlertDialog.Builder(context).setTitle("Subtitles: OpenSubtitles + AI")
            val scroll = ScrollView(context)
            scroll.addView(layout)
            // Save and Test sign-in get separate listeners that share the same four fields, so
            // each reads what is typed when it is pressed.
            builder.setView(scroll)
                .setPositiveButton(
                    "Save",
                    SubtitleSettingsListener(settings, apiKeyField, userField, passwordField, claudeKeyField, context, 0),
                )
                .setNeutralButton(
                    "Test sign-in",
                    SubtitleSettingsListener(settings, apiKeyField, userField, passwordField, claudeKeyField, context, 1),
                )
                .setNegativeButton("Cancel", null)
                .show()
        }

        @JvmStatic
        fun createField(context: Context, hint: String, value: String, secret: Boolean): EditText {
            val field = EditText(context)
            field.hint = hint
            field.setText(value)
            field.setSingleLine(true)
            // Secret fields use the password variation, which masks the typed text.
            field.inputType = if (secret) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                InputType.TYPE_CLASS_TEXT
            }
            return field
        }

        @JvmStatic
        fun request(url: String, method: String, body: JSONObject?, authorization: String?): String =
            HttpReader.read(
                url,
                method,
                body?.toString(),
                authorization,
                method == "GET" && body == null && authorization == null,
                RequestCallback(8),
                RequestCallback(9),
            )

        @JvmStatic
        fun fetchText(url: String): String = request(url, "GET", null, null)

        /** Name TransformFunction kind 1 (XtreamClient's loader) calls. */
        @JvmStatic
        fun sendRequest(url: String, method: String, body: JSONObject?, authorization: String?): String =
            request(url, method, body, authorization)

        @JvmStatic
        @Throws(IOException::class, NoSuchAlgorithmException::class, JSONException::class)
        fun saveCachedPlaylist(
            context: Context,
            location: String,
            document: PlaylistDocument,
        ) {
            val secrets = CredentialStore()
            synchronized(cacheLock) {
                // Documents over 16,000,000 characters are rejected before anything is encrypted
                // or written.
                require(document.raw.length <= 16_000_000)
                val encrypted = secrets
                    .encryptValue(
                        JSONObject()
                            .put("raw", document.raw)
                            .put("base", document.baseUrl)
                            .toString(),
                    )
                    .toByteArray(Charsets.UTF_8)
                // The file name depends only on the location, so saving again for the same address
                // replaces the earlier cache.
                val cacheFile = cacheFileFor(context, location)
                // The cache directory is created on first save; cacheFileFor always gives a file
                // inside it, so parentFile is never null.
                cacheFile.baseFile.parentFile!!.mkdirs()
                // An atomic write means a reader under cacheLock sees either the old or the new
                // encrypted file, never a partial one.
                val output = cacheFile.startWrite()
                try {
                    output.write(encrypted)
                    cacheFile.finishWrite(output)
                } catch (error: Exception) {
                    cacheFile.failWrite(output)
                    throw error
                }
            }
        }
    }
}

/*
 * Names this file uses for other classes' members (file-private, so no caller outside sees them).
 */

/** Application-wide holder created once by PlaylistUtil.getStore with the application context. */
class AppStore(@JvmField val context: Context) {
    companion object {
        /**
         * Stays null until getStore first runs, then holds the single holder.
         */
        @JvmField
        var instance: AppStore? = null
    }
}

/**
 * The playlist cache is sealed with the secure vault's cipher: AesGcmCipher in keystore mode (19),
 * the same AES-GCM scheme ChannelRepository's vault uses.
 */
private fun CredentialStore(): AesGcmCipher = AesGcmCipher(19)

/**
 * Returns the encrypted text from the cipher as a string, which saveCachedPlaylist stores as UTF-8
 * bytes.
 */
private fun AesGcmCipher.encryptValue(plain: String): String = encrypt(plain)

private fun AesGcmCipher.decryptValue(stored: String): String = decrypt(stored)

/** Subtitle account settings: ChannelRepository's settings variant (primary is the secure vault). */
private fun SubtitleSettings(context: Context) = ChannelRepository(context, 3)

/**
 * Casts primary to ChannelRepository; any other type throws ClassCastException.
 */
private val ChannelRepository.store: ChannelRepository
    get() = primary as ChannelRepository

/**
 * Returns the lookup result rather than a string, so callers can tell a failed read from a missing
 * value.
 */
private fun ChannelRepository.read(name: String): LookupResult = getSecureValue(name)

private fun ChannelRepository.getString(name: String): String? = getSecureString(name)

private fun ChannelRepository.apiKey(): String = getOsApiKey()

/** Any non-empty stored password counts, as in ChannelRepository.hasCredentials. */
private fun ChannelRepository.hasPassword(): Boolean = !store.getSecureString("os_pass").isNullOrEmpty()

private fun ChannelRepository.claudeApiKey(): String = getAiApiKey()

private object UiText {
    fun localize(context: Context, english: String): String = LocalizedStrings.translate(context, english)
}

/** PlaylistHttp.request with the UTF-8 body reader's String result. */
private object HttpReader {
    /**
     * Casts the result to String, so a reader that produces anything else throws
     * ClassCastException.
     */
    fun read(
        url: String,
        method: String,
        body: String?,
        token: String?,
        allowHttp: Boolean,
        connectionFactory: (Any?) -> Any?,
        reader: (Any?) -> Any?,
    ): String = PlaylistHttp.request(url, method, body, token, allowHttp, connectionFactory, reader) as String
}

/**
 * Reads and writes the shared database's users field, which openDatabase raises once per handle it
 * creates.
 */
private var SharedDatabase.refCount: Int
    get() = users
    set(value) {
        users = value
    }

private fun String.sha256Hex(): String = PlaylistUtilsKt.sha256Hex(this)

/**
 * Normalises downloaded subtitle text to SRT: drops a byte order mark, unifies line ends and, for
 * WebVTT input, drops the header and turns "00:01.500" / "00:00:01.500" times into "00:00:01,500".
 * SRT input (the download asks for sub_format "srt") passes through otherwise unchanged.
 */
private object SrtConverter {
    // Hours are optional and may have more than two digits; minutes, seconds and milliseconds are
    // fixed width.
    private val vttTime = Regex("(?:(\\d{2,}):)?(\\d{2}):(\\d{2})\\.(\\d{3})")

    fun convert(text: String): String {
        val normalized = text.removePrefix("\uFEFF").replace("\r\n", "\n").replace('\r', '\n')
        // Any text whose first non-blank characters are not WEBVTT, SRT included, is returned
        // after only mark and line-end cleanup.
        if (!normalized.trimStart().startsWith("WEBVTT")) return normalized
        val output = StringBuilder()
        var index = 1
        // Blocks are separated by blank lines; only blocks with a timing line are cues.
        for (block in normalized.split(Regex("\n\\s*\n"))) {
            // Lines before the timing line, such as the header block or a cue identifier, are
            // dropped, and blocks without "-->" produce nothing.
            val lines = block.trim('\n').split('\n')
            val timing = lines.indexOfFirst { it.contains("-->") }
            if (timing < 0) continue
            // Only the text before the first space is kept, which strips cue settings that follow
            // the end time.
            val (start, end) = lines[timing].split("-->", limit = 2).map { it.trim().substringBefore(' ') }
            // Example: "00:01.500" becomes "00:00:01,500" because the missing hour group is empty;
            // "01:02:03.456" becomes "01:02:03,456"; values the pattern rejects only have dots
            // replaced by commas.
            fun srtTime(value: String): String = vttTime.matchEntire(value)?.destructured?.let { (h, m, s, ms) ->
                "${h.ifEmpty { "00" }}:$m:$s,$ms"
            } ?: value.replace('.', ',')
            // Cues are numbered again from 1 in output order, whatever identifiers the input had.
            output.append(index++).append('\n')
            output.append(srtTime(start)).append(" --> ").append(srtTime(end)).append('\n')
            // Every line after the timing line is copied as cue text.
            lines.drop(timing + 1).forEach { output.append(it).append('\n') }
            output.append('\n')
        }
        return output.toString()
    }
}
