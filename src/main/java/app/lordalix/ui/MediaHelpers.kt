/*
 * Holds stateless helpers for the player UI: searching, downloading, unpacking and caching
 * subtitles from a web API, classifying stream URLs and media types, turning network errors into
 * readable text, parsing XMLTV guides and their binary cache, reading VOD metadata JSON, and
 * building the top navigation bar. Subtitle lookup runs findSubdlSubtitle, then downloadBytes for
 * the search JSON, then resolveDownloadUrl to vet each link, then downloadBytes for the file, then
 * loadSubtitle and looksLikeSubtitle, and finally an atomic write into a pruned cache directory
 * under noBackupFilesDir. Guide stamps go through parseXmltvTime, parseUtcOffset, parseDigits and
 * toEpochSeconds. That cache directory is the only state shared between calls.
 */
package app.lordalix.ui

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.util.AtomicFile
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.extractor.DefaultExtractorsFactory
import app.lordalix.MainActivity
import app.lordalix.R
import org.json.JSONObject
import org.xml.sax.InputSource
import org.xml.sax.XMLReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URLEncoder
import java.net.UnknownHostException
import java.security.MessageDigest
import java.util.Collections
import java.util.Locale
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream
import javax.net.ssl.SSLException
import javax.xml.XMLConstants
import javax.xml.parsers.SAXParserFactory
import android.security.keystore.KeyPermanentlyInvalidatedException as KeyInvalidatedException
import app.lordalix.ui.PlaylistUtilsKt.parseSubtitles

