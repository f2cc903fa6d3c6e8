/*
 * Records media load failures for one playback session into a shared ResponseErrorCache, keyed by
 * load task id. Each callback locks the cache and acts only if its session id still matches the
 * cache's current one. A completed load drops any failure stored for its task. An error replaces
 * that entry with a LoadFailure holding the error, a data-type label, a readable message and two
 * flags taken from the response Content-Type. Cancelled loads leave the cache untouched.
 */
package app.lordalix.ui;

import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MediaLoadListener implements MediaSourceEventListener {
    public final ResponseErrorCache cache;
    public final String sessionId;

    public MediaLoadListener(ResponseErrorCache cache, String sessionId) {
        this.cache = cache;
        this.sessionId = sessionId;
    }

    @Override
    public final void onLoadCanceled(int index, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadInfo, MediaLoadData mediaData) {
    }

    @Override
    public final void onLoadCompleted(int index, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadInfo, MediaLoadData mediaData) {
        ResponseErrorCache cache = this.cache;
        String sessionId = this.sessionId;
        long loadId = loadInfo.loadTaskId;
        Object lock = cache.lock;
        synchronized (lock) {
            // A listener left over from an earlier session fails this check, because newSession
            // replaces the id under the same lock.
            if (sessionId.equals(cache.sessionId)) {
                cache.cache.remove(Long.valueOf(loadId));
            }
        }
    }

    @Override
    public final void onLoadError(int index, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadInfo, MediaLoadData mediaData, IOException error, boolean wasCanceled) {
        Intrinsics.checkNotNullParameter(error, "error");
        ResponseErrorCache cache = this.cache;
        Object lock = cache.lock;
        String sessionId = this.sessionId;
        synchronized (lock) {
            if (sessionId.equals(cache.sessionId)) {
                // The entry is removed first so that the put below moves this id to the newest end
                // of the insertion-ordered map. That keeps trimming oldest-first.
                cache.cache.remove(Long.valueOf(loadInfo.loadTaskId));
                Map map = cache.cache;
                Long value = loadInfo.loadTaskId;
                int dataType = mediaData.dataType;
                // Maps the Media3 data types 1 to 4 to labels, and every other value to Unknown.
                // For example, 4 gives Manifest and 0 gives Unknown.
                String str = dataType != 1 ? dataType != 2 ? dataType != 3 ? dataType != 4 ? "Unknown" : "Manifest" : "DRM" : "Initialization"
                        : "Media";
                String str2 = ResponseErrorCache.describeResponse(cache, loadInfo);
                String str3 = MediaHelpers.describeError(error);
                String cause = "";
                // When the error has no description the suffix stays empty. Otherwise the message
                // gains a line starting with Cause:.
                if (str3 != null && (cause = "\nCause: ".concat(str3)) == null) {
                    cause = "";
                }
                String message = str2 + cause;
                boolean z = false;
                // Content-Type is examined only when no bytes arrived, so a failure after partial
                // data sets neither flag.
                if (loadInfo.bytesLoaded == 0L) {
                    Set entrySet = loadInfo.responseHeaders.entrySet();
                    if (entrySet == null || !entrySet.isEmpty()) {
                        loop1: for (Map.Entry entry : (Set<Map.Entry>) entrySet) {
                            Object component1 = entry.getKey();
                            Intrinsics.checkNotNullExpressionValue(component1, "component1(...)");
                            String key = (String) component1;
                            Object component2 = entry.getValue();
                            Intrinsics.checkNotNullExpressionValue(component2, "component2(...)");
                            List list = (List) component2;
                            if (key.equalsIgnoreCase("Content-Type") && !list.isEmpty()) {
                                Iterator it = list.iterator();
                                while (it.hasNext()) {
                                    String next = (String) it.next();
                                    Intrinsics.checkNotNull(next);
                                    // Each header value is stripped of everything after the first
                                    // semicolon and of surrounding whitespace. For example,
                                    // video/mp2t; charset=x becomes video/mp2t.
                                    String obj = StringsKt.trim(StringsKt.substringBefore(next, ';', next)).toString();
                                    if (StringsKt.equals(obj, "video/mp2t", true)) {
                                        // Set when any Content-Type value equals video/mp2t
                                        // ignoring case. The labeled break stops both loops at the
                                        // first match.
                                        z = true;
                                        break loop1;
                                    }
                                }
                            }
                        }
                    }
                }
                boolean z2 = false;
                if (loadInfo.bytesLoaded == 0L) {
                    Set entrySet2 = loadInfo.responseHeaders.entrySet();
                    if (entrySet2 == null || !entrySet2.isEmpty()) {
                        loop2: for (Map.Entry entry2 : (Set<Map.Entry>) entrySet2) {
                            Object component12 = entry2.getKey();
                            Intrinsics.checkNotNullExpressionValue(component12, "component1(...)");
                            String key2 = (String) component12;
                            Object component22 = entry2.getValue();
                            Intrinsics.checkNotNullExpressionValue(component22, "component2(...)");
                            List list2 = (List) component22;
                            if (key2.equalsIgnoreCase("Content-Type") && !list2.isEmpty()) {
                                Iterator it2 = list2.iterator();
                                while (it2.hasNext()) {
                                    String str4 = (String) it2.next();
                                    Set set = ResponseErrorCache.NON_MEDIA_TYPES;
                                    Intrinsics.checkNotNull(str4);
                                    String obj2 = StringsKt.trim(StringsKt.substringBefore(str4, ';', str4)).toString();
                                    Locale ROOT = Locale.ROOT;
                                    Intrinsics.checkNotNullExpressionValue(ROOT, "ROOT");
                                    String lowerCase = obj2.toLowerCase(ROOT);
                                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                                    // Set when the type, lowercased in the root locale, is
                                    // text/html, text/plain or application/json, which marks a
                                    // body that is not media.
                                    if (set.contains(lowerCase)) {
                                        z2 = true;
                                        break loop2;
                                    }
                                }
                            }
                        }
                    }
                }
                // The arguments are, in order: the error, the data-type label, the message, the
                // mp2t flag and the non-media flag.
                map.put(value, new LoadFailure(error, str, message, z, z2));
                // Caps the map at 32 failures by evicting the oldest insertions first. For
                // example, a 33rd entry removes the earliest one recorded.
                while (cache.cache.size() > 32) {
                    LinkedHashMap map2 = cache.cache;
                    Set keySet = map2.keySet();
                    Intrinsics.checkNotNullExpressionValue(keySet, "<get-keys>(...)");
                    map2.remove(CollectionsKt.first(keySet));
                }
            }
        }
    }
}
