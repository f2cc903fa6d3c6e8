package app.lordalix.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

import app.audio.SubtitleApi;

/**
 * Translates one batch of cues, picked by index from the shared item list, and returns the
 * translated lines in cue order, or null if every attempt failed.
 */
public final class SubtitleSearchTask implements Callable {
    public final j1.a_2 isCancelled;
    public final List ids;
    public final j1.p_2 reporter;
    public final AtomicInteger doneCount;
    public final ArrayList items;
    public final AtomicInteger successCount;
    public final SubtitleApi api;
    public final String query;
    public final String language;
    public final String sessionToken;
    public final k1.l_2 store;

    public SubtitleSearchTask(j1.a_2 callback, List list, j1.p_2 progressReporter, AtomicInteger atomicInteger, ArrayList arrayList, AtomicInteger atomicInteger2, SubtitleApi subtitleApi, String str, String str2, String str3, k1.l_2 ref) {
        this.isCancelled = callback;
        this.ids = list;
        this.reporter = progressReporter;
        this.doneCount = atomicInteger;
        this.items = arrayList;
        this.successCount = atomicInteger2;
        this.api = subtitleApi;
        this.query = str;
        this.language = str2;
        this.sessionToken = str3;
        this.store = ref;
    }

    @Override
    public final Object call() throws InterruptedException {
        j1.a_2 callback = this.isCancelled;
        List list = this.ids;
        j1.p_2 progressReporter = this.reporter;
        AtomicInteger atomicInteger = this.doneCount;
        ArrayList arrayList = this.items;
        AtomicInteger atomicInteger2 = this.successCount;
        SubtitleApi subtitleApi = this.api;
        String str = this.query;
        String str2 = this.language;
        String str3 = this.sessionToken;
        k1.l_2 ref = this.store;
        List list2 = null;
        // Cancelling before the start returns without touching the progress or success counters.
        if (((Boolean) callback.b())) {
            return null;
        }
        int capacity = Y0.o_2.k0(list, 10);
        ArrayList arrayList2 = new ArrayList(capacity);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            // Each id is an index into items and must be in range, or the get throws.
            arrayList2.add(((SubtitleCue) arrayList.get(((Number) it.next()).intValue())).text);
        }
        // Up to three attempts; client errors stop early, other failures back off.
        for (int i = 0; i < 3 && !((Boolean) callback.b()); i++) {
            SubtitleTranslator subtitleTranslator = SubtitleTranslator.instance;
            Object obj;
            try {
                // A thrown request is treated as no response: it skips both the parse and the
                // error handling, so the next attempt starts without any pause.
                obj = subtitleApi.execute(SubtitleTranslator.buildRequestBody(str, arrayList2, str2, str3));
            } catch (Throwable th2) {
                obj = new X0.b_2(th2);
            }
            if (obj instanceof X0.b_2) {
                obj = null;
            }
            HttpResponse httpResponse = (HttpResponse) obj;
            if (httpResponse != null) {
                int i2 = httpResponse.status;
                // A 2xx reply that cannot be parsed goes straight to the next attempt, with no
                // pause and no error recorded.
                if (200 <= i2 && i2 < 300) {
                    String str4 = httpResponse.body;
                    int size = arrayList2.size();
                    // The translated lines come as a JSON array inside the reply's text blocks.
                    Object parsed;
                    try {
                        JSONArray jSONArray = new JSONObject(str4).getJSONArray("content");
                        int length = jSONArray.length();
                        n1.a_2 indices = Y0.m_2.Z(0, length);
                        ArrayList arrayList3 = new ArrayList();
                        Iterator it2 = indices.iterator();
                        while (((n1.b_2) it2).k) {
                            JSONObject optJSONObject = jSONArray.optJSONObject(((n1.b_2) it2).a());
                            if (optJSONObject != null) {
                                arrayList3.add(optJSONObject);
                            }
                        }
                        ArrayList arrayList4 = new ArrayList();
                        Iterator it3 = arrayList3.iterator();
                        while (it3.hasNext()) {
                            Object next = it3.next();
                            if (Intrinsics.areEqual(((JSONObject) next).optString("type"), "text")) {
                                arrayList4.add(next);
                            }
                        }
                        String str5 = Y0.l_2.y0(arrayList4, "", new ValueMapper(21), 30);
                        int start = q1.k_2.s0(str5, '[', 6);
                        int end = q1.k_2.u0(str5, ']');
                        // Only the span between the two found brackets, brackets included, is
                        // parsed as the array; text around it is ignored.
                        if (start < 0 || end <= start) {
                            parsed = null;
                        } else {
                            str5 = str5.substring(start, end + 1);
                            Intrinsics.checkNotNullExpressionValue(str5, "substring(...)");
                            JSONArray jSONArray2 = new JSONArray(str5);
                            // A count mismatch counts as a failure, so that lines never get
                            // shifted against their cues.
                            if (jSONArray2.length() != size) {
                                parsed = null;
                            } else {
                                n1.a_2 indices2 = Y0.m_2.Z(0, jSONArray2.length());
                                ArrayList arrayList5 = new ArrayList(Y0.o_2.k0(indices2, 10));
                                Iterator it4 = indices2.iterator();
                                while (((n1.b_2) it4).k) {
                                    arrayList5.add(jSONArray2.optString(((n1.b_2) it4).a()));
                                }
                                parsed = arrayList5;
                            }
                        }
                    } catch (Throwable th) {
                        parsed = new X0.b_2(th);
                    }
                    if (parsed instanceof X0.b_2) {
                        parsed = null;
                    }
                    list2 = (List) parsed;
                    if (list2 != null) {
                        break;
                    }
                    continue;
                }
            }
            if (httpResponse != null) {
                // Only the first error message is kept; the lock is the shared translator
                // instance, so tasks running at the same time cannot overwrite each other's error.
                synchronized (SubtitleTranslator.instance) {
                    if (ref.j == null) {
                        ref.j = SubtitleTranslator.errorMessage(httpResponse);
                    }
                }
                // These client errors end the retries. Other statuses wait 1.5 s, then 3 s, then
                // 4.5 s, including after the last attempt.
                if (Y0.j_2.Y(new Integer[]{400, 401, 403, 404}).contains(httpResponse.status)) {
                    break;
                }
                Thread.sleep((i + 1) * 1500L);
            }
        }
        // The batch counts as done whether it succeeded or not; only a success adds to
        // successCount.
        progressReporter.e(atomicInteger.addAndGet(list.size()), arrayList.size());
        if (list2 != null) {
            atomicInteger2.addAndGet(list.size());
        }
        return list2;
    }
}
