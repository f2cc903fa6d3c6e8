/*
 * Translates one batch of subtitle cues, given as indices into a shared cue list, by sending their
 * texts through the API and parsing the reply into a list of strings of the same size. Many such
 * tasks can share the done and success counters, the cue list and the error holder, so the
 * counters are atomic and the error write is synchronized. The task checks the cancel callback
 * before starting and before each of up to three attempts. It reports progress once at the end and
 * returns the translated lines or null.
 */
package app.lordalix.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Result;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import app.audio.SubtitleApi;

public final class SubtitleSearchTask implements Callable {
    public final Function0 isCancelled;
    public final List ids;
    public final Function2 reporter;
    public final AtomicInteger doneCount;
    public final ArrayList items;
    public final AtomicInteger successCount;
    public final SubtitleApi api;
    public final String query;
    public final String language;
    public final String sessionToken;
    public final Ref.ObjectRef store;

    public SubtitleSearchTask(Function0 callback, List list, Function2 progressReporter, AtomicInteger atomicInteger, ArrayList arrayList, AtomicInteger atomicInteger2, SubtitleApi subtitleApi, String str, String str2, String str3, Ref.ObjectRef ref) {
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
        Function0 callback = this.isCancelled;
        List list = this.ids;
        Function2 progressReporter = this.reporter;
        AtomicInteger atomicInteger = this.doneCount;
        ArrayList arrayList = this.items;
        AtomicInteger atomicInteger2 = this.successCount;
        SubtitleApi subtitleApi = this.api;
        String str = this.query;
        String str2 = this.language;
        String str3 = this.sessionToken;
        Ref.ObjectRef ref = this.store;
        List list2 = null;
        // Cancellation before any work returns null without touching the counters or reporting
        // progress.
        if (((Boolean) callback.invoke())) {
            return null;
        }
        int capacity = CollectionsKt.collectionSizeOrDefault(list, 10);
        ArrayList arrayList2 = new ArrayList(capacity);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            // Each id selects a cue in the shared list; the texts keep the ids' order, which the
            // reply must match one for one.
            arrayList2.add(((SubtitleCue) arrayList.get(((Number) it.next()).intValue())).text);
        }
        // Up to three attempts; client errors stop early, other failures back off.
        for (int i = 0; i < 3 && !((Boolean) callback.invoke()); i++) {
            SubtitleTranslator subtitleTranslator = SubtitleTranslator.instance;
            Object obj;
            try {
                obj = subtitleApi.execute(SubtitleTranslator.buildRequestBody(str, arrayList2, str2, str3));
            } catch (Throwable th2) {
                obj = new Result.Failure(th2);
            }
            // A request that throws leaves no response, so the loop retries at once without
            // recording an error or sleeping.
            if (obj instanceof Result.Failure) {
                obj = null;
            }
            HttpResponse httpResponse = (HttpResponse) obj;
            if (httpResponse != null) {
                int i2 = httpResponse.status;
                if (200 <= i2 && i2 < 300) {
                    String str4 = httpResponse.body;
                    int size = arrayList2.size();
                    // The translated lines come as a JSON array inside the reply's text blocks.
                    Object parsed;
                    try {
                        // The reply is read as an object whose content array holds blocks; only
                        // objects typed text are kept, and their mapped values are joined with no
                        // separator.
                        JSONArray jSONArray = new JSONObject(str4).getJSONArray("content");
                        int length = jSONArray.length();
                        IntProgression indices = RangesKt.until(0, length);
                        ArrayList arrayList3 = new ArrayList();
                        Iterator it2 = indices.iterator();
                        while (((IntIterator) it2).hasNext()) {
                            JSONObject optJSONObject = jSONArray.optJSONObject(((IntIterator) it2).nextInt());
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
                        String str5 = CollectionsKt.joinToString(arrayList4, "", "", "", -1, "...", new ValueMapper(21));
                        // The array is cut from the first '[' to the last ']', so text around it
                        // is ignored; for example 'Here: ["a","b"] done' yields ["a","b"].
                        int start = StringsKt.indexOf(str5, '[', 0, false);
                        int end = StringsKt.lastIndexOf(str5, ']', StringsKt.getLastIndex(str5), false);
                        if (start < 0 || end <= start) {
                            parsed = null;
                        } else {
                            str5 = str5.substring(start, end + 1);
                            Intrinsics.checkNotNullExpressionValue(str5, "substring(...)");
                            JSONArray jSONArray2 = new JSONArray(str5);
                            // A count mismatch rejects the reply: sending 3 lines and getting 2
                            // back yields null and another attempt.
                            if (jSONArray2.length() != size) {
                                parsed = null;
                            } else {
                                IntProgression indices2 = RangesKt.until(0, jSONArray2.length());
                                ArrayList arrayList5 = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices2, 10));
                                Iterator it4 = indices2.iterator();
                                while (((IntIterator) it4).hasNext()) {
                                    arrayList5.add(jSONArray2.optString(((IntIterator) it4).nextInt()));
                                }
                                parsed = arrayList5;
                            }
                        }
                    } catch (Throwable th) {
                        parsed = new Result.Failure(th);
                    }
                    if (parsed instanceof Result.Failure) {
                        parsed = null;
                    }
                    list2 = (List) parsed;
                    if (list2 != null) {
                        break;
                    }
                    // A 2xx reply that cannot be parsed retries without recording an error or
                    // waiting.
                    continue;
                }
            }
            // This body runs only for non-2xx responses, since the success branch always breaks or
            // continues.
            if (httpResponse != null) {
                // Only the first error message across all tasks sharing the holder is kept; the
                // lock stops two tasks from both seeing it empty.
                synchronized (SubtitleTranslator.instance) {
                    if (ref.element == null) {
                        ref.element = SubtitleTranslator.errorMessage(httpResponse);
                    }
                }
                // These client errors end the batch at once; other statuses wait 1.5 s, 3 s and
                // 4.5 s after attempts one to three.
                if (ArraysKt.asList(new Integer[]{400, 401, 403, 404}).contains(httpResponse.status)) {
                    break;
                }
                // An interrupt during this sleep throws out of call, skipping the progress report
                // below.
                Thread.sleep((i + 1) * 1500L);
            }
        }
        // Progress counts the batch as done even when it failed, measured against the whole cue
        // list; for example, the second finished batch of 10 from 50 cues reports 20 of 50.
        progressReporter.invoke(atomicInteger.addAndGet(list.size()), arrayList.size());
        if (list2 != null) {
            // The success counter grows only for batches that came back translated.
            atomicInteger2.addAndGet(list.size());
        }
        return list2;
    }
}
