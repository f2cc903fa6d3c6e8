/*
 * Keeps recent load failures for the current playback session and answers whether a playback error
 * came from a response that was not media. newSession starts a fresh id and clears the map. The
 * load listener fills the map, and isContentRejected searches it while holding lock.
 */
package app.lordalix.ui;

import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.source.LoadEventInfo;

import app.audio.ResultFormatter;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ResponseErrorCache {
    public static final Set NON_MEDIA_TYPES = SetsKt.setOf(new String[]{"text/html", "text/plain", "application/json"});
    public String sessionId;
    public final Object lock = new Object();
    /**
     * Insertion-ordered map from load task id to failure, so the oldest entry comes first when the
     * listener trims it.
     */
    public final LinkedHashMap cache = new LinkedHashMap<>();

    /**
     * Builds a three-line summary of a response: its content type, the bytes received and the
     * requested position.
     */
    public static final String describeResponse(ResponseErrorCache cache, LoadEventInfo response) {
        cache.getClass();
        Iterator it = response.responseHeaders.entrySet().iterator();
        String contentType = null;
        Object found;
        do {
            if (!it.hasNext()) {
                found = null;
                break;
            }
            found = it.next();
        } while (!StringsKt.equals((String) ((Map.Entry) found).getKey(), "Content-Type", true));
        Map.Entry entry = (Map.Entry) found;
        if (entry != null) {
            List list = (List) entry.getValue();
            if (list != null) {
                String first = (String) CollectionsKt.firstOrNull(list);
                if (first != null) {
                    String obj2 = StringsKt.trim((CharSequence) StringsKt.substringBefore(first, ';', first)).toString();
                    if (obj2 != null) {
                        Locale locale = Locale.ROOT;
                        contentType = ResultFormatter.lowerCase(locale, "ROOT", obj2, locale, "toLowerCase(...)");
                    }
                }
            }
        }
        Set d0 = SetsKt.setOf(new String[]{"video/mp2t", "video/mpeg", "application/vnd.apple.mpegurl",
                "application/x-mpegurl", "audio/mpegurl", "audio/x-mpegurl", "video/mp4", "audio/aac",
                "application/octet-stream", "text/html", "application/json", "text/plain"});
        // A missing type is reported as Unavailable and a type outside the list as Other. For
        // example, text/html; charset=utf-8 shows as text/html, while image/png shows as Other.
        if (contentType == null) {
            contentType = "Unavailable";
        } else if (!d0.contains(contentType)) {
            contentType = "Other";
        }
        long j = response.bytesLoaded;
        if (j < 0) {
            j = 0;
        }
        long j2 = response.dataSpec.position;
        // A negative byte count or position prints as 0.
        return "Response content type: " + contentType + "\nReceived bytes: " + j + "\nRequest position: " + (j2 >= 0 ? j2 : 0L);
    }

    public final String newSession() {
        String uuid;
        synchronized (this.lock) {
            uuid = UUID.randomUUID().toString();
            // Replacing the id under the lock makes listeners from earlier sessions ignore their
            // later events.
            this.sessionId = uuid;
            this.cache.clear();
        }
        Intrinsics.checkNotNullExpressionValue(uuid, "synchronized(...)");
        return uuid;
    }

    // Walks the cause chain and returns the recorded failure for the first matching throwable
    public final LoadFailure findErrorFor(PlaybackException error) {
        Throwable th = error;
        Set newSetFromMap = Collections.newSetFromMap(new IdentityHashMap<>());
        // Follows at most 32 causes and stops at a throwable already seen, so a cyclic cause chain
        // cannot loop forever.
        for (int i = 0; i < 32 && th != null && newSetFromMap.add(th); i++) {
            Iterable values = this.cache.values();
            Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
            LoadFailure match = null;
            for (Object value : values) {
                // Matches by identity, and when several entries hold the same throwable the last
                // one in insertion order wins.
                if (((LoadFailure) value).error == th) {
                    match = (LoadFailure) value;
                }
            }
            if (match != null) {
                return match;
            }
            th = th.getCause();
        }
        return null;
    }

    public final boolean isContentRejected(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        synchronized (this.lock) {
            LoadFailure failure = findErrorFor(error);
            // Returns true only when a recorded failure carries the non-media flag. No matching
            // record gives false.
            if (failure == null || !failure.nonMedia) {
                return false;
            }
            return true;
        }
    }
}
