package app.lordalix.ui;

import android.content.Context;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;


import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class CategoryIndexCache implements SubtitleDao {
    public final JSONArray categoryIndex;
    public final CatalogRepository cache;
    public final ConcurrentHashMap<String, Integer> groupCounts;
    public final ConcurrentHashMap<String, Object> groupLocks;
    public final LinkedHashMap<String, List<String>> groupIds;
    public final String kind;
    public final Function0 indexProvider;
    public final Function3 indexUpdater;
    public final boolean forceRefresh;
    public final ConcurrentHashMap.KeySetView<String, Boolean> refreshedGroups;
    public final XtreamClient store;
    public final CacheKey source;
    /** Builds the stream URL of an item of this kind from its id and extension. */
    public final app.util.QueryOptions urlBuilder;

    public CategoryIndexCache(Context context, CacheKey source, String kind, CatalogRepository cache, boolean forceRefresh, int defaults) {
        try {
            XtreamClient client = new XtreamClient(source, null, null, 14);
            DeferredAction fetchIndex = new DeferredAction(client, kind, 17);
            ClientCallback updateIndex = new ClientCallback(client, kind, 7);
            // Bit 0x80 of the defaults mask means forceRefresh was not given.
            if ((defaults & 0x80) != 0) {
                forceRefresh = false;
            }
            this.source = source;
            this.kind = kind;
            this.cache = cache;
            this.store = client;
            this.urlBuilder = new app.util.QueryOptions(client, kind);
            this.indexProvider = fetchIndex;
            this.indexUpdater = updateIndex;
            this.forceRefresh = forceRefresh;
            this.groupCounts = new ConcurrentHashMap<>();
            this.refreshedGroups = ConcurrentHashMap.newKeySet();
            this.groupLocks = new ConcurrentHashMap<>();
            if (!ArraysKt.asList(new String[]{"movie", "series"}).contains(kind)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            String a0 = source.url;
            String b = source.username;
            String c = source.id;
            File file = new File(context.getNoBackupFilesDir(), "category-index/" + PlaylistUtilsKt.sha256Hex(CollectionsKt.joinToString(ArraysKt.asList(new String[]{a0, b, c, kind}), "\u0000", "", "", -1, "...", null)) + ".json");
            AtomicFile atomicFile = new AtomicFile(file);
            Object readResult;
            try {
                File f = atomicFile.getBaseFile();
                // A stored index is reused while it is small enough and at most a day old.
                if (!forceRefresh && f.isFile() && f.length() <= 2000000L) {
                    long age = System.currentTimeMillis() - f.lastModified();
                    if (0L <= age && age < 86400001L) {
                        byte[] bytes = atomicFile.readFully();
                        String str3 = new String(bytes, Charsets.UTF_8);
                        readResult = new JSONArray(str3);
                    } else {
                        readResult = null;
                    }
                } else {
                    readResult = null;
                }
            } catch (Throwable th) {
                readResult = new Result.Failure(th);
            }
            JSONArray array = (JSONArray) (readResult instanceof Result.Failure ? null : readResult);
            if (array == null) {
                array = (JSONArray) this.indexProvider.invoke();
                File parentFile = atomicFile.getBaseFile().getParentFile();
                parentFile.mkdirs();
                FileOutputStream stream = atomicFile.startWrite();
                try {
                    String json = array.toString();
                    byte[] bytes2 = json.getBytes(Charsets.UTF_8);
                    stream.write(bytes2);
                    atomicFile.finishWrite(stream);
                } catch (Exception e) {
                    atomicFile.failWrite(stream);
                    throw e;
                }
            }
            this.categoryIndex = array;
            LinkedHashMap<String, List<String>> grouped = new LinkedHashMap<>();
            int size = this.categoryIndex.length();
            for (int i = 0; i < size; i++) {
                JSONObject entry = this.categoryIndex.optJSONObject(i);
                if (entry != null) {
                    String id = entry.optString("category_id");
                    if (StringsKt.isBlank(id) || id.equals("null")) {
                        id = null;
                    }
                    if (id != null) {
                        String name = entry.optString("category_name");
                        if (StringsKt.isBlank(name)) {
                            name = "Other";
                        }
                        List<String> ids = grouped.get(name);
                        if (ids == null) {
                            ids = new ArrayList<>();
                            grouped.put(name, ids);
                        }
                        ids.add(id);
                    }
                }
            }
            this.groupIds = grouped;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public final CacheKey categorySource(String group) {
        return CacheKey.copy(this.source, null, null, null, null, this.source.id + "\u0000category:" + this.kind + ':' + CollectionsKt.joinToString((Iterable) MapsKt.getValue(this.groupIds, group), ",", "", "", -1, "...", null), 31);
    }

    @Override
    public final int findIndex(String group) {
        Integer num = this.groupCounts.get(group);
        return num == null ? 0 : num.intValue();
    }

    @Override
    public final List getSubtitles(int limit, String groupFilter, String query) {
        try {
            if (limit <= 0) {
                return EmptyList.INSTANCE;
            }
            ArrayList result = new ArrayList();
            Iterable groups = groupFilter == null ? CollectionsKt.toList(this.groupIds.keySet()) : CollectionsKt.listOf(groupFilter);
            Iterator it = groups.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                String group = (String) it.next();
                if (this.groupIds.containsKey(group)) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException("Category loading cancelled");
                    }
                    if (this.refreshedGroups.contains(group) || (this.forceRefresh && !this.refreshedGroups.contains(group)) || !this.cache.isLoaded(this.source, this.kind) || PlaylistUtil.isStale(true, this.cache.getUpdatedAt(this.source, this.kind), false)) {
                        CacheKey categoryKey = categorySource(group);
                        ConcurrentHashMap<String, Object> groupLock = this.groupLocks;
                        Object lock = groupLock.get(group);
                        if (lock == null) {
                            Object value = new Object();
                            Object existing = groupLock.putIfAbsent(group, value);
                            lock = existing == null ? value : existing;
                        }
                        synchronized (lock) {
                            boolean loaded = this.cache.isLoaded(categoryKey, this.kind);
                            Long updatedAt = this.cache.getUpdatedAt(categoryKey, this.kind);
                            boolean stale = PlaylistUtil.isStale(loaded, updatedAt, this.forceRefresh && !this.refreshedGroups.contains(group));
                            if (stale) {
                                this.cache.replaceAllItems(categoryKey, this.kind, new SettingCallback(this, group, 9));
                            }
                            this.refreshedGroups.add(group);
                            this.groupCounts.put(group, Integer.valueOf(this.cache.getState(categoryKey, this.kind).count));
                        }
                        CollectionsKt.addAll(result, this.cache.queryPage(categoryKey, this.kind, group, query, limit - result.size(), 0, new StreamUrlResolver(this, 1)));
                    } else {
                        Iterator it2 = this.cache.getItems(this.source, this.kind).iterator();
                        Object item;
                        do {
                            if (!it2.hasNext()) {
                                item = null;
                                break;
                            }
                            item = it2.next();
                        } while (!Objects.equals(((Pair) item).getFirst(), group));
                        Pair pair = (Pair) item;
                        this.groupCounts.put(group, Integer.valueOf(pair == null ? 0 : ((Number) pair.getSecond()).intValue()));
                        CollectionsKt.addAll(result, this.cache.queryPage(this.source, this.kind, group, query, limit - result.size(), 0, new StreamUrlResolver(this, 0)));
                    }
                    if (result.size() >= limit) {
                        break;
                    }
                }
            }
            return result;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final List getLanguages(int offset, int limit, String group) {
        if (this.groupIds.containsKey(group) && limit > 0) {
            getSubtitles(1, group, "");
            CacheKey pageSource;
            if (!this.refreshedGroups.contains(group) && (!this.forceRefresh || this.refreshedGroups.contains(group))) {
                pageSource = this.source;
                if (!this.cache.isLoaded(pageSource, this.kind) || PlaylistUtil.isStale(true, this.cache.getUpdatedAt(pageSource, this.kind), false)) {
                    pageSource = categorySource(group);
                }
            } else {
                pageSource = categorySource(group);
            }
            return this.cache.queryPage(pageSource, this.kind, group, "", limit, offset, new StreamUrlResolver(this, 2));
        }
        return EmptyList.INSTANCE;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
