/*
 * Uses one class for several unrelated media3 and Guava callback interfaces, and the integer kind
 * chosen at construction decides what each call does. Depending on the kind, an instance builds
 * raw or hashed cache keys, checks or shuts down a consumed value, maps track groups, cue timings
 * and labels, or converts cues to and from bundles. It can also look up optional FLAC or MIDI
 * extractor constructors by reflection. Kinds 16 and 17 rely on the key constants and spanToBundle
 * above and must stay in step with each other. The companion fetchUrl sends an HTTP request and
 * follows GET redirects itself, checking each hop.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import androidx.media3.common.AudioAttributes
import androidx.media3.common.Format
import androidx.media3.common.Label
import androidx.media3.common.TrackGroup
import androidx.media3.common.text.Cue
import androidx.media3.common.text.HorizontalTextInVerticalContextSpan
import androidx.media3.common.text.RubySpan
import androidx.media3.common.text.TextEmphasisSpan
import androidx.media3.common.text.VoiceSpan
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.CacheKeyFactory
import androidx.media3.exoplayer.audio.AudioOffloadSupport
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.text.CuesWithTiming
import com.google.common.collect.ImmutableList
import com.google.common.collect.Lists
import app.lordalix.ui.HttpResponse
import app.lordalix.ui.SubtitleUtils.readLimited
import app.lordalix.ui.PlaylistUtilsKt
import java.io.ByteArrayOutputStream
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.concurrent.ExecutorService

// Bundle keys of Cue.toSerializableBundle / Cue.fromBundle (kinds 16 and 17) and of the span
// bundles inside it; the library keeps them private, their values are these public ones.
private val CUE_TEXT = Util.intToStringMaxRadix(0)
private val CUE_TEXT_ALIGNMENT = Util.intToStringMaxRadix(1)
private val CUE_MULTI_ROW_ALIGNMENT = Util.intToStringMaxRadix(2)
private val CUE_BITMAP_PARCELABLE = Util.intToStringMaxRadix(3)
private val CUE_LINE = Util.intToStringMaxRadix(4)
private val CUE_LINE_TYPE = Util.intToStringMaxRadix(5)
private val CUE_LINE_ANCHOR = Util.intToStringMaxRadix(6)
private val CUE_POSITION = Util.intToStringMaxRadix(7)
private val CUE_POSITION_ANCHOR = Util.intToStringMaxRadix(8)
private val CUE_TEXT_SIZE_TYPE = Util.intToStringMaxRadix(9)
private val CUE_TEXT_SIZE = Util.intToStringMaxRadix(10)
private val CUE_SIZE = Util.intToStringMaxRadix(11)
private val CUE_BITMAP_HEIGHT = Util.intToStringMaxRadix(12)
private val CUE_WINDOW_COLOR = Util.intToStringMaxRadix(13)
private val CUE_WINDOW_COLOR_SET = Util.intToStringMaxRadix(14)
private val CUE_VERTICAL_TYPE = Util.intToStringMaxRadix(15)
private val CUE_SHEAR_DEGREES = Util.intToStringMaxRadix(16)
private val CUE_CUSTOM_SPANS = Util.intToStringMaxRadix(17)
private val CUE_BITMAP_BYTES = Util.intToStringMaxRadix(18)
/**
 * Span keys start again at 0 because each span gets its own nested bundle, so they can share
 * strings with the cue keys without clashing.
 */
private val SPAN_START = Util.intToStringMaxRadix(0)
private val SPAN_END = Util.intToStringMaxRadix(1)
private val SPAN_FLAGS = Util.intToStringMaxRadix(2)
private val SPAN_TYPE = Util.intToStringMaxRadix(3)
private val SPAN_PARAMS = Util.intToStringMaxRadix(4)
/**
 * Parameter keys for each span type also start at 0; each one is read only from that span's
 * SPAN_PARAMS bundle.
 */
private val RUBY_TEXT = Util.intToStringMaxRadix(0)
private val RUBY_POSITION = Util.intToStringMaxRadix(1)
private val EMPHASIS_MARK_SHAPE = Util.intToStringMaxRadix(0)
private val EMPHASIS_MARK_FILL = Util.intToStringMaxRadix(1)
private val EMPHASIS_POSITION = Util.intToStringMaxRadix(2)
private val VOICE_NAME = Util.intToStringMaxRadix(0)

