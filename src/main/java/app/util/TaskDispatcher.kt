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
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.CacheKeyFactory
import androidx.media3.exoplayer.audio.AudioOffloadSupport
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.text.CuesWithTiming
import com.google.common.collect.ImmutableList
import com.google.common.collect.Lists
import app.lordalix.ui.HttpResponse
import app.lordalix.ui.readLimited
import app.lordalix.ui.sha256Hex
import java.io.ByteArrayOutputStream
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.concurrent.ExecutorService

/**
 * A single class backs several interfaces, and kind picks the branch in each method; a kind a
 * method does not list falls into that method's else branch.
 */
class TaskDispatcher(val kind: Int) : CacheKeyFactory, Consumer<Any?>, com.google.common.base.Function<Any?, Any?>, DefaultAudioSink.AudioOffloadSupportProvider {
    override fun buildCacheKey(spec: DataSpec): String {
        return when (kind) {
            // Kinds 3 and 4 hash the key, so they never share keys with other kinds, even for the
            // same spec.
            3, 4 -> (spec.key ?: spec.uri.toString()).sha256Hex()
            else -> spec.key ?: spec.uri.toString()
        }
    }

    /**
     * Every kind other than 1 treats the argument as an ExecutorService.
     */
    override fun accept(o: Any) {
        when (kind) {
            1 -> (o as PaneLayout).content!!
            else -> (o as ExecutorService).shutdown()
        }
    }