object MediaHelpers {
    /**
     * Returns the lowercase subtitle extension with its bytes. A ZIP archive must yield exactly
     * one usable subtitle entry. Any other input counts as a bare file whose extension comes from
     * name. It throws IllegalArgumentException on an unknown extension, on archive size limits, or
     * on zero or several matches.
     */
    @JvmStatic
    fun loadSubtitle(bytes: ByteArray, name: String, query: SubtitleQuery): Pair<String, ByteArray> {
        // "PK" marks a ZIP archive
        if (bytes.size >= 2 && bytes[0].toInt() == 0x50 && bytes[1].toInt() == 0x4B) {
            // Holds every matching entry, because the result is only valid when exactly one is
            // found.
            val subtitles = ArrayList<Pair<String, ByteArray>>()
            ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
                var entries = 0
                var totalBytes = 0
                while (true) {
                    val entry = zip.nextEntry ?: break
                    // The archive may hold at most 200 entries, so reading a 201st entry throws.
                    require(++entries <= 200)
                    val extension = entry.name.substringAfterLast('.', "").lowercase(Locale.ROOT)
                    val body = ByteArrayOutputStream()
                    // Each entry is read in full even when it is later discarded, so totalBytes
                    // counts every entry in the archive.
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = zip.read(buffer)
                        if (read < 0) break
                        totalBytes += read
                        // The limits are 16,000,000 decompressed bytes for the whole archive and
                        // 4,000,000 for one entry. Reading stops with an exception as soon as
                        // either is passed, which guards against archives that inflate hugely.
                        require(totalBytes <= 16_000_000 && body.size() + read <= 4_000_000)
                        body.write(buffer, 0, read)
                    }
                    if (!entry.isDirectory && extension in listOf("srt", "vtt", "ass", "ssa")) {
                        // Season and episode are parsed from the base name only: for
                        // "pack/Show.S01E02.srt" the text after the last '/' is parsed.
                        val entryInfo = SubtitleUtils.parseReleaseInfo(entry.name.substringAfterLast('/', entry.name))
                        // For a movie query every subtitle entry matches, so an archive holding
                        // two .srt files ends as ambiguous.
                        if (!query.hasSeasonAndEpisode() || (entryInfo.season == query.season && entryInfo.episode == query.episode)) {
                            subtitles.add(extension to body.toByteArray())
                        }
                    }
                }
            }
            // singleOrNull gives null for both an empty list and a list of several, and both cases
            // throw.
            return subtitles.singleOrNull() ?: throw IllegalArgumentException("Ambiguous subtitle archive")
        }
        // For example, "movie.SRT" gives "srt". A name without a dot gives "", which fails the
        // check below.
        val extension = name.substringAfterLast('.', "").lowercase(Locale.ROOT)
        require(extension in listOf("srt", "vtt", "ass", "ssa"))
        return extension to bytes
    }

    /**
     * Checks the content of a downloaded subtitle so that an HTML error page saved under a
     * subtitle name is rejected. A leading FF FE selects UTF-16LE and FE FF selects UTF-16BE;
     * anything else is read as UTF-8. After trimming, a UTF-8 BOM character is also removed.
     */
    @JvmStatic
    fun looksLikeSubtitle(extension: String, bytes: ByteArray): Boolean {
        val text = when {
            bytes.size >= 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xFE.toByte() -> bytes.toString(
                Charsets.UTF_16LE,
            )

            bytes.size >= 2 && bytes[0] == 0xFE.toByte() && bytes[1] == 0xFF.toByte() -> bytes.toString(
                Charsets.UTF_16BE,
            )

            else -> bytes.toString(Charsets.UTF_8)
        }.trim().removePrefix("\uFEFF")
        // The HTML check ignores case, so "<HTML" is rejected too.
        if (text.startsWith("<!DOCTYPE", true) || text.startsWith("<html", true)) return false
        // ASS and SSA files need both an [Events] section and a Dialogue: line. SRT and VTT only
        // need the "-->" timing arrow somewhere.
        return if (extension in listOf("ass", "ssa")) text.contains("[Events]", true) && text.contains("Dialogue:", true) else text.contains("-->")
    }

    /**
     * Walks the error and up to five of its causes and returns the first friendly message found,
     * or null if nothing matches or error is null. On each level the message checks run before the
     * type checks, and an outer level always wins over a deeper one.
     */
    @JvmStatic
    fun describeError(error: Throwable?): String? {
        var depth = 0
        var current: Throwable? = error
        // The depth cap also ends the loop on a cause chain that points back into itself.
        while (depth < 6 && current != null) {
            val message = current.message.orEmpty()
            when {
                message.contains("cross-protocol redirect", true) -> return "Provider redirected the stream between http and https"
                message.contains("protocol: rtmp", true) ||
                        message.contains("RTMP extension", true) ->
                    return "RTMP streams are not supported; ask the provider for an HTTP/HLS link"

                message.contains("Unsupported protocol redirect", true) -> return "Provider redirected the stream to an unsupported address"
                message.contains("Too many redirects", true) -> return "Too many redirects from the provider"
                current is UnknownHostException -> return "Server name could not be found (DNS)"
                current is SocketTimeoutException -> return "Server did not answer in time"
                current is ConnectException -> return "Server refused the connection"
                current is SSLException -> return "Secure connection (TLS) failed"
                current is EOFException -> return "Server closed the connection"
                // This check comes last because ConnectException is a subclass of SocketException
                // and would otherwise be shadowed by it.
                current is SocketException -> return "Connection was reset"
            }
            depth++
            current = current.cause
        }
        return null
    }

    /**
     * Returns the error followed by its causes, outermost first, with at most 10 entries. The list
     * stops early when a cause is already listed, so a cyclic chain ends.
     */
    @JvmStatic
    fun causeChain(error: Exception): ArrayList<Throwable> {
        val causes = ArrayList<Throwable>()
        var depth = 0
        var current: Throwable? = error
        while (depth < 10 && current != null && current !in causes) {
            causes.add(current)
            current = current.cause
            depth++
        }
        return causes
    }

    @JvmStatic
    fun buildSubtitleRequest(
        location: String,
        name: String,
        language: String,
        allowLocal: Boolean,
    ): MediaItem.SubtitleConfiguration {
        require(
            location.startsWith("content://") || isHttpUrl(location) || (allowLocal && location.startsWith(
                "file://"
            ))
        ) { "Select a subtitle file or enter an HTTP/HTTPS URL" }
        val uri = Uri.parse(location)
        return MediaItem.SubtitleConfiguration.Builder(uri)
            .setMimeType(
                subtitleMimeType(name)
                    ?: (if (allowLocal) subtitleMimeType(location) else null)
                    ?: error("Choose SRT, VTT, ASS or SSA subtitles"),
            )
            .setLabel(name.substringBefore('?').substringAfterLast('/').take(100))
            .setLanguage(language.ifBlank { "und" })
            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
            .build()
    }

    /**
     * Parses value[start, end) as an unsigned decimal and throws on any non-digit. An empty range
     * returns 0. For example, ("+0530", 1, 3) gives 5.
     */
    @JvmStatic
    fun parseDigits(start: Int, end: Int, value: String): Int {
        var result = 0
        for (index in start until end) {
            val character = value[index]
            require(character in '0'..'9') { "Invalid offset" }
            result = result * 10 + (character - '0')
        }
        return result
    }

    /**
     * Resolves a possibly relative link against the download host and keeps it only if it is https
     * on that same host with the default port, has no user info, query or fragment, and has a path
     * under /subtitle/. A parse error or a failed check gives null; for example, "//other.host/x"
     * resolves to another host and is rejected.
     */
    @JvmStatic
    fun resolveDownloadUrl(value: String): String? = runCatching {
        val resolved = URI("https://dl.subdl.com").resolve(value).also {
            require(
                it.scheme == "https" && it.host == "dl.subdl.com" &&
                        it.port in listOf(-1, 443) &&
                        it.userInfo == null && it.fragment == null && it.rawQuery == null &&
                        it.path.startsWith("/subtitle/")
            )
        }
        resolved.toString()
    }.getOrNull()

    /**
     * Converts a Gregorian date and time, plus a UTC offset in seconds, to Unix seconds. Seconds
     * are limited to 0..59, and the day is checked against the month length using the leap-year
     * rule.
     */
    @JvmStatic
    fun toEpochSeconds(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int, offset: Int): Long {
        require(month in 1..12 && hour in 0..23 && minute in 0..59 && second in 0..59) { "Invalid time" }
        val leap = year % 4 == 0 && year % 100 != 0 || year % 400 == 0
        val monthLengths = intArrayOf(31, if (leap) 29 else 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
        require(day in 1..monthLengths[month - 1]) { "Invalid date" }
        // Civil-date to day-count conversion with years starting in March
        val y = year.toLong() - if (month <= 2) 1 else 0
        // Days are counted in 400-year eras of 146097 days; floorDiv keeps years before year 0 in
        // the right era.
        val era = Math.floorDiv(y, 400L)
        val yoe = y - era * 400
        // This is the day of the year counted from March 1. March gives (0 + 2) / 5 = 0 and
        // January gives (1530 + 2) / 5 = 306, plus day - 1.
        val doy = (153L * (month + if (month > 2) -3 else 9) + 2) / 5 + day - 1
        // Trace for January 1, 1970: y=1969, era=4, yoe=369, doy=306. Then 584388 + 134685 + 92 -
        // 3 + 306 = 719468, and subtracting 719468 gives 0, so the Unix epoch is day 0.
        val days = era * 146097 + yoe * 365 + yoe / 4 - yoe / 100 + doy - 719468
        // The offset is subtracted: 10:00 local time at +3600 comes out as 09:00 UTC.
        return days * 86400 + hour * 3600 + minute * 60 + second - offset
    }

    /**
     * Builds the HTTP source used for playback, with 25 s connect and read timeouts and a generic
     * Accept header.
     */
    @JvmStatic
    fun createHttpClient(): DefaultHttpDataSource.Factory = DefaultHttpDataSource.Factory().apply {
        setUserAgent("VLC/3.0.21 LibVLC/3.0.21")
        // Allows redirects between http and https, which describeError would otherwise report as a
        // failure.
        setAllowCrossProtocolRedirects(true)
        setConnectTimeoutMs(25_000)
        setReadTimeoutMs(25_000)
        setDefaultRequestProperties(mapOf("Accept" to "*/*"))
    }

    /**
     * Tries the first three query languages in order. For each language it searches, checks the
     * top title match, gathers vetted download links and tries up to three of them. It returns the
     * first cached or newly downloaded file, or null. Failures in the search request or JSON
     * parsing are not caught here; only the per-candidate download steps swallow errors.
     */
    @JvmStatic
    fun findSubdlSubtitle(context: Context, query: SubtitleQuery, apiKey: String): DownloadedFile? {
        for (language in (query.languages as List<String>).take(3)) {
            require(apiKey.isNotBlank())
            // sortedMapOf keeps the parameters in key order, so the same query always builds the
            // same URL.
            val values = sortedMapOf(
                "api_key" to apiKey,
                "film_name" to query.title,
                "type" to if (query.hasSeasonAndEpisode()) "tv" else "movie",
                "languages" to language.uppercase(Locale.ROOT), "subs_per_page" to "30",
                "unpack" to "1", "client" to "custom_integration",
            )
            // The year, season and episode parameters are only sent when the query has them.
            query.year?.let { values["year"] = it.toString() }
            if (query.hasSeasonAndEpisode()) {
                values["season_number"] = query.season.toString()
                values["episode_number"] = query.episode.toString()
            }
            val parameters = values.entries.joinToString("&") { (key, value) ->
                "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}"
            }
            val body =
                downloadBytes(2_000_000, "https://api.subdl.com/api/v1/subtitles?$parameters").toString(
                    Charsets.UTF_8
                )
            val root = JSONObject(body)
            // A false or missing status moves on to the next language.
            if (!root.optBoolean("status")) continue
            val result = root.optJSONArray("results")
                ?.optJSONObject(0) ?: continue
            // Only the first result is compared. Titles are reduced by normalizeTitle, so case and
            // punctuation do not matter, and a known year must match exactly.
            if (normalizeTitle(result.optString("name")) != normalizeTitle(query.title) ||
                (query.year != null && result.optInt("year", -1) != query.year)
            ) continue
            val candidates = root.optJSONArray("subtitles") ?: continue
            // Always true for a movie query. For an episode query, both season and episode must
            // equal the query's values; missing fields read as -1 and so fail.
            fun matchesEpisode(value: JSONObject): Boolean {
                if (!query.hasSeasonAndEpisode()) return true
                val season = value.optInt("season", -1)
                if (query.season == null || season != query.season) return false
                val episode = value.optInt("episode", -1)
                return query.episode != null && episode == query.episode
            }

            // Adds an item only when resolveDownloadUrl accepts its link, and tags it with the
            // current language.
            fun JSONObject.collect(items: ArrayList<SubtitleMatch>) {
                val url = resolveDownloadUrl(optString("url")) ?: return
                items.add(SubtitleMatch(url, optString("name"), language))
            }

            val matches = ArrayList<SubtitleMatch>()
            // Reads at most 60 subtitle items, and at most 200 unpacked files per item.
            for (index in 0 until candidates.length().coerceAtMost(60)) {
                val item = candidates.optJSONObject(index) ?: continue
                val unpacked = item.optJSONArray("unpack_files")
                // When an item lists its unpacked files, each file is matched on its own.
                // Otherwise the whole item is used, but full-season packs are skipped for episode
                // queries.
                if (unpacked != null && unpacked.length() > 0) {
                    for (fileIndex in 0 until unpacked.length().coerceAtMost(200)) {
                        val file = unpacked.optJSONObject(fileIndex) ?: continue
                        if (matchesEpisode(file)) file.collect(matches)
                    }
                } else if ((!query.hasSeasonAndEpisode() || !item.optBoolean("full_season")) && matchesEpisode(item)) {
                    item.collect(matches)
                }
            }
            // Links are deduplicated by URL. The cache name is the SHA-256 hex of the URL, so the
            // same link always maps to the same file whatever its extension.
            for (candidate in matches.distinctBy { it.url }.take(3)) {
                val digest = MessageDigest.getInstance("SHA-256")
                    .digest(candidate.url.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
                val cacheDir = File(context.noBackupFilesDir, "subtitles").apply { mkdirs() }
                // A cached file of 1 to 4,000,000 bytes under any of the four extensions is
                // returned at once. Its modification time is refreshed so the pruning below counts
                // it as recent.
                listOf("srt", "vtt", "ass", "ssa").forEach { extension ->
                    File(
                        cacheDir,
                        "subdl-$digest.$extension"
                    ).takeIf { it.isFile && it.length() in 1L..4_000_000L }
                        ?.let { cached -> cached.setLastModified(System.currentTimeMillis()); return DownloadedFile(cached, language) }
                }
                // A failure in downloading, unpacking, checking or writing one candidate is
                // swallowed, and the next candidate is tried.
                runCatching {
                    val (extension, subtitle) = loadSubtitle(
                        downloadBytes(8_000_000, candidate.url),
                        candidate.name,
                        query,
                    )
                    require(subtitle.size in 1..4_000_000 && looksLikeSubtitle(extension, subtitle))
                    val file = File(cacheDir, "subdl-$digest.$extension")
                    // AtomicFile writes to a side file and swaps it in only on finishWrite.
                    // failWrite discards partial data, so a half-written subtitle is never left
                    // under the final name.
                    val atomicFile = AtomicFile(file)
                    val stream = atomicFile.startWrite()
                    try {
                        stream.write(subtitle)
                        atomicFile.finishWrite(stream)
                    } catch (e: Exception) {
                        atomicFile.failWrite(stream)
                        throw e
                    }
                    // Among other files matching the cache pattern, the 39 most recently modified
                    // are kept and the rest deleted, so the cache holds at most 40 with the new
                    // one. Other files in the folder are left alone.
                    cacheDir.listFiles().orEmpty().filter {
                        it.isFile && "subdl-[0-9a-f]{64}\\.(srt|vtt|ass|ssa)".toRegex()
                            .matches(it.name) && it != file
                    }.sortedByDescending(File::lastModified).drop(39)
                        .forEach(File::delete)
                    DownloadedFile(file, language)
                }.getOrNull()?.let { return it }
            }
        }
        return null
    }

    /**
     * True for an rtmp scheme, or for a path extension that maps to a known media type other than
     * HLS. So "movie.mkv" gives true, while "index.m3u8" and unknown extensions give false.
     */
    @JvmStatic
    fun isDirectStreamUrl(url: String) =
        runCatching { URI(url).scheme.equals("rtmp", ignoreCase = true) }.getOrDefault(false) || guessMimeType(
            url
        ).let { it != null && it != MimeTypes.APPLICATION_M3U8 }

    /**
     * True only for http or https with a non-blank host, no user info and a port that is either
     * unset or within 1..65535. A malformed URI gives false instead of throwing.
     */
    @JvmStatic
    fun isHttpUrl(value: String): Boolean = runCatching {
        val uri = URI(value)
        uri.scheme?.lowercase(Locale.ROOT) in listOf("http", "https") && !uri.host.isNullOrBlank() &&
                uri.rawUserInfo == null &&
                (uri.port == -1 || uri.port in 1..65535)
    }.getOrDefault(false)

    /**
     * Also compares class names along each cause's superclass chain, so the exception is found by
     * name even when the instanceof check does not match.
     */
    @JvmStatic
    fun isKeystoreInvalidated(error: Exception) =
        causeChain(error).any { cause ->
            cause is KeyInvalidatedException || generateSequence<Class<*>>(cause.javaClass) { it.superclass }.any {
                it.name == "android.security.keystore.KeyPermanentlyInvalidatedException"
            }
        }

    /**
     * Accepts what isHttpUrl accepts, plus rtmp URIs held to the same host, user info and port
     * rules.
     */
    @JvmStatic
    fun isStreamUrl(value: String) =
        isHttpUrl(value) || runCatching { URI(value) }.getOrNull()?.let {
            it.scheme?.lowercase(
                Locale.ROOT
            ) == "rtmp" && !it.host.isNullOrBlank() && it.rawUserInfo == null && (it.port == -1 || it.port in 1..65535)
        } ?: false

    /**
     * True when the UI mode type is television or the device declares the leanback or television
     * feature. The tablet and phone branches both end as false.
     */
    @JvmStatic
    fun isTelevision(context: Context) = when {
        context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION -> DeviceType.TV
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) || context.packageManager.hasSystemFeature(
            PackageManager.FEATURE_TELEVISION
        ) -> DeviceType.TV

        context.resources.configuration.smallestScreenWidthDp >= 600 -> DeviceType.TABLET
        else -> DeviceType.PHONE
    } == DeviceType.TV

    /**
     * DefaultDataSource.Factory sends HTTP(S) through createHttpClient and handles content, file
     * and asset URIs itself.
     */
    @JvmStatic
    fun createMediaSourceFactory(context: Context) =
        DefaultMediaSourceFactory(DefaultDataSource.Factory(context, createHttpClient()), DefaultExtractorsFactory())

    @JvmStatic
    fun guessMimeType(uri: String) = when (runCatching {
        URI(uri).path.orEmpty()
    }.getOrDefault(
        ""
    ).lowercase(Locale.ROOT).let { path -> path.substringAfterLast('.', path) }) {
        "aac" -> MimeTypes.AUDIO_AAC
        "ac3" -> MimeTypes.AUDIO_AC3
        "avi" -> MimeTypes.VIDEO_AVI
        "m3u" -> MimeTypes.APPLICATION_M3U8
        "m3u8" -> MimeTypes.APPLICATION_M3U8
        "mp3" -> MimeTypes.AUDIO_MPEG
        "mp4", "m4v", "mov" -> MimeTypes.VIDEO_MP4
        "mpd" -> MimeTypes.APPLICATION_MPD
        "mkv", "webm" -> MimeTypes.VIDEO_MATROSKA
        "ts", "mpegts" -> MimeTypes.VIDEO_MP2T
        "mpg", "mpeg", "vob" -> MimeTypes.VIDEO_PS
        "flv" -> MimeTypes.VIDEO_FLV
        else -> null
    }

    /**
     * Fetches with HTTPS only, and only from the two subtitle API hosts, returning at most
     * maxBytes bytes. Requests that do not meet this throw.
     */
    @JvmStatic
    fun downloadBytes(maxBytes: Int, value: String) = URI(value).let { uri ->
        require(
            uri.scheme == "https" && uri.host in listOf(
                "api.subdl.com",
                "dl.subdl.com"
            )
        )
        val connection = uri.toURL().openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 8_000
            connection.readTimeout = 15_000
            // Redirects are not followed, so any 3xx response fails the HTTP 200 check below.
            connection.instanceFollowRedirects = false
            connection.setRequestProperty("Accept", "application/json, application/zip, text/plain")
            check(connection.responseCode == HttpURLConnection.HTTP_OK) { "SubDL request failed" }
            // An unknown length (-1) passes here, and the cap is then enforced again while
            // reading.
            require(connection.contentLengthLong <= maxBytes) { "Subtitle response too large" }
            connection.inputStream.use { input ->
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                while (true) {
                    // Checks for interruption between chunks, so a cancelled worker thread stops
                    // with InterruptedIOException; finally still disconnects.
                    if (Thread.currentThread().isInterrupted) throw InterruptedIOException()
                    val read = input.read(buffer)
                    if (read < 0) break
                    require(
                        output.size() + read <= maxBytes
                    )
                    output.write(buffer, 0, read)
                }
                output.toByteArray()
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Strips the query, then the fragment, then takes the extension, so "sub.SRT?x=1" gives
     * SubRip. A value without a dot is compared whole.
     */
    @JvmStatic
    fun subtitleMimeType(value: String) =
        when (value.substringBefore('?').substringBefore('#').substringAfterLast('.')
            .lowercase(Locale.ROOT)) {
            "srt" -> MimeTypes.APPLICATION_SUBRIP
            "vtt" -> MimeTypes.TEXT_VTT
            "ass", "ssa" -> MimeTypes.TEXT_SSA
            else -> null
        }

    /**
     * Parses "Z" or a signed offset in the forms ±H, ±HH, ±HHMM, ±HH:MM, ±HHMMSS or ±HH:MM:SS into
     * seconds. For example, "+0530" gives 19800 and "-08:00" gives -28800. Other lengths or
     * misplaced colons throw IllegalArgumentException.
     */
    @JvmStatic
    fun parseUtcOffset(value: String): Int {
        if (value == "Z") return 0
        require(
            value.firstOrNull() == '+' || value.firstOrNull() == '-'
        ) { "Invalid offset" }
        val (hours, minutes, seconds) = when (value.length) {
            // A length of 2 is a single-digit hour such as "+5".
            2 -> Triple(parseDigits(1, 2, value), 0, 0)

            3 -> Triple(parseDigits(1, 3, value), 0, 0)

            5 -> Triple(parseDigits(1, 3, value), parseDigits(3, 5, value), 0)

            6 -> {
                require(value[3] == ':') { "Invalid offset" }
                Triple(parseDigits(1, 3, value), parseDigits(4, 6, value), 0)
            }

            7 -> Triple(parseDigits(1, 3, value), parseDigits(3, 5, value), parseDigits(5, 7, value))

            9 -> {
                require(
                    value[3] == ':' && value[6] == ':'
                ) { "Invalid offset" }
                Triple(parseDigits(1, 3, value), parseDigits(4, 6, value), parseDigits(7, 9, value))
            }

            else -> throw IllegalArgumentException("Invalid offset")
        }
        // The magnitude is capped at exactly 18:00:00, so "+1801" is rejected while "+1800" is
        // accepted.
        require(hours <= 18 && minutes <= 59 && seconds <= 59 && !(hours == 18 && (minutes > 0 || seconds > 0))) { "Invalid offset" }
        val total = minutes * 60 + hours * 3600 + seconds
        return if (value[0] == '-') -total else total
    }

    /**
     * Reads from the nested "info" object when there is one, otherwise from the root. Each text
     * field takes the first non-blank value among several alternative keys.
     */
    @JvmStatic
    fun parseMovieInfo(root: JSONObject): VodDetails = (root.optJSONObject("info") ?: root).let {
        val runtime = it.firstNonBlank("duration", "runtime", "episode_run_time").ifBlank {
            val minutes = it.opt("episode_run_time")
            if (minutes is Number && minutes.toInt() > 0) "${minutes.toInt()} min" else ""
        }
        val year = it.firstNonBlank("releasedate", "releaseDate", "release_date", "year").ifBlank {
            val value = it.opt("year")
            if (value is Number && value.toInt() in 1900..2099) value.toInt().toString() else ""
        }
        // The rating keeps the raw text of any JSON value, so a number 7.5 becomes "7.5"; JSON
        // null becomes "".
        val rating = it.opt("rating")?.takeIf { value -> value != JSONObject.NULL }?.toString()
            .orEmpty()
        // backdrop_path may be an array, in which case its first element is used. Otherwise the
        // string keys are tried in order.
        val backdrop = (it.optJSONArray("backdrop_path")?.optString(0).orEmpty()).ifBlank {
            it.firstNonBlank(
                "backdrop_path",
                "movie_image",
                "cover_big",
                "cover",
            )
        }
        val trailer =
            it.firstNonBlank("youtube_trailer", "trailer")
        // The first of tmdb_id or tmdb whose text is all digits and not "0" is used, so 603 gives
        // "603" while "0" and "null" are skipped.
        val tmdbId = listOf(
            it.opt(
                "tmdb_id"
            ), it.opt("tmdb")
        ).firstNotNullOfOrNull { value ->
            value?.toString()?.trim()
                ?.takeIf { id -> id.isNotEmpty() && id != "null" && id != "0" && id.all(Char::isDigit) }
        }.orEmpty()
        VodDetails(
            it.firstNonBlank("plot", "description"),
            it.firstNonBlank("genre"),
            year,
            runtime,
            rating,
            it.firstNonBlank("director"),
            it.firstNonBlank("cast", "actors"),
            it.firstNonBlank("country"),
            it.firstNonBlank("original_language", "language"),
            it.firstNonBlank("age", "age_rating", "certification"),
            backdrop,
            trailer,
            tmdbId,
            parseSubtitles(it),
        )
    }

    /**
     * Parses with SAX after turning off external entities and external DTD loading. Features a
     * parser does not support are ignored through runCatching, and an entity resolver is installed
     * as well. It throws IOException when the handler saw no XMLTV root.
     */
    @JvmStatic
    fun parseXmltv(stream: InputStream, nowSeconds: Long): SearchIndex {
        val factory = SAXParserFactory.newInstance().apply { isNamespaceAware = true }
        listOf(
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities",
            "http://apache.org/xml/features/nonvalidating/load-external-dtd",
        ).forEach {
            runCatching {
                factory.setFeature(
                    it,
                    false,
                )
            }
        }
        runCatching { factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true) }
        val reader: XMLReader = factory.newSAXParser().xmlReader
        val handler = XmltvHandler(nowSeconds)
        reader.contentHandler = handler
        reader.entityResolver = EmptyEntityResolver()
        reader.errorHandler = handler
        // Input beyond 128 MiB is cut off by the limited stream.
        reader.parse(InputSource(LimitedInputStream(stream, 128L * 1024 * 1024)))
        if (!handler.isTv) throw IOException("This is not an XMLTV guide")
        // Each channel's entries are sorted by start. Then an entry with start 100 and stop -1,
        // followed by one starting at 160, gets stop 160; the last entry keeps -1.
        handler.programs.values.forEach { entries ->
            entries.sortBy {
                it.start
            }
            // Programmes without a stop time end where the next one starts
            for (index in 0 until entries.lastIndex) if (entries[index].stop < 0 && entries[index + 1].start > entries[index].start) entries[index] =
                IndexEntry(entries[index].title, entries[index].description, entries[index].start, entries[index + 1].start)
        }
        return SearchIndex(handler.programs, handler.channelNames)
    }

    /**
     * Keeps only the lowercase letters and digits of the parsed title, so "Spider-Man" and "spider
     * man" compare equal.
     */
    @JvmStatic
    fun normalizeTitle(value: String) = SubtitleUtils.parseReleaseInfo(value).title.lowercase(Locale.ROOT)
        .filter { it.isLetterOrDigit() }

    /**
     * Trims each value and skips empty values as well as the literal text "null", returning "" if
     * no key qualifies.
     */
    @JvmStatic
    fun JSONObject.firstNonBlank(vararg names: String) = names
        .asSequence()
        .mapNotNull { optString(it) }
        .map(String::trim)
        .firstOrNull { it.isNotEmpty() && it != "null" }
        .orEmpty()

    /**
     * Reads a binary guide cache. After the header it holds a channel count, then for each channel
     * a key, an entry count and (title, description, start, stop) entries. An alias count follows,
     * then for each alias a key, a name count and the names. Truncated input throws EOFException,
     * and every returned collection is unmodifiable.
     */
    @JvmStatic
    fun readGuideCache(input: GZIPInputStream): SearchIndex {
        val data = DataInputStream(LimitedInputStream(input, 64L * 1024 * 1024))
        // The first int must equal the fixed marker and the second must be version 1.
        if (data.readInt() != 0x4B455047 || data.readInt() != 1) throw IOException("Invalid guide cache")
        val channelCount = data.readInt()
        if (channelCount !in 0..50_000) throw IOException("Invalid channel count")
        val programs = HashMap<String, List<IndexEntry>>()
        var totalPrograms = 0
        repeat(channelCount) {
            val key = data.readUTF()
            val count = data.readInt()
            // Limits are 50,000 channels, 2,000 entries per channel and 150,000 entries overall,
            // with 64 MiB of decompressed input at most.
            if (count !in 0..2_000 || (totalPrograms + count) > 150_000) throw IOException("Guide cache too large")
            totalPrograms += count
            programs[key] =
                List(count) { IndexEntry(data.readUTF(), data.readUTF(), data.readLong(), data.readLong()) }
                    .let(
                        Collections::unmodifiableList
                    )
        }
        // Aliases have the same 150,000 total cap, and each key may have up to 50,000 names.
        val aliasCount = data.readInt()
        if (aliasCount !in 0..150_000) throw IOException("Invalid guide aliases")
        var totalAliases = 0
        val channelNames = HashMap<String, MutableSet<String>>()
        repeat(aliasCount) {
            val key = data.readUTF()
            val count = data.readInt()
            if (count !in 0..50_000 || (totalAliases + count) > 150_000) throw IOException("Guide aliases too large")
            totalAliases += count
            channelNames[key] = HashSet<String>().apply { repeat(count) { add(data.readUTF()) } }
                .let(Collections::unmodifiableSet)
        }
        return SearchIndex(
            Collections.unmodifiableMap(programs),
            Collections.unmodifiableMap(channelNames)
        )
    }

    /**
     * Builds a header frame holding a row with a weighted spacer, six section buttons and another
     * spacer, so the buttons stay centred, plus a bottom divider. It returns the header, row and
     * buttons so the caller can attach and update them.
     */
    @JvmStatic
    fun MainActivity.buildTopNav(
        headerTag: String?,
        activeSection: String,
        buttonTag: String?,
        tagForSection: (String) -> Any?,
        onFocusSection: () -> Unit,
        onSelectSection: (String) -> Unit,
    ): Triple<FrameLayout, SeparatedRowLayout, List<UnderlineButton>> {
        val d = resources.displayMetrics.density

        // Left-to-right is forced so that D-pad left and right follow the list order even in
        // right-to-left locales.
        val header = FrameLayout(this).apply {
            tag = headerTag; setBackgroundColor(0xFF0A0A0C.toInt())
            elevation = 0f; clipChildren = false; clipToPadding = false
            layoutDirection = View.LAYOUT_DIRECTION_LTR
        }

        val row = SeparatedRowLayout(this).apply {
            setBackgroundColor(Color.TRANSPARENT); tag = buttonTag; gravity = Gravity.CENTER_VERTICAL
            layoutDirection = View.LAYOUT_DIRECTION_LTR
            setPadding(0, 0, 0, 0)
        }

        // Spacers are not focusable and take equal weight, so focus only ever lands on buttons.
        row.addView(View(this).apply { tag = "vod-header-space"; isFocusable = false }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))

        val btns = listOf(
            Triple("my", "MYLIST", R.drawable.ic_my_list), Triple("live", "LIVE TV", R.drawable.ic_tv),
            Triple("movie", "MOVIES", R.drawable.ic_movie), Triple("series", "SERIES", R.drawable.ic_series),
            Triple("settings", "SETTING", R.drawable.ic_settings), Triple("search", "SEARCH", R.drawable.ic_search)
        ).map { (key, activeText, icon) ->
            UnderlineButton(this, activeText, icon).apply {
                id = View.generateViewId(); tag = tagForSection(key)
                // The Search, MYLIST and Settings descriptions go through tr; the others use fixed
                // text.
                val emittedDesc = when (key) {
                    "search"   -> tr("Search")
                    "my"       -> tr("MYLIST")
                    "live"     -> "LIVE TV"
                    "settings" -> tr("Settings")
                    else       -> activeText
                }
                contentDescription = emittedDesc
                isSelected = activeSection == key
                setOnClickListener { onSelectSection(key) }
                // When a button gains focus, the row's active marker moves to it and
                // onFocusSection runs.
                onFocusChangeListener = View.OnFocusChangeListener { view, focused ->
                    if (focused) { row.updateActive(view); onFocusSection() }
                }
                row.addView(this, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, (28 * d).toInt()).apply {
                    if (key != "my") marginStart = (0 * d).toInt()
                })
            }
        }

        row.addView(View(this).apply { tag = "vod-header-space"; isFocusable = false }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))

        // Buttons are chained left and right; the first and last point to themselves, so sideways
        // D-pad moves never leave the row.
        btns.forEachIndexed { i, b ->
            b.nextFocusLeftId = btns[maxOf(i - 1, 0)].id
            b.nextFocusRightId = btns[minOf(i + 1, btns.lastIndex)].id
        }

        header.addView(row, FrameLayout.LayoutParams(-1, -1))

        // The divider is one physical pixel high at the bottom and is hidden from accessibility
        // services.
        val divider = View(this).apply {
            tag = "main-nav-divider"; setBackgroundColor(0xFF302D2C.toInt())
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        header.addView(divider, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM))

        return Triple(header, row, btns)
    }

    /**
     * Formats a duration, rounding down to whole seconds. For example, 65,000 ms gives "01:05" and
     * 3,725,000 ms gives "1:02:05".
     */
    @JvmStatic
    fun formatDuration(milliseconds: Long): String {
        // C.TIME_UNSET is the player's marker for an unknown duration.
        if (milliseconds < 0 || milliseconds == C.TIME_UNSET) return "--:--"
        val seconds = milliseconds / 1000
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val remaining = seconds % 60
        return if (hours > 0) String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, remaining)
        else String.format(Locale.ROOT, "%02d:%02d", minutes, remaining)
    }

    /**
     * Turns an XMLTV stamp with an optional zone into Unix seconds, or returns -1 when the stamp
     * is missing, malformed or invalid. A time "120000" with "+0100" comes out as 11:00 UTC.
     */
    @JvmStatic
    fun parseXmltvTime(raw: String?): Long {
        val value = raw?.trim().orEmpty()
        if (value.isEmpty()) return -1
        val parts = value.split(Regex("\\s+"))
        val stamp = parts[0]
        // Accepts 8, 10, 12 or 14 digits: a date, optionally followed by hour, minute and second.
        if (!stamp.matches(Regex("\\d{8}(?:\\d{2}){0,3}"))) return -1
        // Range and format errors from parseUtcOffset and toEpochSeconds are RuntimeExceptions and
        // become -1.
        return try {
            val year = stamp.substring(0, 4).toInt(); val month = stamp.substring(4, 6).toInt()
            val day = stamp.substring(6, 8).toInt()
            val hour = if (stamp.length >= 10) stamp.substring(8, 10).toInt() else 0
            val minute = if (stamp.length >= 12) stamp.substring(10, 12).toInt() else 0
            val second = if (stamp.length >= 14) stamp.substring(12, 14).toInt() else 0
            // A missing zone, or UTC, GMT or Z, means +0000, and BST means +0100. Any other zone
            // name fails parseUtcOffset and yields -1.
            val zone = parts.getOrElse(1) { "+0000" }
                .let { if (it == "UTC" || it == "GMT" || it == "Z") "+0000" else it }
                .let { if (it == "BST") "+0100" else it }
            toEpochSeconds(year, month, day, hour, minute, second, parseUtcOffset(zone))
        } catch (_: RuntimeException) {
            -1
        }
    }
}
