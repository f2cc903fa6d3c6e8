/*
 * Packs several unrelated callbacks into one Function1, each chosen by kind and reading its inputs
 * from four generic slots (owner, name, state, helper) whose types differ per kind. Kind 0 parses
 * a catalog reader through XtreamClient, kind 1 saves a favourite flag, kind 2 switches the
 * activity to a group, kind 3 opens a detail view for a group, kind 4 builds a sort key for an
 * entry, and kind 5 or any other value records a pending offline entry into a JSON object. Each
 * branch casts the slots to fixed types, so the kind and the stored objects must agree, as the
 * typed constructors arrange. Any throwable, checked ones included, leaves invoke unchanged
 * through sneakyThrow.
 */
package app.lordalix.ui;

import android.content.Context;

import app.lordalix.MainActivity;

import java.io.Reader;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.media3.exoplayer.offline.Download;

public final class CallbackTask implements Function1 {
    /**
     * Generic slots: their real types depend on kind, and each branch applies its own casts.
     */
    public final java.io.Serializable name;
    public final java.lang.Object state;
    public final java.lang.Object helper;
    public final java.lang.Object owner;
    public final int kind;
    @Override
    public Object invoke(Object key) {
        try {
            java.lang.Object owner = this.owner;
            java.io.Serializable name = this.name;
            java.lang.Object state = this.state;
            java.lang.Object helper = this.helper;
            Unit unit = Unit.INSTANCE;
            switch (kind) {
                case 0 -> {
                    java.io.Reader reader = (java.io.Reader) key;
                    Intrinsics.checkNotNullParameter(reader, "reader");
                    // Hands the whole parse to the client: name is the catalog kind string, state
                    // a JSONArray, and helper a Function1 passed through unchanged.
                    return ((XtreamClient) owner)
                        .parseCatalog((String) name, (JSONArray) state,
                                      reader, (Function1) helper);
                }
                case 1 -> {
                    String kind = (String) name;
                    ChannelEntry entry = (ChannelEntry) helper;
                    boolean favorite = (Boolean) key;
                    MainActivity activity = (MainActivity) owner;
                    // saved stays false while loading, or when the source has changed since this
                    // callback was built, so a stale toggle is reported as unsaved without
                    // touching storage.
                    boolean saved = false;
                    if ( ! (activity.isLoading2)) {
                        CacheKey currentSource = activity.currentSource;
                        CacheKey source = (CacheKey) state;
                        // Compares the source captured at construction with the activity's current
                        // source; a source switch in between drops the change.
                        if (Intrinsics.areEqual(currentSource, source)) {
                            Object fromCatching;
                            try {
                                LibraryStore musicState = activity.libraryPreferences;
                                if (musicState == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                                    throw null;
                                }
                                fromCatching =
                                    LibraryStore.setFavorite(musicState, kind, source, entry, favorite);
                            } catch (Throwable error) {
                                fromCatching = new Result.Failure(error);
                            }
                            // Any throwable from setFavorite becomes a Failure and maps to false,
                            // so the user sees the toast instead of the error propagating.
                            Object success = (fromCatching instanceof Result.Failure) ? Boolean.FALSE : fromCatching;
                            saved = (Boolean) success;
                            if ( ! (saved)) activity.showToast(
                                LocalizedStrings.translate(activity, "Could not save changes."));
                        }
                    }
                    return saved;
                }
                case 2 -> {
                    String group = (String) key;
                    Set contentTypes = MainActivity.contentTypes;
                    Intrinsics.checkNotNullParameter(group, "group");
                    MainActivity activity = (MainActivity) owner;
                    // Reads favoritesOnly before clearing it, because the choice of refresh below
                    // depends on the old value.
                    boolean value = activity.favoritesOnly;
                    activity.favoritesOnly = false;
                    activity.selectedCategory2 = group;
                    activity.contentTitle = "";
                    Ref.BooleanRef flag = (Ref.BooleanRef) name;
                    // The BooleanRef is shared with refreshPanes, so it is set before either
                    // refresh path runs.
                    flag.element = true;
                    // When favourites-only was on, the whole tab is rebuilt; otherwise only the
                    // panes are refreshed and the channel list scrolls back to position 0.
                    if (value) activity.refreshCurrentTab(false);
                    else {
                        Ref.ObjectRef channelPaneRef = (Ref.ObjectRef) state;
                        Ref.ObjectRef secondPaneRef = (Ref.ObjectRef) helper;
                        MainActivity.refreshPanes(activity, channelPaneRef, secondPaneRef, flag);
                        Object pane = channelPaneRef.element;
                        if (pane == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("channelPane");
                            throw null;
                        }
                        ((ChannelListView2) pane).scrollToPosition(0);
                    }
                    return unit;
                }
                case 3 -> {
                    String group = (String) key;
                    Set contentTypes = MainActivity.contentTypes;
                    Intrinsics.checkNotNullParameter(group, "group");
                    AppHost view = (AppHost) state;
                    Function1 state2 = (Function1) helper;
                    Context context2 = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
                    ValueMapper helper2 = new ValueMapper(23);
                    Function1 callback2 = view.posterUrl;
                    // Builds a fresh AppHost that shares the source view's context, poster-url
                    // callback, channels, groups and catalog. The new view is narrowed to the
                    // chosen group and then passed to MyListView.showDetail, with name as the
                    // third argument.
                    AppHost view2 = new AppHost(context2, helper2, state2, callback2, 32);
                    List<ChannelEntry> entries = view.channels;
                    List<String> groups = view.groups;
                    view2.updateCatalog(entries, groups, group, view.catalog);
                    view2.selectCategory(group);
                    ((MyListView) owner).showDetail(group, view2, (String) name);
                    return unit;
                }
                case 4 -> {
                    ChannelEntry entry = (ChannelEntry) key;
                    Intrinsics.checkNotNullParameter(entry, "entry");
                    java.util.LinkedHashMap<String, Integer> groupOrders = (java.util.LinkedHashMap<String, Integer>) owner;
                    String group = entry.group;
                    Integer orderInMap = groupOrders.get(group);
                    // A group missing from groupOrders and an item missing from its group's map
                    // each get Integer.MAX_VALUE, so they sort after ordered ones; for example
                    // group order 2 with an absent item gives Pair(2, MAX_VALUE).
                    int groupOrder = (orderInMap != null) ? orderInMap : Integer.MAX_VALUE;
                    LinkedHashMap itemOrders = (LinkedHashMap) name;
                    java.util.Map<String, Integer> orderMap =
                        (java.util.Map<String, Integer>) itemOrders.get(group);
                    int itemOrder = Integer.MAX_VALUE;
                    if (orderMap != null) {
                        MainActivity activity = (MainActivity) state;
                        LibraryStore musicState = activity.libraryPreferences;
                        if (musicState == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                            throw null;
                        }
                        // Item order is looked up by the LibraryStore cache key built from the
                        // captured source and the entry, not by the entry object.
                        Integer entryId = orderMap.get(LibraryStore.cacheKey((CacheKey) helper, entry));
                        if (entryId != null) itemOrder = (int) entryId;
                    }
                    return new Pair(groupOrder, itemOrder);
                }
                default -> {
                    JSONObject json = (JSONObject) key;
                    Intrinsics.checkNotNullParameter(json, "it");
                    // getJSONObject throws when "pending" is absent, and the exception passes out
                    // of invoke unchanged.
                    JSONObject pending = json.getJSONObject("pending");
                    String value = (String) name;
                    ChannelEntry entry = (ChannelEntry) owner;
                    // The key joins name, id and url with slashes and is hashed with sha256Hex, so
                    // the same entry under the same name always maps to one pending slot and a
                    // later call overwrites it.
                    String key2 = value + "/" + entry.id + "/" + entry.url;
                    String key3 = PlaylistUtilsKt.sha256Hex(key2);
                    OfflineRecord record = (OfflineRecord) state;
                    // The stored value pairs the record's JSON with the download's request id
                    // under "old".
                    JSONObject put0 = new JSONObject()
                        .put("record", record.toJson())
                        .put("old", ((Download) helper).request.id);
                    pending.put(key3, put0);
                    return unit;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }
    public CallbackTask(MyListView detailOwner, AppHost detailView, ServerProbeAdapter client, String kind) {
        this.kind = 3;
        this.owner = detailOwner;
        this.state = detailView;
        this.helper = client;
        this.name = kind;
    }
    public CallbackTask(MainActivity activity, CacheKey source, String kind, ChannelEntry entry) {
        this.kind = 1;
        this.owner = activity;
        this.state = source;
        this.name = kind;
        this.helper = entry;
    }
    /**
     * Accepts any kind; the caller must then place objects in the slots whose types that kind's
     * branch casts to.
     */
    public CallbackTask(Object owner, java.io.Serializable name, Object state, Object helper, int callbackFlag) {
        this.kind = callbackFlag;
        this.owner = owner;
        this.name = name;
        this.state = state;
        this.helper = helper;
    }
    public CallbackTask(String restoredKey, ChannelEntry owner, OfflineRecord state, Download helper) {
        this.kind = 5;
        this.name = restoredKey;
        this.owner = owner;
        this.state = state;
        this.helper = helper;
    }

    /** Rethrows checked exceptions without declaring them. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
