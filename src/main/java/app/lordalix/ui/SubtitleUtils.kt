/*
 * Holds helpers for finding subtitles for a video: deriving a search query, year and episode from
 * a release name, hashing a video from its first and last 64 KiB, ranking JSON search results, and
 * cleaning subtitle text. downloadRange fetches a byte range over HTTP and reports the total size,
 * which is the input computeMovieHash needs. readLimited caps each response body. The only shared
 * objects are the rateLimiter dispatcher (also exposed as httpClient), the quality-tag regex and
 * the language map. The trailing Java-style aliases and file-private factories adapt these members
 * for Java callers and Java classes.
 */
package app.lordalix.ui

import app.util.TaskDispatcher
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object SubtitleUtils {

    /**
     * The same dispatcher instance is also published below as httpClient, so both names refer to
     * one object.
     */
    @JvmField
    val rateLimiter = TaskDispatcher(5)

    /**
     * Matches common release-name quality/source tags ("1080p", "WEB-DL",
     * "x265", ...) so they can be removed from a filename, leaving the
     * actual title.
     */
    @JvmField
    val qualityTagPattern = Regex(
        pattern = """(?i)\b(2160p|1080p|720p|480p|4k|uhd|fhd|hd|sd|hevc|h\.?26[45]|x26[45]|web-?dl|webrip|bluray|brrip|bdrip|hdrip|dvdrip|hdtv|multi|dual|subbed|dubbed|vostfr|ac3|aac|dts|atmos|hdr10?|dv|remux|proper|repack|extended|uncut|imax)\b""",
    )

    /**
     * linkedMapOf keeps insertion order, so iteration yields languages in the listed order. Keys
     * are lowercase, and regional variants carry a hyphenated suffix such as "pt-br".
     */
    @JvmField
    val languageNames = linkedMapOf(
        "en" to "English",
        "ku" to "Kurdish",
        "ar" to "Arabic",
        "fa" to "Persian",
        "tr" to "Turkish",
        "fi" to "Finnish",
        "sv" to "Swedish",
        "de" to "German",
        "fr" to "French",
        "es" to "Spanish",
        "it" to "Italian",
        "nl" to "Dutch",
        "no" to "Norwegian",
        "da" to "Danish",
        "pl" to "Polish",
        "ru" to "Russian",
        "uk" to "Ukrainian",
        "pt-pt" to "Portuguese",
        "pt-br" to "Portuguese (Brazil)",
        "ro" to "Romanian",
        "el" to "Greek",
        "hu" to "Hungarian",
        "cs" to "Czech",
        "sk" to "Slovak",
        "hr" to "Croatian",
        "sr" to "Serbian",
        "bg" to "Bulgarian",
        "he" to "Hebrew",
        "hi" to "Hindi",
        "ur" to "Urdu",
        "zh-cn" to "Chinese (simplified)",
        "zh-tw" to "Chinese (traditional)",
        "ja" to "Japanese",
        "ko" to "Korean",
        "vi" to "Vietnamese",
        "th" to "Thai",
        "id" to "Indonesian",
        "ms" to "Malay",
    )

    /**
     * Drops a leading byte-order mark and every brace block starting with a backslash, except one
     * that is exactly an {\anN} positioning tag; "{\an8}" survives but "{\an8\i1}" is removed
     * whole. Spaces or tabs before a newline are trimmed, but those at the very end of the text
     * are kept.
     */
    @JvmStatic
    fun stripSubtitleTags(text: String): String =
        text.removePrefix("\uFEFF")
            .replace(Regex("""\{\\(?!an\d\})[^}]*\}"""), "")
            .replace(Regex("""[ \t]+\n"""), "\n")

    /**
     * Movie hash: the given size plus the sum of the first and last
     * 64 KiB read as little-endian longs. The sum wraps on overflow.
     */
    @JvmStatic
    fun computeMovieHash(size: Long, head: ByteArray, tail: ByteArray): String {
        // Only the first 65536 bytes of each array are read, so longer arrays are accepted and
        // their extra bytes ignored.
        require(head.size >= 65536 && tail.size >= 65536) { "need 64 KiB chunks" }
        var hash = size
        fun accumulate(bytes: ByteArray) {
            var i = 0
            while (i < 65536) {
                var value = 0L
                // Byte i+7 ends up most significant, giving a little-endian read; bytes 01 00 00
                // 00 00 00 00 00 yield the value 1.
                for (b in 7 downTo 0) value = (value shl 8) or (bytes[i + b].toLong() and 0xFF)
                hash += value
                i += 8
            }
        }
        accumulate(head)
        accumulate(tail)
        // Java's %x prints a negative Long as its unsigned two's-complement value, so the result
        // is always 16 hex digits.
        return "%016x".format(Locale.ROOT, hash)
    }

    @JvmStatic
    fun parseSubtitleResults(obj: JSONObject): List<SubtitleResult> {
        val data = obj.optJSONArray("data") ?: JSONArray()
        val results = mutableListOf<SubtitleResult>()
        for (i in 0 until data.length()) {
            // Entries are skipped if they lack attributes, do not have exactly one file, or have a
            // missing or non-positive file_id (the -1 default covers a missing one).
            val item = data.optJSONObject(i) ?: continue
            val attributes = item.optJSONObject("attributes") ?: continue
            val files = attributes.optJSONArray("files")
            if (files == null || files.length() != 1) continue
            val file = files.optJSONObject(0) ?: continue
            val fileId = file.optLong("file_id", -1L)
            if (fileId <= 0) continue
            val details = attributes.optJSONObject("feature_details")
            results += SubtitleResult(
                fileId = fileId,
                fileName = file.optString("file_name"),
                language = attributes.optString("language"),
                release = attributes.optString("release").ifBlank { file.optString("file_name") },
                downloadCount = attributes.optInt("download_count", 0),
                hearingImpaired = attributes.optBoolean("hearing_impaired", false),
                fps = attributes.optDouble("fps", 0.0).let { if (it.isNaN()) 0.0 else it },
                movieHashMatch = attributes.optBoolean("moviehash_match", false),
                fromTrusted = attributes.optBoolean("from_trusted", false),
                machineTranslated = attributes.optBoolean("machine_translated", false) ||
                    attributes.optBoolean("ai_translated", false),
                featureTitle = details?.optString("title").orEmpty(),
            )
        }
        // The sort is stable and ranks, in order: trusted and not machine-translated first, then
        // hash matches, then entries with a known fps, then higher download counts.
        return results.sortedWith(
            compareByDescending<SubtitleResult> { it.fromTrusted && !it.machineTranslated }
                .thenByDescending { it.movieHashMatch }
                .thenByDescending { it.fps > 0.0 }
                .thenByDescending { it.downloadCount },
        )
    }

    /**
     * Pulls a clean search title, optional year, and series episode out
     * of a raw release name like "Child's Play 2019 WEB-DL HD" or
     * "[TAG] NAME S1E3 1080p".
     */
    @JvmStatic
    fun parseReleaseInfo(raw: String): ParsedTitle {
        var s = raw.trim()
        // Removes one leading bracketed group of up to 12 characters, so "[TAG] NAME S1E3 1080p"
        // becomes "NAME S1E3 1080p".
        s = s.replace(Regex("""^\s*[\[(][^\])]{1,12}[\])]\s*"""), "")
        // Removes a short uppercase prefix followed by a dash or bar and whitespace, such as "AB -
        // ".
        s = s.replace(Regex("""^[A-Z0-9]{2,4}\s*[|\-–]\s+"""), "")

        var episodeSeason: Int? = null
        var episodeNumber: Int? = null
        val se = Regex("""(?i)\bS(\d{1,2})\s*E(\d{1,3})\b""").find(s)
        if (se != null) {
            episodeSeason = se.groupValues[1].toInt()
            episodeNumber = se.groupValues[2].toInt()
            // Everything from the episode marker onward is dropped, so "NAME S1E3 1080p" gives
            // season 1, episode 3 and the text "NAME ".
            s = s.substring(0, se.range.first)
        } else {
            // Falls back to the "1x03" form only when no SxxEyy marker was found.
            val x = Regex("""(?i)\b(\d{1,2})x(\d{2,3})\b""").find(s)
            if (x != null) {
                episodeSeason = x.groupValues[1].toInt()
                episodeNumber = x.groupValues[2].toInt()
                s = s.substring(0, x.range.first)
            }
        }

        var year: Int? = null
        // The last year from 1930 to 2049 is chosen, with an optional bracket or parenthesis on
        // each side, so "(2019)" is removed whole.
        val yearMatch = Regex("""[(\[]?\b(19[3-9]\d|20[0-4]\d)\b[)\]]?""")
            .findAll(s).lastOrNull()
        // The year is taken only if some letter remains without it, so a title that is only "1917"
        // keeps its number as the query.
        if (yearMatch != null &&
            s.substring(0, yearMatch.range.first)
                .plus(s.substring(yearMatch.range.last + 1))
                .any { it.isLetter() }
        ) {
            year = yearMatch.groupValues[1].toInt()
            s = s.substring(0, yearMatch.range.first) + s.substring(yearMatch.range.last + 1)
        }

        // Removes parenthesised language-like codes such as "(EN)" or "(en)".
        s = s.replace(Regex("""\((?:[A-Z]{2,3}|[a-z]{2})\)"""), " ")
        s = s.replace(qualityTagPattern, " ")
        s = s.replace(Regex("""[._]+"""), " ")
        // Trailing separators are removed and runs of spaces collapsed; "Child's Play 2019 WEB-DL
        // HD" ends as "Child's Play" with year 2019.
        s = s.replace(Regex("""\s*[-|:–]+\s*$"""), "")
            .replace(Regex("""\s{2,}"""), " ")
            .trim()

        return ParsedTitle(
            query = s.ifEmpty { raw.trim() },
            year = year,
            season = episodeSeason,
            episode = episodeNumber,
        )
    }

    /** Reads the whole stream, failing once it exceeds [limit] bytes. */
    @JvmStatic
    fun readLimited(stream: InputStream, limit: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (true) {
            val n = stream.read(buffer)
            if (n < 0) break
            // A total of exactly limit bytes is allowed; the exception is thrown before writing
            // the chunk that would pass it.
            if (out.size() + n > limit) throw CatalogException(0, "The subtitle file is too large.")
            out.write(buffer, 0, n)
        }
        return out.toByteArray()
    }

    /**
     * Requests the byte [range] (e.g. "0-65535") of [url] and returns the
     * content plus the total resource size parsed from the Content-Range
     * header. Fails if the server does not answer with a partial response.
     */
    @JvmStatic
    fun downloadRange(url: String, range: String): Pair<ByteArray, Long> {
        val connection = URI(url).toURL().openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 5_000
            connection.readTimeout = 5_000
            // The header must be set before responseCode is read, because reading it sends the
            // request.
            connection.setRequestProperty("Range", "bytes=$range")
            if (connection.responseCode != HttpURLConnection.HTTP_PARTIAL) {
                throw CatalogException(0, "no range support")
            }
            // For "bytes 0-65535/734003200" this yields 734003200; an unknown size such as "*"
            // fails toLongOrNull and raises "no size".
            val total = connection.getHeaderField("Content-Range")
                ?.substringAfterLast('/')?.trim()?.toLongOrNull()
                ?: throw CatalogException(0, "no size")
            // The 65537-byte cap allows a full 64 KiB chunk, which is what computeMovieHash
            // requires.
            val bytes = connection.inputStream.use { readLimited(it, 65537) }
            return bytes to total
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            connection.disconnect()
        }
    }

    // Names Java callers use for members above (DispatchRunnable, SubtitleSourceHelper).
    @JvmField
    val httpClient = rateLimiter

    @JvmStatic
    fun fetchRange(url: String, range: String): Pair<ByteArray, Long> = downloadRange(url, range)

    @JvmStatic
    fun computeHash(size: Long, head: ByteArray, tail: ByteArray): String = computeMovieHash(size, head, tail)

    @JvmStatic
    fun parseResults(obj: JSONObject): List<SubtitleResult> = parseSubtitleResults(obj)
}

