/*
 * Collects many unrelated one-argument conversions in a single Function1 class, and the
 * constructor's index chooses which one invoke runs. Each branch casts its input to the type it
 * expects, so a value of another type throws ClassCastException. The result is then cast to R
 * without a type check. The branches cover query-string encoding, hex output for bytes,
 * language-label lookup, cache-key joining, opening HTTP connections, and a few branches that pass
 * the input through or return Unit.
 */
package app.lordalix.ui

import android.view.View
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import app.lordalix.ui.PlaylistUtilsKt.languageLabel

// Several small lambda bodies, selected by index.
class ValueMapper<in T, out R>(@JvmField val index: Int) : Function1<T, R> {
    /*
     * The type parameters exist for Java: callers build it as a raw type, which Java then accepts
     * wherever a typed Function1 is expected (joinToString, applyOrder, Sequence.filter, ...).
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: T): R = map(input) as R

    /**
     * An unknown index falls to the else branch and returns the input unchanged. Branches 0, 5 and
     * 23 only cast their input and then return Unit.
     */
    fun map(input: Any?): Any? {
        when (this.index) {
            0 -> {
                val url = input as String
                
                return Unit
            }
            1 -> {
                val channel = input as ChannelEntry
                
                return channel.artwork
            }
            2 -> {
                val channel = input as ChannelEntry
                
                return channel.artwork
            }
            3 -> {
                // Branches 3, 4, 26 and 27 return their string unchanged; the cast is the only
                // check they make.
                val url = input as String
                
                return url
            }
            4 -> {
                val url = input as String
                return url
            }
            5 -> {
                input as Boolean
                return Unit
            }
            6 -> {
                val entry = input as Map.Entry<String?, String?>
                val key = entry.key
                val value = entry.value
                // Only the value is encoded; the key is inserted as it is. URLEncoder turns a
                // space into "+" and a literal plus into "%2B", so the replacements touch only
                // spaces and commas: "a b,c" becomes "a+b%2Cc" and then "a%20b,c".
                val encoded = URLEncoder.encode(value, "UTF-8")
                val spaceReplaced = encoded.replace("+", "%20")
                val commaReplaced = spaceReplaced.replace("%2C", ",")
                return "$key=$commaReplaced"
            }
            7 -> {
                val str = input as String
                return languageLabel(str)
            }
            8 -> {
                val str = input as String
                return languageLabel(str)
            }
            9 -> {
                val b = input as Byte
                
                // Formatter shows a negative Byte as its unsigned value, so -1 gives "ff" and 10
                // gives "0a".
                return String.format("%02x", b)
            }
            10 -> {
                val b = input as Byte
                
                return String.format("%02x", b)
            }
            11 -> {
                val cacheKey = input as CacheKey
                val parts = arrayOf(cacheKey.type, cacheKey.url, cacheKey.username, cacheKey.password)
                // The fields are joined in the order type, url, username, password, separated by a
                // NUL character.
                return parts.asList().joinToString("\u0000")
            }
            12 -> {
                val url = input as URL
                // This only opens the connection object and does not connect. If the URL's
                // protocol does not give an HttpURLConnection, the cast throws.
                return url.openConnection() as HttpURLConnection
            }
            13 -> {
                val ext = input as String
                
                return ext.lowercase(Locale.ROOT)
            }
            14 -> {
                val ext2 = input as String
                
                // The comparison is case-sensitive, so "TS" returns false unless it was lowercased
                // first, as branch 13 does.
                return ext2 == "ts" || ext2 == "m3u8"
            }
            15 -> {
                val key = input as String
                return "settings-main-$key"
            }
            16 -> {
                val b2 = input as Byte
                
                return String.format("%02x", b2)
            }
            17 -> {
                val entry2 = input as Map.Entry<String?, String?>
                // Unlike branch 6, this encodes both the key and the value, and spaces stay as
                // "+".
                val key2 = URLEncoder.encode(entry2.key, "UTF-8")
                val value2 = URLEncoder.encode(entry2.value, "UTF-8")
                return "$key2=$value2"
            }
            18 -> {
                val code = input as String
                return languageLabel(code)
            }
            19 -> {
                val b3 = input as Byte
                
                return String.format("%02x", b3)
            }
            20 -> {
                val code2 = input as String
                val name = SubtitleUtils.languageNames[code2]
                // A code missing from SubtitleUtils.languageNames is returned as it was given.
                return if (name != null) name else code2
            }
            21 -> {
                val trackObj = input as JSONObject
                // optString returns an empty string when "text" is absent.
                val display = trackObj.optString("text")
                return display
            }
            22 -> {
                val b4 = input as Byte
                
                return String.format("%02x", b4)
            }
            23 -> {
                val category = input as String
                
                return Unit
            }
            24 -> {
                val view = input as View
                // Returns null when the parent is not a View, as at the top of a hierarchy, or
                // when the view is detached.
                return view.getParent() as? View
            }
            25 -> {
                val channel2 = input as ChannelEntry
                return channel2.id
            }
            26 -> {
                val url2 = input as String
                return url2
            }
            27 -> {
                val url3 = input as String
                return url3
            }
            28 -> {
                val it = input as Sequence<*>
                // Returns an iterator without reading any element; nothing is consumed until the
                // caller advances it.
                return it.iterator()
            }
            else -> return input
        }
    }
}
