/*
 * Keeps library data in three SharedPreferences files: library_preferences for favorites, hidden
 * sets and list orders, library_recent for last watched keys, and vod_viewing for viewing records.
 * Favorite entries and viewing records are JSON encrypted with an AesGcmCipher that is built
 * lazily on first use. Keys join a category or playlist id with a fixed prefix, often followed by
 * the hashed entry key from cacheKey. setFavorite keeps the favorites_ set and the stored entry in
 * step, while saved orders are merged by buildOrderJson and read back through getOrder and
 * applyOrder.
 */
package app.lordalix.ui;

import android.content.Context;
import android.content.SharedPreferences;

import app.lordalix.MainActivity;

import kotlin.Result;
import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.collections.IndexedValue;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// Persists the library state: favorites, hidden channels and groups, last watched entries,
// viewing history and the manual order of lists.
//
// An entry's favorite/hidden key is the hash of "id:<id>" when the playlist is xtream and the
// id is not blank, else the hash of "url:<url>".
public final class LibraryStore {

    /**
     * Holds favorites, hidden groups and channels, manual orders, and the older copy of last
     * watched keys.
     */
    public final SharedPreferences libraryPreferences;
    /**
     * Holds the current last watched keys and groups.
     */
    public final SharedPreferences recentPreferences;
    public final SharedPreferences viewingPreferences;
    /**
     * The cipher is built on the first getValue, so code that only reads orders or hidden sets
     * never creates it.
     */
    public final Lazy<AesGcmCipher> codecProvider;

    public LibraryStore(MainActivity activity) {
        libraryPreferences = activity.getSharedPreferences("library_preferences", Context.MODE_PRIVATE);
        recentPreferences = activity.getSharedPreferences("library_recent", Context.MODE_PRIVATE);
        viewingPreferences = activity.getSharedPreferences("vod_viewing", Context.MODE_PRIVATE);
        codecProvider = kotlin.LazyKt.lazy(() -> new AesGcmCipher(activity));
    }

    /** Memoized entry keys; the cache is cleared once it holds 60000 of them. */
    public static final ConcurrentHashMap<String, String> keyCache = new ConcurrentHashMap<>();

    /**
     * The url form is used for a non-xtream playlist, a null playlist or a blank id. So an xtream
     * entry with id "42" hashes "id:42", while the same entry in another playlist type hashes
     * "url:" plus its url.
     */
    public static String cacheKey(CacheKey playlist, ChannelEntry entry) {
        Intrinsics.checkNotNullParameter(entry, "entry");
        String id;
        String raw = Intrinsics.areEqual(playlist != null ? playlist.type : null, "xtream") && !StringsKt.isBlank(id = entry.id)
                ? "id:" + id
                : "url:" + entry.url;
        ConcurrentHashMap<String, String> cache = keyCache;
        String cached = cache.get(raw);
        if (cached != null) return cached;
        // The whole cache is dropped before the new key goes in, instead of evicting single
        // entries; later lookups simply hash again.
        if (cache.size() >= 60_000) cache.clear();
        String hashed = PlaylistUtilsKt.sha256Hex(raw);
        cache.put(raw, hashed);
        return hashed;
    }

    // ---- Favorites ----

    /** Stores the entry's data under its favorite key without touching the favorite set. */
    public static boolean updateFavoriteEntry(LibraryStore store, String scope, CacheKey playlist, ChannelEntry entry) {
        AesGcmCipher codec = store.codecProvider.getValue();
        Intrinsics.checkNotNullParameter(entry, "entry");
        Intrinsics.checkNotNullParameter(codec, "codec");
        SharedPreferences.Editor editor = store.libraryPreferences.edit();
        // The key format is vod_favorite_<scope>_<hashed key>, the same one isFavorite checks.
        String entryKey = "vod_favorite_" + scope + "_" + cacheKey(playlist, entry);
        String json = PlaylistUtilsKt.episodeToJson(entry).toString();
        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        // commit writes synchronously and returns whether the write succeeded.
        return editor.putString(entryKey, codec.encrypt(json)).commit();
    }