/*
 * SubtitleResult and ParsedTitle are Java classes, so their constructors take no named arguments:
 * these file-private factories give the named forms used above.
 */
private fun SubtitleResult(
    fileId: Long,
    fileName: String,
    language: String,
    release: String,
    downloadCount: Int,
    hearingImpaired: Boolean,
    fps: Double,
    movieHashMatch: Boolean,
    fromTrusted: Boolean,
    machineTranslated: Boolean,
    featureTitle: String,
    @Suppress("UNUSED_PARAMETER") named: Unit = Unit,
): SubtitleResult = SubtitleResult(
    fileId, fileName, language, release, downloadCount, hearingImpaired, fps, movieHashMatch, fromTrusted,
    machineTranslated, featureTitle,
)

@Suppress("UNUSED_PARAMETER")
private fun ParsedTitle(query: String, year: Int?, season: Int?, episode: Int?, named: Unit = Unit): ParsedTitle =
    ParsedTitle(query, year, season, episode)

/**
 * These extension properties give the comparator in parseSubtitleResults readable names for the
 * Java fields trusted, hashMatch and downloads.
 */
private val SubtitleResult.fromTrusted: Boolean
    get() = trusted

private val SubtitleResult.movieHashMatch: Boolean
    get() = hashMatch

private val SubtitleResult.downloadCount: Int
    get() = downloads
