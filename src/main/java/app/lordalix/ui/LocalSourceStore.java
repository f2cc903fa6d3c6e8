/*
 * Loads and saves a list of playlist entries stored as a JSON array string under one secure key in
 * the repository. Loading parses the stored text, drops entries that fail to parse, removes
 * duplicates by the key from keyProvider keeping the first, and caps the result at 20. Saving
 * applies the same dedupe and cap before serializing each entry with toJson, so both directions
 * agree on which entries survive.
 */
package app.lordalix.ui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;
public final class LocalSourceStore {
    public final Function1 keyProvider;
    public final ChannelRepository vault;

    public LocalSourceStore(ChannelRepository vault, Function1 keyProvider) {
        Intrinsics.checkNotNullParameter(vault, "vault");
        this.vault = vault;
        this.keyProvider = keyProvider;
    }

    /**
     * Returns null only when the lookup gives a PlaceholderLookupResult; any other result that is
     * not a NamedItem yields an empty list instead.
     */
    public final List loadLocalSources() {
        JSONArray jSONArray;
        Object failure;
        LookupResult secureValue = this.vault.getSecureValue("localSources");
        JSONArray jSONArray3 = null;
        if (secureValue instanceof PlaceholderLookupResult) {
            return null;
        }
        if (!(secureValue instanceof NamedItem)) {
            secureValue = null;
        }
        if (secureValue != null) {
            String name = ((NamedItem) secureValue).name;
            try {
                failure = new JSONArray(name);
            } catch (Throwable th) {
                failure = new Result.Failure(th);
            }
            // Unparseable data is kept once under a separate key and replaced by an empty list.
            if (!((failure instanceof Result.Failure ? ((Result.Failure) failure).exception : null) == null)) {
                if (this.vault.getSecureValue("localSources.damaged") instanceof DefaultLookupResult) {
                    this.vault.putSecureString("localSources.damaged", name);
                }
                failure = new JSONArray();
            }
            // At this point failure holds either the parsed array or the empty replacement, so the
            // cast cannot fail.
            jSONArray3 = (JSONArray) failure;
        }
        if (jSONArray3 != null) {
            jSONArray = jSONArray3;
        } else {
            jSONArray = new JSONArray();
        }
        IntProgression indices = RangesKt.until(0, jSONArray.length());
        ArrayList arrayList = new ArrayList();
        Iterator iterator = indices.iterator();
        while (((IntIterator) iterator).hasNext()) {
            int nextInt = ((IntIterator) iterator).nextInt();
            Object failure2;
            try {
                // An element that is not an object, or one parsePlaylist rejects, throws here and
                // is skipped, so one bad entry does not drop the rest.
                JSONObject jsonObject = jSONArray.getJSONObject(nextInt);
                Intrinsics.checkNotNullExpressionValue(jsonObject, "getJSONObject(...)");
                failure2 = PlaylistUtilsKt.parsePlaylist(jsonObject);
            } catch (Throwable th2) {
                failure2 = new Result.Failure(th2);
            }
            if (failure2 instanceof Result.Failure) {
                failure2 = null;
            }
            CacheKey playlist = (CacheKey) failure2;
            if (playlist != null) {
                arrayList.add(playlist);
            }
        }
        HashSet hashSet = new HashSet();
        ArrayList arrayList2 = new ArrayList();
        // Dedupe happens before the cap: 25 parsed entries with 3 repeated keys leave 22, of which
        // the first 20 are returned.
        for (Object obj2 : arrayList) {
            Object a = this.keyProvider.invoke(obj2);
            if (hashSet.add(a)) {
                arrayList2.add(obj2);
            }
        }
        return CollectionsKt.take(arrayList2, 20);
    }

    /**
     * Returns the repository's write result; an empty input stores the text "[]".
     */
    public final boolean saveLocalSources(List playlists) {
        JSONArray jSONArray = new JSONArray();
        HashSet hashSet = new HashSet();
        ArrayList arrayList = new ArrayList();
        for (Object obj : playlists) {
            Object a = this.keyProvider.invoke(obj);
            if (hashSet.add(a)) {
                arrayList.add(obj);
            }
        }
        // Only the first 20 unique entries are written, so anything past that is gone from storage
        // and will not come back on the next load.
        Iterator it = CollectionsKt.take(arrayList, 20).iterator();
        while (it.hasNext()) {
            jSONArray.put(((CacheKey) it.next()).toJson());
        }
        String jSONArray2 = jSONArray.toString();
        Intrinsics.checkNotNullExpressionValue(jSONArray2, "toString(...)");
        return this.vault.putSecureString("localSources", jSONArray2);
    }
}
