package app.lordalix.ui

import app.lordalix.MainActivity
import kotlin.jvm.internal.FunctionReferenceImpl
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

// Bound function references chosen by kind; the default kind checks that a
// server answers a HEAD request on its player API.
class ServerProbeAdapter<in T>(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    val kind: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, 0), Function1<T, Any?> {
    /*
     * The type parameters exist for Java: callers build it as a raw type, which Java then accepts
     * wherever a typed Function1 is expected (LibraryStore.applyOrder's key function).
     */
    override fun invoke(p1: T): Any? = evaluate(p1)

    /** Text lookup for the views that hold a localize kind (SearchPage, MyListView, ...). */
    fun translate(text: String): String = evaluate(text) as String

    /** LoadingView3's name for translate. */
    fun resolve(text: String): String = translate(text)

    /**
     * Kinds 0 to 10 call through to MainActivity; any other kind probes the server given as p1.
     */
    fun evaluate(p1: Any?): Any? {
        when (kind) {
            0 -> return (receiver as MainActivity).localize(p1 as String)
            1, 7, 10 -> return (receiver as MainActivity).openChannel(p1 as ChannelEntry)
            // LibraryLoadTask (2) and ChannelLoader (3) build these as references to channelKey.
            2, 3 -> return (receiver as MainActivity).channelKey(p1 as ChannelEntry)
            4 -> return (receiver as MainActivity).tabTag(p1 as String)
            5, 6, 8, 9 -> return (receiver as MainActivity).localize(p1 as String)
        }
        val base = p1 as String
        receiver as ServerUrlNormalizer
        val connection = URL("$base/player_api.php").openConnection() as HttpURLConnection
        connection.connectTimeout = 2_500
        connection.readTimeout = 2_500
        connection.requestMethod = "HEAD"
        // Redirects are not followed, so a 3xx from the base address itself counts as an answer.
        connection.instanceFollowRedirects = false
        // Any status from 100 to 599 passes, including 404 or 500; only an out-of-range code
        // throws, and the connection is closed either way.
        try { if (connection.responseCode !in 100..599) throw IOException("Invalid HTTP response") } finally { connection.disconnect() }
        return Unit
    }
}
