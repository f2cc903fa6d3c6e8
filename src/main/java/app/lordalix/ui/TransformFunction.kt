/*
 * Turns one value into another according to a kind number fixed at construction, so a single class
 * stands in for many lambdas. The kinds cover hex bytes, length-prefixed keys, URL connections,
 * bounded reading of a Reader, field lookups and fixed-answer predicates. invoke forwards to
 * transform and casts the result to R unchecked. Input of the wrong type therefore fails the cast
 * inside transform, while a wrong R surfaces only where the caller uses the result.
 */
package app.lordalix.ui

import java.io.Reader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

class TransformFunction<in T, out R>(val where: Int) : (T) -> R {
    /*
     * The type parameters exist for Java: callers build it as a raw type, which Java then accepts
     * wherever a typed Function1 is expected (joinToString, applyOrder, Sequence.filter, ...).
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: T): R = transform(value) as R

    fun transform(value: Any?): Any? {
        return when (where) {
            // Negative bytes format as unsigned, so -1 gives "ff" and 10 gives "0a"; kinds 3, 6
            // and 12 repeat this format, and kind 4 is the uppercase form.
            0 -> String.format("%02x", value as Byte)
            1 -> PlaylistUtil.sendRequest(value as String, "GET", null, null)
            // "abc" becomes "3:abc"; kinds 5 and 11 build the same kind of key.
            2 -> {
                val url = value as String
                "${url.length}:$url"
            }
            3 -> String.format("%02x", value as Byte)
            4 -> String.format("%02X", value as Byte)
            5 -> {
                val url = value as String
                "${url.length}:$url"
            }
            6 -> String.format("%02x", value as Byte)
            7 -> "epg-main-" + (value as String)
            8 -> (value as URL).openConnection() as HttpURLConnection
            9 -> {
                val reader = value as Reader
                val tmpBuffer = CharArray(8192)
                val out = StringBuilder()
                var bytesRead = reader.read(tmpBuffer)
                while (bytesRead >= 0) {
                    out.append(tmpBuffer, 0, bytesRead)
                    // The limit is checked after each append, so up to 8,192 chars beyond
                    // 16,000,000 may be held before the throw.
                    if (out.length > 16_000_000) {
                        throw IllegalArgumentException("Playlist response too large")
                    }
                    bytesRead = reader.read(tmpBuffer)
                }
                out.toString()
            }
            10 -> (value as URL).openConnection() as HttpURLConnection
            11 -> {
                val text = value as String
                "${text.length}:$text"
            }
            12 -> String.format("%02x", value as Byte)
            13 -> TextUtil.convert(value as String)
            14 -> value as String
            15 -> (value as ChannelEntry).logo
            16 -> (value as ChannelEntry).url
            17 -> value as String
            // The cast still rejects wrong input, but the answer is always false, as in kind 19;
            // the else branch always answers true.
            18 -> {
                value as String
                false
            }
            19 -> {
                value as ChannelEntry
                false
            }
            20 -> value as String
            21 -> (value as String) + " sp"
            // Milliseconds become signed seconds, so "1500" gives "+1.5 s"; a non-numeric string
            // throws NumberFormatException.
            22 -> String.format(Locale.ROOT, "%+.1f s", (value as String).toInt() / 1000f)
            23 -> (value as ChannelEntry).name
            24 -> (value as ViewingRecord).name
            25 -> (value as ChannelEntry).name
            26 -> value as String
            // The result is null when the throwable has no cause.
            27 -> (value as Throwable).cause
            28 -> value as String
            else -> {
                value as ChannelEntry
                true
            }
        }
    }
}

/** Kind 13 turns a subtitle language code into its display label (MainActionHandler joins them). */
private object TextUtil {
    fun convert(code: String): String = PlaylistUtilsKt.languageLabel(code)
}

/** A channel's logo is its artwork URL. */
private val ChannelEntry.logo: String
    get() = artwork

/**
 * Kind 24 thus yields the wrapped entry's name.
 */
private val ViewingRecord.name: String
    get() = entry.name