    public static boolean setFavorite(LibraryStore store, String scope, CacheKey playlist, ChannelEntry entry, boolean favorite) {
        AesGcmCipher codec = store.codecProvider.getValue();
        Intrinsics.checkNotNullParameter(entry, "entry");
        Intrinsics.checkNotNullParameter(codec, "codec");
        String key = cacheKey(playlist, entry);
        HashSet<String> favorites = new HashSet<>(store.getFavorites(scope));
        // An entry may also be stored under its raw id.
        favorites.remove(entry.id);
        // The stored entry and the updated favorites set go into one editor, so a single commit
        // writes both.
        SharedPreferences.Editor editor = store.libraryPreferences.edit();
        String entryKey = "vod_favorite_" + scope + "_" + key;
        if (favorite) {
            favorites.add(key);
            String json = PlaylistUtilsKt.episodeToJson(entry).toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            editor.putString(entryKey, codec.encrypt(json));
        } else {
            // Removing a favorite also deletes its stored entry, so isFavorite turns false at
            // once.
            favorites.remove(key);
            editor.remove(entryKey);
        }
        return editor.putStringSet("favorites_" + scope, favorites).commit();
    }

    /** Reads the stored entries for the given keys, skipping missing or unreadable ones. */
    public static ArrayList<ChannelEntry> getFavoriteEntries(LibraryStore store, String scope, Set keys) {
        AesGcmCipher codec = store.codecProvider.getValue();
        Intrinsics.checkNotNullParameter(codec, "codec");
        ArrayList<ChannelEntry> entries = new ArrayList<>();
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            // Keys are looked up as given, and the order of the result follows the iteration order
            // of keys.
            String entryKey = "vod_favorite_" + scope + "_" + (String) iterator.next();
            SharedPreferences prefs = store.libraryPreferences;
            ChannelEntry entry = null;
            String stored = prefs.getString(entryKey, null);
            if (stored != null) {
                Object result;
                try {
                    // Any failure, whether bad ciphertext or bad JSON, is caught, and only that
                    // key is skipped instead of the whole read failing.
                    result = PlaylistUtilsKt.episodeFromJson(new JSONObject(codec.decrypt(stored)));
                } catch (Throwable error) {
                    result = new Result.Failure(error);
                }
                if (!(result instanceof Result.Failure)) {
                    entry = (ChannelEntry) result;
                }
            }
            if (entry != null) {
                entries.add(entry);
            }
        }
        return entries;
    }

    public final Set<String> getFavoriteGroups(String playlistId) {
        SharedPreferences prefs = libraryPreferences;
        // A missing key yields an empty set.
        return CollectionsKt.toSet(prefs.getStringSet("favorite_groups_" + playlistId, EmptySet.INSTANCE));
    }

    public final HashSet<String> getFavorites(String category) {
        Intrinsics.checkNotNullParameter(category, "category");
        // Wrapped in a new HashSet so callers can change the result without touching the set held
        // by SharedPreferences.
        return new HashSet<>(libraryPreferences.getStringSet("favorites_" + category, new HashSet<>()));
    }

    public final boolean isFavorite(String category, String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // This checks for the stored entry, not for membership in the favorites set, so an entry
        // saved only by updateFavoriteEntry also counts.
        return libraryPreferences.contains("vod_favorite_" + category + "_" + key);
    }

    /** Keys of the channels hidden for the given playlist. */
    public final Set<String> getHiddenChannels(String playlistId) {
        Intrinsics.checkNotNullParameter(playlistId, "playlistId");
        SharedPreferences prefs = libraryPreferences;
        return CollectionsKt.toSet(prefs.getStringSet("hidden_channels_" + playlistId, EmptySet.INSTANCE));
    }

    // ---- Last watched ----

    public final String getLastWatched(String category) {
        String key = "last_watched_" + category;
        String value = recentPreferences.getString(key, null);
        // Falls back to the older copy in the library preferences when the recent file has none.
        if (value == null) value = libraryPreferences.getString("last_watched_" + category, null);
        // A blank stored value is treated the same as no value.
        return (value == null || StringsKt.isBlank(value)) ? null : value;
    }

    public final void setLastWatched(String category, String key, String group) {
        // apply writes in the background, so the method returns before the data reaches disk.
        recentPreferences.edit()
                .putString("last_watched_" + category, key)
                .putString("last_watched_group_" + category, group)
                .apply();
        // Drops the older copy kept in the library preferences.
        String legacyKey = "last_watched_" + category;
        SharedPreferences prefs = libraryPreferences;
        if (prefs.contains(legacyKey)) {
            prefs.edit().remove("last_watched_" + category).apply();
        }
    }

    // ---- Manual list ordering ----

    /** Saves the hidden groups and channels of a draft and the orders it holds. */
    public final void saveDraft(String playlistId, LiveCategoryDraft draft, boolean groupsManual) {
        Intrinsics.checkNotNullParameter(draft, "draft");
        // Hidden groups and hidden channels are always written, whatever groupsManual is.
        SharedPreferences.Editor editor = libraryPreferences.edit()
                .putStringSet("live_hidden_groups_" + playlistId, CollectionsKt.toSet(draft.hiddenGroups))
                .putStringSet("hidden_channels_" + playlistId, CollectionsKt.toSet(draft.hiddenChannels));
        if (groupsManual) {
            editor.putBoolean("managed_group_order_" + playlistId, true);
            // With groupsManual false, the saved group order and its flag are left as they were.
            editor.putString("order_" + playlistId + "_groups", buildOrderJson(playlistId, "groups", draft.groups));
        }
        for (Map.Entry entry : (Set<Map.Entry>) draft.channels.entrySet()) {
            String group = (String) entry.getKey();
            List keys = (List) entry.getValue();
            // Each group's channel order is saved under the list name that channelsCacheKey
            // derives from the group.
            String list = PlaylistUtilsKt.channelsCacheKey(group);
            editor.putString("order_" + playlistId + "_" + list, buildOrderJson(playlistId, list, keys));
        }
        // All these writes go out in one apply.
        editor.apply();
    }

    public final void saveOrder(String playlistId, String list, List<String> keys) {
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(keys, "keys");
        libraryPreferences.edit()
                .putString("order_" + playlistId + "_" + list, buildOrderJson(playlistId, list, keys))
                .apply();
    }

    /**
     * Puts topKeys first without duplicates, then every previously saved key not among them, in
     * saved order. With topKeys [b, a, b] and saved [a, c, b, d] the result is ["b","a","c","d"].
     * Keys missing from topKeys keep their place at the tail instead of being lost.
     */
    public final String buildOrderJson(String playlistId, String list, List<String> topKeys) {
        Set<String> top = CollectionsKt.toSet(topKeys);
        List<String> result = CollectionsKt.toList(top);
        List<String> preserved = getOrder(playlistId, list);
        ArrayList<String> filtered = new ArrayList<>();
        for (String key : preserved) {
            if (!top.contains(key)) filtered.add(key);
        }
        result = CollectionsKt.plus(result, filtered);
        String json = new JSONArray(result).toString();
        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        return json;
    }

    public final List<String> getOrder(String playlistId, String list) {
        Object result;
        Intrinsics.checkNotNullParameter(list, "list");
        try {
            // A missing order reads as "[]" and gives an empty list.
            JSONArray array = new JSONArray(libraryPreferences.getString("order_" + playlistId + "_" + list, "[]"));
            IntRange range = RangesKt.until(0, array.length());
            ArrayList<String> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
            IntIterator it = range.iterator();
            while (it.hasNext()) {
                arrayList.add(array.getString(it.nextInt()));
            }
            // A duplicated key keeps only its first position.
            result = CollectionsKt.distinct(arrayList);
        } catch (Throwable error) {
            result = new Result.Failure(error);
        }
        List<String> fallback = EmptyList.INSTANCE;
        // Unreadable stored JSON gives an empty list instead of an exception.
        if (result instanceof Result.Failure) result = fallback;
        return (List<String>) result;
    }

    // Sorts the items by the saved order of this list.
    public final <T> List<T> applyOrder(String playlistId, String list, List<T> items, Function1<? super T, String> key) {
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(items, "items");
        // Each saved key maps to its position, so a saved order [x, y] gives x→0 and y→1.
        Iterable<IndexedValue<String>> indexedOrder = CollectionsKt.withIndex(getOrder(playlistId, list));
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(indexedOrder, 10));
        if (capacity < 16) capacity = 16;
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
        Iterator<IndexedValue<String>> it = indexedOrder.iterator();
        while (true) {
            if (!it.hasNext()) break;
            IndexedValue<String> indexed = it.next();
            Object element = indexed.getValue();
            int i = indexed.getIndex();
            linkedHashMap.put(element, Integer.valueOf(i));
        }
        // With no saved order, the list is returned as it was, without sorting.
        if (linkedHashMap.isEmpty()) return items;
        // The comparison lives in KeyedComparator, which receives the key-to-position map and the
        // key function; sortedWith returns a new list and keeps a stable order.
        return CollectionsKt.sortedWith(items, new KeyedComparator(linkedHashMap, key, 0));
    }

    // ---- Viewing history ----

    public final ViewingRecord getViewing(String category, String key) {
        String json = viewingPreferences.getString("viewing_" + category + "_" + key, null);
        // Returns null when there is no record for this key.
        if (json == null) return null;
        Object result;
        try {
            JSONObject record = new JSONObject(codecProvider.getValue().decrypt(json));
            JSONObject entry = record.getJSONObject("entry");
            Intrinsics.checkNotNullExpressionValue(entry, "getJSONObject(...)");
            result = new ViewingRecord(PlaylistUtilsKt.episodeFromJson(entry), record.getLong("time"), record.getString("month"), record.getInt("plays"));
        } catch (Throwable error) {
            result = new Result.Failure(error);
        }
        // Any decrypt or parse failure, including a missing field, also returns null.
        return result instanceof Result.Failure ? null : (ViewingRecord) result;
    }

    public final void recordViewing(String category, ChannelEntry entry, long millis, boolean completed) {
        try {
            // This key hashes the raw id, not the cacheKey form used for favorites. A blank id
            // falls back to the url form of cacheKey.
            String key = StringsKt.isBlank(entry.id) ? cacheKey(null, entry) : PlaylistUtilsKt.sha256Hex(entry.id);
            // The month label has the form yyyy-MM and is formatted in the default time zone.
            String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date(millis));
            ViewingRecord existing = getViewing(category, key);
            // Within the same month, plays rises by one only for a completed viewing, so 3 becomes
            // 4, or stays 3 if not completed. A new month or a first record starts at 1, whether
            // or not it was completed.
            int plays = Intrinsics.areEqual(existing != null ? existing.month : null, month)
                    ? existing.monthlyPlays + (completed ? 1 : 0)
                    : 1;
            String indexKey = "viewing_order_" + category;
            SharedPreferences prefs = viewingPreferences;
            String order = prefs.getString(indexKey, "");
            if (order == null) order = "";
            // The index is a comma-separated list of keys, newest first.
            List<String> split = StringsKt.split(order, new char[]{','}, false, 0);
            ArrayList<String> arrayList = new ArrayList<>();
            for (String it : split) {
                // Empty parts and the current key are dropped, so the key moves to the front:
                // "b,a,c" with key a becomes "a,b,c".
                if (it.length() > 0 && !it.equals(key)) arrayList.add(it);
            }
            List<String> IndexOrder = CollectionsKt.plus(CollectionsKt.listOf(key), arrayList);
            JSONObject json = new JSONObject().put("entry", PlaylistUtilsKt.episodeToJson(entry)).put("time", millis).put("month", month).put("plays", plays);
            SharedPreferences.Editor editor = prefs.edit()
                    .putString("viewing_" + category + "_" + key, codecProvider.getValue().encrypt(json.toString()))
                    .putString(indexKey, CollectionsKt.joinToString(CollectionsKt.take(IndexOrder, 160), ",", "", "", -1, "...", null));
            // Only the 160 most recent entries are kept.
            for (String old : CollectionsKt.drop(IndexOrder, 160)) {
                // Records pushed past position 160 are deleted, along with their encrypted data.
                editor.remove("viewing_" + category + "_" + old);
            }
            editor.apply();
        } catch (Throwable error) {
            // Any failure, including one from encryption, reaches the caller unchanged.
            throw sneakyThrow(error);
        }
    }

    // Rethrows the original exception unchanged, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so a checked exception leaves without being declared.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e); no value
        // is ever returned.
        throw (T) thrown;
    }
}