/**
 * Lets buildCacheKey hash a key with member syntax; the digest comes from
 * PlaylistUtilsKt.sha256Hex.
 */
private fun String.sha256Hex(): String = PlaylistUtilsKt.sha256Hex(this)

// CustomSpanBundler.spanToBundle (package-private in the library): one span's range, flags, kind
// and parameters.
private fun spanToBundle(spanned: Spanned, span: Any, spanType: Int, params: Bundle?): Bundle {
    // Start, end and flags are read from spanned at call time, so they describe the span's place
    // in that exact text; kind 16 reapplies them to the text it reads back from CUE_TEXT.
    val bundle = Bundle()
    bundle.putInt(SPAN_START, spanned.getSpanStart(span))
    bundle.putInt(SPAN_END, spanned.getSpanEnd(span))
    bundle.putInt(SPAN_FLAGS, spanned.getSpanFlags(span))
    bundle.putInt(SPAN_TYPE, spanType)
    // Type 3 spans pass null and have no SPAN_PARAMS entry, which matches kind 16 reading them
    // without parameters.
    if (params != null) bundle.putBundle(SPAN_PARAMS, params)
    return bundle
}

/**
 * The kind never changes after construction and picks one branch in every overridden method. A
 * kind a method does not list falls to that method's else branch, so a mismatched kind still runs,
 * just with the default behaviour.
 */
class TaskDispatcher(val kind: Int) : CacheKeyFactory, Consumer<Any?>, com.google.common.base.Function<Any?, Any?>, DefaultAudioSink.AudioOffloadSupportProvider {
    override fun buildCacheKey(spec: DataSpec): String {
        return when (kind) {
            // Kinds 3 and 4 pass the key through sha256Hex, and every other kind returns it
            // unchanged. In both cases an explicit DataSpec key wins over the URI, so two specs
            // with the same key but different URIs give the same cache key.
            3, 4 -> (spec.key ?: spec.uri.toString()).sha256Hex()
            else -> spec.key ?: spec.uri.toString()
        }
    }

    override fun accept(o: Any) {
        when (kind) {
            // Kind 1 only checks that the value is not null and discards the result. Every other
            // kind casts to ExecutorService and calls shutdown, so any other value throws
            // ClassCastException.
            1 -> Assertions.checkNotNull(o)
            else -> (o as ExecutorService).shutdown()
        }
    }

