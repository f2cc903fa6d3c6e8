/*
 * Stand-in for Media3's FFmpeg decoder extension (androidx.media3:media3-decoder-ffmpeg), which no
 * registry serves: it is built with FFmpeg's native libraries. This one has no native library, so
 * it reports FFmpeg unavailable, as the real class does on a device without them.
 */
package androidx.media3.decoder.ffmpeg;

public final class FfmpegLibrary {
    private FfmpegLibrary() {
    }

    /** True when the native FFmpeg library could be loaded: never here. */
    public static boolean isAvailable() {
        return false;
    }

    /** The FFmpeg version, or null when the library is unavailable. */
    public static String getVersion() {
        return isAvailable() ? "" : null;
    }

    /** Whether FFmpeg can decode the given sample MIME type: not without the library. */
    public static boolean supportsFormat(String mimeType) {
        return isAvailable();
    }
}
