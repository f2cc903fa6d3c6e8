/*
 * Loads one artwork bitmap on a worker thread. The bytes come from ArtworkCache when a copy is
 * there; otherwise they are downloaded, with a cap of 2,097,152 bytes, and then decoded at a
 * reduced size that fits maxPixels. Each run is bound to the generation it was built with. A
 * changed loader.generation or an interrupt ends the run silently, and this is checked at the
 * start, on each read chunk and before caching. A finished bitmap goes into loader.memoryCache
 * under cacheKey and is posted through loader.mainHandler; only after that are downloaded bytes
 * saved to ArtworkCache.
 */
package app.lordalix.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URI

class BitmapLoader(
    val generation: Long,
    val loader: ImageLoader,
    val maxPixels: Int,
    val url: String,
    val cacheKey: String,
    val consumer: (Any?) -> Any?
) : Runnable {
    override fun run() {
        var connection: HttpURLConnection? = null
        try {
            if (Thread.currentThread().isInterrupted || generation != loader.generation) return
            val context = loader.context
            val cached = context?.let { ArtworkCache.read(it, url) }
            // A missing context or a null read leads to the download, and a return inside this run
            // block ends run() itself.
            val bytes = cached ?: run {
                val created = URI(url).toURL().openConnection() as HttpURLConnection
                connection = created
                // Every exit below, the catch blocks included, removes it from loader.connections
                // again.
                loader.connections.add(created)
                created.connectTimeout = 5000
                created.readTimeout = 5000
                created.instanceFollowRedirects = false
                // Redirects are not followed, so a 3xx response ends here; an unknown length of -1
                // passes this check and is bounded while reading instead.
                if (created.responseCode != 200 || created.contentLengthLong > 2097152L) {
                    loader.connections.remove(created); created.disconnect()
                    return
                }
                val downloaded = created.inputStream.use { input ->
                    val output = ByteArrayOutputStream()
                    val buffer = ByteArray(8192)
                    while (true) {
                        if (Thread.currentThread().isInterrupted || generation != loader.generation) break
                        val read = input.read(buffer)
                        if (read < 0) return@use output.toByteArray()
                        // For example, 2,090,000 bytes held plus an 8,192-byte read would pass the
                        // cap, so reading stops and the null below drops the download.
                        if (output.size() + read > 2_097_152) break
                        output.write(buffer, 0, read)
                    }
                    null
                }
                if (downloaded == null) {
                    // Cancelled or over the size limit.
                    loader.connections.remove(created); created.disconnect()
                    return
                }
                loader.connections.remove(created)
                // Cleared so the catch blocks no longer touch this connection.
                connection = null
                downloaded
            }
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            if (bounds.outWidth !in 1..8_192 || bounds.outHeight !in 1..8_192) return
            var sample = 1
            // With 1920x1080 and maxPixels 500, sample goes 1, then 2 (960 still too wide), then 4
            // (480x270 fits).
            while (bounds.outWidth / sample > maxPixels || bounds.outHeight / sample > maxPixels) sample *= 2
            // JPEG carries no alpha, so RGB_565 halves memory per pixel without losing
            // transparency.
            val jpeg = bounds.outMimeType == "image/jpeg"
            val options = BitmapFactory.Options().apply {
                inSampleSize = sample
                if (jpeg) inPreferredConfig = Bitmap.Config.RGB_565
            }
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options) ?: return
            // The check and the put share the loader's lock, so a bitmap from a superseded
            // generation is not cached.
            synchronized(loader) {
                if (generation != loader.generation || Thread.currentThread().isInterrupted) return
                loader.memoryCache.put(cacheKey, bitmap)
            }
            loader.mainHandler.post(BackgroundTask2(generation, loader, consumer, bitmap))
            if (cached == null) {
                val cacheContext = loader.context
                if (cacheContext != null) {
                    try {
                        ArtworkCache.write(cacheContext, url, bytes)
                    } catch (e: Throwable) {
                        // A failed cache write is ignored.
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions end the task quietly after releasing the open connection; other
            // Throwables are released the same way and rethrown.
            connection?.let { loader.connections.remove(it); it.disconnect() }
        } catch (e: Throwable) {
            connection?.let { loader.connections.remove(it); it.disconnect() }
            throw e
        }
    }
}