    override fun apply(o: Any?): Any? {
        when (kind) {
            0 -> {
                val p = (o as SqliteDb).snapshot()
                // Each item is mapped by a kind-2 instance, which takes c from each s.T_2.
                return ImmutableList.copyOf(Lists.transform(p.items, TaskDispatcher(2)))
            }

            2 -> return (o as TrackGroup).type
            7 -> return (o as CuesWithTiming).startTimeUs
            8 -> return (o as CuesWithTiming).durationUs
            14 -> {
                val p = o as Label
                return "${p.language}: ${p.value}"
            }

            15 -> return o as s0.p_2
            16 -> {
                val b = o as Bundle
                var text: CharSequence? = b.getCharSequence(u.b_2.r)
                if (text != null) {
                    val ps = b.getParcelableArrayList<Bundle>(u.b_2.s)
                    if (ps != null) {
                        val spannableString = SpannableString.valueOf(text)
                        for (sb in ps) {
                            val startIndex = sb.getInt(u.d_2.a)
                            val endIndex = sb.getInt(u.d_2.b)
                            val flags = sb.getInt(u.d_2.c)
                            val spanKindValue = sb.getInt(u.d_2.d, -1)
                            val spanBundle = sb.getBundle(u.d_2.e)
                            // These span kind numbers must match the numbers written in kind 17.
                            // An unknown or missing kind (default -1) is skipped, leaving that
                            // range plain.
                            when (spanKindValue) {
                                3 -> spannableString.setSpan(HorizontalTextInVerticalContextSpan(), startIndex, endIndex, flags)
                                4 -> spannableString.setSpan(
                                    u.i_2(spanBundle!!.getString(u.i_2.b)!!),
                                    startIndex,
                                    endIndex,
                                    flags
                                )

                                1 -> spannableString.setSpan(
                                    u.g_2(spanBundle!!.getInt(u.g_2.d), spanBundle.getString(u.g_2.c)!!),
                                    startIndex,
                                    endIndex,
                                    flags
                                )

                                2 -> spannableString.setSpan(
                                    u.h_2(
                                        spanBundle!!.getInt(u.h_2.d), spanBundle.getInt(
                                            u.h_2.e
                                        ), spanBundle.getInt(u.h_2.f)
                                    ), startIndex, endIndex, flags
                                )
                            }
                        }
                        text = spannableString
                    }
                }
                // The -Float.MAX_VALUE and Int.MIN_VALUE defaults below mark a field as unset.
                // Kind 17 writes every key, so they only apply to bundles written elsewhere.
                val textAlignment = b.getSerializable(u.b_2.t) as Layout.Alignment?
                val multiRowAlignment = b.getSerializable(u.b_2.u) as Layout.Alignment?
                var bitmap: Bitmap? = b.getParcelable<Bitmap?>(u.b_2.v_3)
                // A Parcelable bitmap wins over PNG bytes. decodeByteArray returns null for bytes
                // it cannot decode, leaving the cue without an image.
                if (bitmap == null) {
                    val bytes = b.getByteArray(u.b_2.w)
                    if (bytes != null) {
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    }
                }
                // line and lineType are read only as a pair; if either key is missing, both are
                // unset.
                val hasLine = b.containsKey(u.b_2.x) && b.containsKey(u.b_2.y)
                val line = if (hasLine) b.getFloat(u.b_2.x) else -Float.MAX_VALUE
                val lineType = if (hasLine) b.getInt(u.b_2.y) else Int.MIN_VALUE
                val lineAnchor = if (b.containsKey(u.b_2.z)) (b.getInt(u.b_2.z)) else Int.MIN_VALUE
                val position =
                    if (b.containsKey(u.b_2.A)) (b.getFloat(u.b_2.A)) else -Float.MAX_VALUE
                val positionAnchor =
                    if (b.containsKey(u.b_2.B)) (b.getInt(u.b_2.B)) else Int.MIN_VALUE
                val hasTextSize = b.containsKey(u.b_2.D) && b.containsKey(u.b_2.C)
                val textSize = if (hasTextSize) b.getFloat(u.b_2.D) else -Float.MAX_VALUE
                val textSizeType = if (hasTextSize) b.getInt(u.b_2.C) else Int.MIN_VALUE
                val size =
                    if (b.containsKey(u.b_2.E)) b.getFloat(u.b_2.E) else -Float.MAX_VALUE
                val shear =
                    if (b.containsKey(u.b_2.F)) b.getFloat(u.b_2.F) else -Float.MAX_VALUE
                val hasForegroundColor = b.containsKey(u.b_2.G)
                // -0x1000000 is 0xFF000000 as an ARGB int, which is opaque black.
                val foregroundColor = if (hasForegroundColor) b.getInt(u.b_2.G) else -0x1000000
                // Color is applied only when the flag is true and a color was stored.
                val foregroundColorSet =
                    b.getBoolean(u.b_2.H, false) && hasForegroundColor
                val windowColor =
                    if (b.containsKey(u.b_2.I)) b.getInt(u.b_2.I) else Int.MIN_VALUE
                val verticalType =
                    if (b.containsKey(u.b_2.J)) b.getFloat(u.b_2.J) else 0f
                // The constructor takes textSizeType before textSize, the reverse of the read
                // order above.
                return u.b_2(text, textAlignment, multiRowAlignment, bitmap, line, lineType, lineAnchor, position, positionAnchor, textSizeType, textSize, size, shear,
                    foregroundColorSet, foregroundColor, windowColor, verticalType)
            }

            17 -> {
                val cue = o as Cue
                val b = Bundle()
                val text = cue.text
                if (text != null) {
                    b.putCharSequence(u.b_2.r, text)
                    if (text is Spanned) {
                        val ps = ArrayList<Bundle>()
                        // Spans are grouped by type, not in text order. The reader restores each
                        // span by its own start and end, so order does not matter.
                        for (tagSpan in text.getSpans(0, text.length, RubySpan::class.java)) {
                            val spanBundle = Bundle()
                            spanBundle.putString(u.g_2.c, tagSpan.a)
                            spanBundle.putInt(u.g_2.d, tagSpan.b)
                            ps.add(u.d_2.a(text, tagSpan, 1, spanBundle))
                        }
                        for (colorSpan in text.getSpans(0, text.length, TextEmphasisSpan::class.java)) {
                            val spanBundle = Bundle()
                            spanBundle.putInt(u.h_2.d, colorSpan.a)
                            spanBundle.putInt(u.h_2.e, colorSpan.b)
                            spanBundle.putInt(u.h_2.f, colorSpan.c)
                            ps.add(u.d_2.a(text, colorSpan, 2, spanBundle))
                        }
                        for (boldSpan in text.getSpans(0, text.length, HorizontalTextInVerticalContextSpan::class.java)) {
                            ps.add(u.d_2.a(text, boldSpan, 3, null))
                        }
                        for (annotationSpan in text.getSpans(0, text.length, VoiceSpan::class.java)) {
                            val spanBundle = Bundle()
                            spanBundle.putString(u.i_2.b, annotationSpan.a)
                            ps.add(u.d_2.a(text, annotationSpan, 4, spanBundle))
                        }
                        // The key is left out when there are no spans, and the reader then keeps
                        // the text plain.
                        if (!ps.isEmpty()) b.putParcelableArrayList(u.b_2.s, ps)
                    }
                }
                b.putSerializable(u.b_2.t, cue.b)
                b.putSerializable(u.b_2.u, cue.c)
                b.putFloat(u.b_2.x, cue.e)
                b.putInt(u.b_2.y, cue.f)
                b.putInt(u.b_2.z, cue.g)
                b.putFloat(u.b_2.A, cue.h)
                b.putInt(u.b_2.B, cue.i)
                b.putInt(u.b_2.C, cue.n)
                b.putFloat(u.b_2.D, cue.o)
                b.putFloat(u.b_2.E, cue.j)
                b.putFloat(u.b_2.F, cue.k)
                b.putBoolean(u.b_2.H, cue.l)
                b.putInt(u.b_2.G, cue.m)
                b.putInt(u.b_2.I, cue.p)
                b.putFloat(u.b_2.J, cue.q)
                val bitmap = cue.bitmap
                if (bitmap != null) {
                    val output = ByteArrayOutputStream()
                    // PNG is lossless, so the quality argument is ignored.
                    val compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 0, output)
                    Assertions.checkState(compressed)
                    b.putByteArray(u.b_2.w, output.toByteArray())
                }
                return b
            }

            else -> {
                val s = (o as CuesWithTiming).startTimeUs
                // Only this one value becomes 0; every other value passes through unchanged.
                return if (s == -9223372036854775807L) 0L else s
            }
        }
    }

    @get:Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    val extractorConstructor: Constructor<out Extractor>?
        get() = when (kind) {
            10 -> {
                // A ClassNotFoundException propagates if the library is absent. When the library
                // reports it is not available, null is returned.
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
     * This always returns D.j_2.d, whatever the group and format.
     */
    override fun getAudioOffloadSupport(format: Format, group: AudioAttributes): AudioOffloadSupport = AudioOffloadSupport.DEFAULT_UNSUPPORTED

    companion object {
        // Maximum number of redirects to follow
        private const val MAX_REDIRECTS = 5

        // Maximum byte size for fetched responses (5MB)
        private const val MAX_FETCH_BYTES = 5 * 1024 * 1024

        // HTTP status codes that indicate a redirect
        private val REDIRECT_CODES = setOf(301, 302, 303, 307, 308)

        @JvmStatic
        fun fetchUrl(method: String?, url: String, headers: MutableMap<String?, String?>, body: String?): HttpResponse {
            // Determine if we need HTTPS or can allow HTTP (only for GET without auth)
            val needsSecure = headers.keys.any {
                // A null header name throws here.
                it!!.startsWith("Api-Key") || it.startsWith("Authorization")
            } || body != null
            // This throws for a malformed or relative URL.
            var currentUrl = URI(url).toURL()
            var redirects = 0

            // Loop to follow redirects manually (HttpURLConnection's auto-redirect is disabled)
            while (true) {
                val scheme = currentUrl.protocol
                // For example, a plain http GET without these headers or a body is allowed. An
                // http POST, or any other scheme, is rejected, and so is every redirect target.
                if (scheme != "https" && (needsSecure || scheme != "http" || method != "GET")) {
                    throw IllegalArgumentException("HTTPS is required")
                }
                require(currentUrl.userInfo == null) { "URL user information is not supported" }

                val connection = currentUrl.openConnection() as HttpURLConnection

                val responseBody: String?
                val code: Int
                try {
                    connection.requestMethod = method
                    connection.connectTimeout = 10000
                    connection.readTimeout = 20000
                    // Redirects are followed by this loop instead
                    connection.instanceFollowRedirects = false
                    for (entry in headers.entries) {
                        connection.setRequestProperty(entry.key, entry.value)
                    }
                    if (body != null) {
                        connection.doOutput = true
                        connection.outputStream.use { os ->
                            os.write(body.toByteArray(StandardCharsets.UTF_8))
                        }
                    }

                    // A 3xx that is not followed falls through and is returned as is; its body
                    // comes from errorStream.
                    code = connection.responseCode
                    // Follow redirects manually, validating destination with same security rules
                    if (code in REDIRECT_CODES && method == "GET" && !needsSecure) {
                        // Five hops are allowed; a sixth redirect response throws
                        // IllegalStateException.
                        check(redirects < MAX_REDIRECTS) { "Too many redirects" }
                        val location = connection.getHeaderField("Location")?.trim()
                        check(!location.isNullOrEmpty()) { "Redirect has no destination" }
                        // A relative Location is resolved against the current URL.
                        currentUrl = URL(currentUrl, location)
                        // Reject redirects from HTTPS to any other scheme
                        require(currentUrl.protocol == "https" || scheme != "https") { "HTTPS redirect downgrade is not allowed" }
                        redirects++
                        continue
                    }

                    // errorStream may be null, and then the body becomes an empty string.
                    val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                    responseBody = stream?.use { readLimited(it, MAX_FETCH_BYTES).toString(StandardCharsets.UTF_8) }
                } finally {
                    // This also runs on continue, so each hop's connection is closed before the
                    // next one opens.
                    connection.disconnect()
                }
                return HttpResponse(code, responseBody ?: "")
            }
        }
    }
}
