package app.lordalix.ui;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Records failed loads in the shared cache, keyed by load id. It only acts for the session it was
 * created with.
 */
public final class MediaLoadListener implements Q.J_2 {
    public final ResponseErrorCache cache;
    public final String sessionId;

    public MediaLoadListener(ResponseErrorCache cache, String sessionId) {
        this.cache = cache;
        this.sessionId = sessionId;
    }

    /**
     * This callback records nothing.
     */
    @Override
    public final void j(int index, Q.D_2 mediaPeriodId, Q.u_2 loadInfo, Q.z_2 mediaData) {
    }

    /**
     * Drops any stored failure for this load id, so a later callback for the same load leaves no
     * stale entry.
     */
    @Override
    public final void s(int index, Q.D_2 mediaPeriodId, Q.u_2 loadInfo, Q.z_2 mediaData) {
        ResponseErrorCache cache = this.cache;
        String sessionId = this.sessionId;
        long loadId = loadInfo.a;
        Object lock = cache.lock;
        synchronized (lock) {
            // A listener from an older session must not touch the cache after newSession cleared
            // it.
            if (sessionId.equals(cache.sessionId)) {
                cache.cache.remove(Long.valueOf(loadId));
            }
        }
    }

    @Override
    public final void y(int index, Q.D_2 mediaPeriodId, Q.u_2 loadInfo, Q.z_2 mediaData, IOException error, boolean wasCanceled) {
        k1.f_2.e(error, "error");
        ResponseErrorCache cache = this.cache;
        Object lock = cache.lock;
        String sessionId = this.sessionId;
        synchronized (lock) {
            if (sessionId.equals(cache.sessionId)) {
                // Removing before putting moves the entry to the end of insertion order. The
                // newest failure is then the last to be trimmed.
                cache.cache.remove(Long.valueOf(loadInfo.a));
                Map map = cache.cache;
                Long value = loadInfo.a;
                int dataType = mediaData.a;
                // Data type 1 is Media, 2 Initialization, 3 DRM and 4 Manifest. Any other value is
                // Unknown.
                String str = dataType != 1 ? dataType != 2 ? dataType != 3 ? dataType != 4 ? "Unknown" : "Manifest" : "DRM" : "Initialization"
                        : "Media";
                String str2 = ResponseErrorCache.describeResponse(cache, loadInfo);
                String str3 = MediaHelpers.describeError(error);
                String cause = "";
                // The cause line is appended only when describeError returns a value, for example
                // "...\nCause: <text>".
                if (str3 != null && (cause = "\nCause: ".concat(str3)) == null) {
                    cause = "";
                }
                String message = str2 + cause;
                boolean z = false;
                // The headers are only inspected when no bytes were received. Otherwise both flags
                // stay false.
                if (loadInfo.e == 0L) {
                    Set entrySet = loadInfo.c.entrySet();
                    if (entrySet == null || !entrySet.isEmpty()) {
                        loop1: for (Map.Entry entry : (Set<Map.Entry>) entrySet) {
                            Object component1 = entry.getKey();
                            k1.f_2.d(component1, "component1(...)");
                            String key = (String) component1;
                            Object component2 = entry.getValue();
                            k1.f_2.d(component2, "component2(...)");
                            List list = (List) component2;
                            if (key.equalsIgnoreCase("Content-Type") && !list.isEmpty()) {
                                Iterator it = list.iterator();
                                while (it.hasNext()) {
                                    String next = (String) it.next();
                                    k1.f_2.b(next);
                                    String obj = q1.k_2.J0(q1.k_2.F0(next, ';', next)).toString();
                                    if (q1.s_2.h0(obj, "video/mp2t")) {
                                        z = true;
                                        break loop1;
                                    }
                                }
                            }
                        }
                    }
                }
                boolean z2 = false;
                if (loadInfo.e == 0L) {
                    Set entrySet2 = loadInfo.c.entrySet();
                    if (entrySet2 == null || !entrySet2.isEmpty()) {
                        loop2: for (Map.Entry entry2 : (Set<Map.Entry>) entrySet2) {
                            Object component12 = entry2.getKey();
                            k1.f_2.d(component12, "component1(...)");
                            String key2 = (String) component12;
                            Object component22 = entry2.getValue();
                            k1.f_2.d(component22, "component2(...)");
                            List list2 = (List) component22;
                            if (key2.equalsIgnoreCase("Content-Type") && !list2.isEmpty()) {
                                Iterator it2 = list2.iterator();
                                while (it2.hasNext()) {
                                    String str4 = (String) it2.next();
                                    Set set = ResponseErrorCache.NON_MEDIA_TYPES;
                                    k1.f_2.b(str4);
                                    // Only the part of each value before ';' is compared,
                                    // lowercased with Locale.ROOT so the device language cannot
                                    // change the result.
                                    String obj2 = q1.k_2.J0(q1.k_2.F0(str4, ';', str4)).toString();
                                    Locale ROOT = Locale.ROOT;
                                    k1.f_2.d(ROOT, "ROOT");
                                    String lowerCase = obj2.toLowerCase(ROOT);
                                    k1.f_2.d(lowerCase, "toLowerCase(...)");
                                    if (set.contains(lowerCase)) {
                                        z2 = true;
                                        break loop2;
                                    }
                                }
                            }
                        }
                    }
                }
                map.put(value, new LoadFailure(error, str, message, z, z2));
                // Keeps at most 32 failures. Entries are trimmed from the start of insertion
                // order.
                while (cache.cache.size() > 32) {
                    LinkedHashMap map2 = cache.cache;
                    Set keySet = map2.keySet();
                    k1.f_2.d(keySet, "<get-keys>(...)");
                    map2.remove(Y0.l_2.u0(keySet));
                }
            }
        }
    }
}
