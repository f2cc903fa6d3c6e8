package app.lordalix.ui;

import android.net.Uri;

import androidx.media3.common.MimeTypes;

import java.util.Locale;

/**
 * What the app can do with a media URL: read it by byte ranges and download it for offline use
 * (progressive http/https files), and which MIME type its file extension names.
 */
public final class UrlSupport {
    private UrlSupport() {
    }

    /**
     * True for an http or https URL of a single media file: not an adaptive manifest (.m3u8,
     * .m3u, .mpd, .ism) and not another scheme (rtmp, rtsp, udp...). Such a file can be read by
     * Range requests (subtitle hash) and downloaded.
     */
    public static boolean isSupported(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.ROOT);
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return false;
        }
        String path = pathOf(uri);
        return !(path.endsWith(".m3u8") || path.endsWith(".m3u") || path.endsWith(".mpd")
                || path.endsWith(".ism") || path.contains(".ism/"));
    }

    /** The MIME type named by the URL's file extension, or null when it names none known. */
    public static String guessMimeType(String url) {
        if (url == null) {
            return null;
        }
        String path = pathOf(Uri.parse(url.trim()));
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        switch (path.substring(dot + 1)) {
            case "mp4":
            case "m4v":
            case "mov":
                return MimeTypes.VIDEO_MP4;
            case "mkv":
                return MimeTypes.VIDEO_MATROSKA;
            case "webm":
                return MimeTypes.VIDEO_WEBM;
            case "ts":
            case "m2ts":
                return MimeTypes.VIDEO_MP2T;
            case "avi":
                return MimeTypes.VIDEO_AVI;
            case "flv":
                return MimeTypes.VIDEO_FLV;
            case "m4a":
                return MimeTypes.AUDIO_MP4;
            case "aac":
                return MimeTypes.AUDIO_AAC;
            case "mka":
                return MimeTypes.AUDIO_MATROSKA;
            case "mp3":
                return MimeTypes.AUDIO_MPEG;
            case "m3u8":
            case "m3u":
                return MimeTypes.APPLICATION_M3U8;
            case "mpd":
                return MimeTypes.APPLICATION_MPD;
            default:
                return null;
        }
    }

    private static String pathOf(Uri uri) {
        String path = uri.getPath();
        return path == null ? "" : path.toLowerCase(Locale.ROOT);
    }
}