    override fun apply(o: Any?): Any? {
        when (kind) {
            0 -> {
                // List(p.length) copies the groups into a list because TrackGroupArray is not one.
                // Lists.transform gives a lazy view, and copyOf runs the mapping once per group:
                // for example, three groups give three track types.
                val p = (o as TrackGroupArray)
                // Each item is mapped by a kind-2 instance, which takes type from each TrackGroup.
                return ImmutableList.copyOf(Lists.transform(List(p.length) { p.get(it) }, TaskDispatcher(2)))
            }

            2 -> return (o as TrackGroup).type
            // Kinds 7 and 8 return the start time and duration in microseconds, boxed as Long.
            7 -> return (o as CuesWithTiming).startTimeUs
            8 -> return (o as CuesWithTiming).durationUs
            14 -> {
                val p = o as Label
                // A null language or value prints as the text null in the template; for example,
                // language en and value English give en: English.
                return "${p.language}: ${p.value}"
            }

            // Kind 15 returns its input unchanged.
            15 -> return o
            16 -> {
                val b = o as Bundle
                // Spans from CUE_CUSTOM_SPANS are put back onto a SpannableString copy of the
                // text. A bundle without text skips both steps and builds a cue without text.
                var text: CharSequence? = b.getCharSequence(CUE_TEXT)
                if (text != null) {
                    val ps = b.getParcelableArrayList<Bundle>(CUE_CUSTOM_SPANS)
                    if (ps != null) {
                        val spannableString = SpannableString.valueOf(text)
                        for (sb in ps) {
                            val startIndex = sb.getInt(SPAN_START)
                            val endIndex = sb.getInt(SPAN_END)
                            val flags = sb.getInt(SPAN_FLAGS)
                            // A missing type reads as -1, which matches no branch below, so that
                            // span is skipped; any type outside 1 to 4 is skipped the same way.
                            val spanKindValue = sb.getInt(SPAN_TYPE, -1)
                            val spanBundle = sb.getBundle(SPAN_PARAMS)
                            // Types 1, 2 and 4 need their SPAN_PARAMS bundle and its string
                            // entries, and the !! operators throw NullPointerException when these
                            // are absent. Type 3 uses no parameters.
                            when (spanKindValue) {
                                3 -> spannableString.setSpan(HorizontalTextInVerticalContextSpan(), startIndex, endIndex, flags)
                                4 -> spannableString.setSpan(
                                    VoiceSpan(spanBundle!!.getString(VOICE_NAME)!!),
                                    startIndex,
                                    endIndex,
                                    flags
                                )

                                1 -> spannableString.setSpan(
                                    RubySpan(spanBundle!!.getString(RUBY_TEXT)!!, spanBundle.getInt(RUBY_POSITION)),
                                    startIndex,
                                    endIndex,
                                    flags
                                )

                                2 -> spannableString.setSpan(
                                    TextEmphasisSpan(
                                        spanBundle!!.getInt(EMPHASIS_MARK_SHAPE), spanBundle.getInt(
                                            EMPHASIS_MARK_FILL
                                        ), spanBundle.getInt(EMPHASIS_POSITION)
                                    ), startIndex, endIndex, flags
                                )
                            }
                        }
                        text = spannableString
                    }
                }
                // Both alignments were written with putSerializable and may be null, so they are
                // cast to nullable types and passed to the builder as they are.
                val textAlignment = b.getSerializable(CUE_TEXT_ALIGNMENT) as Layout.Alignment?
                val multiRowAlignment = b.getSerializable(CUE_MULTI_ROW_ALIGNMENT) as Layout.Alignment?
                var bitmap: Bitmap? = b.getParcelable<Bitmap?>(CUE_BITMAP_PARCELABLE)
                // A Bitmap parcelable is used first. Otherwise the PNG bytes that kind 17 writes
                // are decoded, and bytes that cannot be decoded leave the cue without a bitmap.
                if (bitmap == null) {
                    val bytes = b.getByteArray(CUE_BITMAP_BYTES)
                    if (bytes != null) {
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    }
                }
                // Line and line type are restored only as a pair. If either key is missing, both
                // fall back to -Float.MAX_VALUE and Int.MIN_VALUE, the values of Cue.DIMEN_UNSET
                // and Cue.TYPE_UNSET.
                val hasLine = b.containsKey(CUE_LINE) && b.containsKey(CUE_LINE_TYPE)
                val line = if (hasLine) b.getFloat(CUE_LINE) else -Float.MAX_VALUE
                val lineType = if (hasLine) b.getInt(CUE_LINE_TYPE) else Int.MIN_VALUE
                // Each single field falls back to the same unset values when its key is absent.
                // Kind 17 writes every key, so these fallbacks only matter for bundles built some
                // other way.
                val lineAnchor = if (b.containsKey(CUE_LINE_ANCHOR)) (b.getInt(CUE_LINE_ANCHOR)) else Int.MIN_VALUE
                val position =
                    if (b.containsKey(CUE_POSITION)) (b.getFloat(CUE_POSITION)) else -Float.MAX_VALUE
                val positionAnchor =
                    if (b.containsKey(CUE_POSITION_ANCHOR)) (b.getInt(CUE_POSITION_ANCHOR)) else Int.MIN_VALUE
                // Text size and its type are likewise restored only together.
                val hasTextSize = b.containsKey(CUE_TEXT_SIZE) && b.containsKey(CUE_TEXT_SIZE_TYPE)
                val textSize = if (hasTextSize) b.getFloat(CUE_TEXT_SIZE) else -Float.MAX_VALUE
                val textSizeType = if (hasTextSize) b.getInt(CUE_TEXT_SIZE_TYPE) else Int.MIN_VALUE
                val size =
                    if (b.containsKey(CUE_SIZE)) b.getFloat(CUE_SIZE) else -Float.MAX_VALUE
                // Holds the CUE_BITMAP_HEIGHT value, which is passed to setBitmapHeight.
                val shear =
                    if (b.containsKey(CUE_BITMAP_HEIGHT)) b.getFloat(CUE_BITMAP_HEIGHT) else -Float.MAX_VALUE
                // The window color is applied only when CUE_WINDOW_COLOR_SET is true and a color
                // is stored; otherwise the builder keeps its defaults. -0x1000000 is used only
                // when the key is absent.
                val hasForegroundColor = b.containsKey(CUE_WINDOW_COLOR)
                val foregroundColor = if (hasForegroundColor) b.getInt(CUE_WINDOW_COLOR) else -0x1000000
                val foregroundColorSet =
                    b.getBoolean(CUE_WINDOW_COLOR_SET, false) && hasForegroundColor
                // Reads CUE_VERTICAL_TYPE for setVerticalType. The next value reads
                // CUE_SHEAR_DEGREES, defaulting to 0, for setShearDegrees.
                val windowColor =
                    if (b.containsKey(CUE_VERTICAL_TYPE)) b.getInt(CUE_VERTICAL_TYPE) else Int.MIN_VALUE
                val verticalType =
                    if (b.containsKey(CUE_SHEAR_DEGREES)) b.getFloat(CUE_SHEAR_DEGREES) else 0f
                // Text and bitmap are set only when present, so a missing one leaves the builder's
                // default in place. Every other setter always runs with the stored or unset value.
                return Cue.Builder().apply { if (text != null) setText(text) }.setTextAlignment(textAlignment).setMultiRowAlignment(multiRowAlignment).apply { if (bitmap != null) setBitmap(bitmap) }.setLine(line, lineType).setLineAnchor(lineAnchor).setPosition(position).setPositionAnchor(positionAnchor).setTextSize(textSize, textSizeType).setSize(size).setBitmapHeight(shear)
                    .apply { if (foregroundColorSet) setWindowColor(foregroundColor) }.setVerticalType(windowColor).setShearDegrees(verticalType).build()
            }

            17 -> {
                val cue = o as Cue
                // Builds the bundle that kind 16 reads back, so both must use the same keys and
                // the same span type numbers 1 to 4.
                val b = Bundle()
                val text = cue.text
                if (text != null) {
                    // The text is stored with putCharSequence, and the four span classes below are
                    // also written as separate bundles so that kind 16 can rebuild them. Spans of
                    // any other class are not written.
                    b.putCharSequence(CUE_TEXT, text)
                    if (text is Spanned) {
                        val ps = ArrayList<Bundle>()
                        // Spans are listed in the order ruby, emphasis, horizontal-in-vertical,
                        // voice, and kind 16 re-adds them in list order.
                        for (tagSpan in text.getSpans(0, text.length, RubySpan::class.java)) {
                            val spanBundle = Bundle()
                            spanBundle.putString(RUBY_TEXT, tagSpan.rubyText)
                            spanBundle.putInt(RUBY_POSITION, tagSpan.position)
                            ps.add(spanToBundle(text, tagSpan, 1, spanBundle))
                        }
                        for (colorSpan in text.getSpans(0, text.length, TextEmphasisSpan::class.java)) {
                            val spanBundle = Bundle()
                            spanBundle.putInt(EMPHASIS_MARK_SHAPE, colorSpan.markShape)
                            spanBundle.putInt(EMPHASIS_MARK_FILL, colorSpan.markFill)
                            spanBundle.putInt(EMPHASIS_POSITION, colorSpan.position)
                            ps.add(spanToBundle(text, colorSpan, 2, spanBundle))
                        }
                        for (boldSpan in text.getSpans(0, text.length, HorizontalTextInVerticalContextSpan::class.java)) {
                            ps.add(spanToBundle(text, boldSpan, 3, null))
                        }
                        for (annotationSpan in text.getSpans(0, text.length, VoiceSpan::class.java)) {
                            val spanBundle = Bundle()
                            spanBundle.putString(VOICE_NAME, annotationSpan.name)
                            ps.add(spanToBundle(text, annotationSpan, 4, spanBundle))
                        }
                        // An empty list is left out, so kind 16 finds no CUE_CUSTOM_SPANS and
                        // keeps the plain text.
                        if (!ps.isEmpty()) b.putParcelableArrayList(CUE_CUSTOM_SPANS, ps)
                    }
                }
                // Every scalar field is written even when it holds an unset value. Kind 16
                // therefore always takes the stored value over its fallback, and line and text
                // size always arrive as complete pairs.
                b.putSerializable(CUE_TEXT_ALIGNMENT, cue.textAlignment)
                b.putSerializable(CUE_MULTI_ROW_ALIGNMENT, cue.multiRowAlignment)
                b.putFloat(CUE_LINE, cue.line)
                b.putInt(CUE_LINE_TYPE, cue.lineType)
                b.putInt(CUE_LINE_ANCHOR, cue.lineAnchor)
                b.putFloat(CUE_POSITION, cue.position)
                b.putInt(CUE_POSITION_ANCHOR, cue.positionAnchor)
                b.putInt(CUE_TEXT_SIZE_TYPE, cue.textSizeType)
                b.putFloat(CUE_TEXT_SIZE, cue.textSize)
                b.putFloat(CUE_SIZE, cue.size)
                b.putFloat(CUE_BITMAP_HEIGHT, cue.bitmapHeight)
                // The color is stored together with its set flag, and kind 16 restores the color
                // only when the flag is true.
                b.putBoolean(CUE_WINDOW_COLOR_SET, cue.windowColorSet)
                b.putInt(CUE_WINDOW_COLOR, cue.windowColor)
                b.putInt(CUE_VERTICAL_TYPE, cue.verticalType)
                b.putFloat(CUE_SHEAR_DEGREES, cue.shearDegrees)
                val bitmap = cue.bitmap
                if (bitmap != null) {
                    val output = ByteArrayOutputStream()
                    // PNG ignores the quality argument, so 0 loses no detail. If compress reports
                    // failure, checkState throws IllegalStateException and no bundle is returned.
                    val compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 0, output)
                    Assertions.checkState(compressed)
                    b.putByteArray(CUE_BITMAP_BYTES, output.toByteArray())
                }
                return b
            }

            else -> {
                // The default branch returns the start time, except that exactly Long.MIN_VALUE +
                // 1 is reported as 0; for example, 5000 stays 5000, and other negative values pass
                // through.
                val s = (o as CuesWithTiming).startTimeUs
                return if (s == -9223372036854775807L) 0L else s
            }
        }
    }

    /**
     * Each read repeats the reflective lookup. Missing classes or methods surface as the declared
     * exceptions rather than as a null result.
     */
    @get:Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    val extractorConstructor: Constructor<out Extractor>?
        get() = when (kind) {
            10 -> {
                // isAvailable is static, so it is invoked with a null receiver. Any result other
                // than Boolean.TRUE, including null, makes the getter return null.
                val supported = Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable").invoke(null)
                if (java.lang.Boolean.TRUE == supported) {
                    Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(Extractor::class.java)
                        .getConstructor(Int::class.javaPrimitiveType)
                } else {
                    null
                }
            }

            else -> Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(Extractor::class.java).getConstructor()
        }

    /**
     * This always returns AudioOffloadSupport.DEFAULT_UNSUPPORTED, whatever the group and format.
     */
    override fun getAudioOffloadSupport(format: Format, group: AudioAttributes): AudioOffloadSupport = AudioOffloadSupport.DEFAULT_UNSUPPORTED

    companion object {
        // Maximum number of redirects to follow
        private const val MAX_REDIRECTS = 5

        // Maximum byte size for fetched responses (5MB)
        private const val MAX_FETCH_BYTES = 5 * 1024 * 1024

        // HTTP status codes that indicate a redirect
        private val REDIRECT_CODES = setOf(301, 302, 303, 307, 308)

        /**
         * Sends one request, or a chain of GET redirects, and returns the final status with its
         * body, or an empty string when there is none. A failed require throws
         * IllegalArgumentException and a failed check throws IllegalStateException.
         */
        @JvmStatic
        fun fetchUrl(method: String?, url: String, headers: MutableMap<String?, String?>, body: String?): HttpResponse {
            // Determine if we need HTTPS or can allow HTTP (only for GET without auth)
            val needsSecure = headers.keys.any {
                // Header names must not be null, or !! throws NullPointerException. Only the
                // prefix is compared, ignoring case, so a name such as Authorization-Token also
                // makes the request secure-only, as does any body.
                it!!.startsWith("Api-Key", ignoreCase = true) || it.startsWith("Authorization", ignoreCase = true)
            } || body != null
            // URI(url) throws URISyntaxException on malformed input before any connection is made.
            var currentUrl = URI(url).toURL()
            var redirects = 0

            // Loop to follow redirects manually (HttpURLConnection's auto-redirect is disabled)
            while (true) {
                val scheme = currentUrl.protocol
                // Checked on every hop, so redirect targets are validated too. HTTPS always
                // passes, plain HTTP passes only for a GET that is not secure-only, and any other
                // scheme fails; for example, an http GET with an Authorization header throws, and
                // so does an http POST.
                if (scheme != "https" && (needsSecure || scheme != "http" || method != "GET")) {
                    throw IllegalArgumentException("HTTPS is required")
                }
                // Credentials embedded in the URL are rejected on every hop, including redirect
                // targets.
                require(currentUrl.userInfo == null) { "URL user information is not supported" }

                // Each hop opens a new connection, and finally always disconnects it, including
                // when the loop continues to a redirect.
                val connection = currentUrl.openConnection() as HttpURLConnection

                val responseBody: String?
                val code: Int
                try {
                    connection.requestMethod = method
                    // Timeouts are in milliseconds: 10 s to connect and 20 s between reads.
                    connection.connectTimeout = 10000
                    connection.readTimeout = 20000
                    // Redirects are followed by this loop instead
                    connection.instanceFollowRedirects = false
                    for (entry in headers.entries) {
                        connection.setRequestProperty(entry.key, entry.value)
                    }
                    // A body forces needsSecure, so a request that writes a body is never
                    // redirected; use closes the output stream after writing.
                    if (body != null) {
                        connection.doOutput = true
                        connection.outputStream.use { os ->
                            os.write(body.toByteArray(StandardCharsets.UTF_8))
                        }
                    }

                    // Reading responseCode sends the request if it has not been sent yet and waits
                    // for the status line.
                    code = connection.responseCode
                    // Follow redirects manually, validating destination with same security rules
                    if (code in REDIRECT_CODES && method == "GET" && !needsSecure) {
                        // At most five redirects are followed: after five hops redirects equals
                        // MAX_REDIRECTS, so a sixth redirect response throws.
                        check(redirects < MAX_REDIRECTS) { "Too many redirects" }
                        val location = connection.getHeaderField("Location")?.trim()
                        check(!location.isNullOrEmpty()) { "Redirect has no destination" }
                        // A relative Location resolves against the current URL's scheme and host,
                        // and an absolute one replaces the URL.
                        currentUrl = URL(currentUrl, location)
                        // Reject redirects from HTTPS to any other scheme
                        require(currentUrl.protocol == "https" || scheme != "https") { "HTTPS redirect downgrade is not allowed" }
                        redirects++
                        continue
                    }

                    // Only 2xx codes read the input stream. Any other code, including a redirect
                    // that is not followed, reads errorStream, which may be null and then gives an
                    // empty body.
                    val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                    // readLimited is passed the cap from MAX_FETCH_BYTES, and the bytes are
                    // decoded as UTF-8 whatever charset the server declares.
                    responseBody = stream?.use { readLimited(it, MAX_FETCH_BYTES).toString(StandardCharsets.UTF_8) }
                } finally {
                    connection.disconnect()
                }
                // Reached only for a response that is not followed as a redirect. Exceptions from
                // the connection propagate after the finally block disconnects it.
                return HttpResponse(code, responseBody ?: "")
            }
        }
    }
}
