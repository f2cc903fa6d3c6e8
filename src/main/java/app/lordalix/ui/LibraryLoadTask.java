/*
 * Runs blocking work for MainActivity on the calling thread and posts the outcome back with
 * runOnUiThread. Kind 0 fetches a page of "live" entries for the query, drops entries whose
 * channel key is hidden for the active source, and reorders the rest by the saved order. It then
 * passes both the raw list and the ordered list to ChannelListUpdate. Kind 1 looks up a PinResult
 * for the key and passes it, with the page, position, query and extra string, to
 * PendingSuccessTask. Each kind throws an uninitialized-property exception when libraryPreferences
 * or appSettings is still null.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Ref;
public final class LibraryLoadTask implements Function0 {
    public final int kind;
    public final MainActivity activity;
    public final String key;
    public final int page;
    public final int position;
    public final String query;
    /**
     * A CacheKey in kind 0 and the extra String in kind 1.
     */
    public final Object payload;
    /**
     * A Ref.ObjectRef carrying the selection in kind 0 and an ActionTask in kind 1.
     */
    public final Object callback;

    public LibraryLoadTask(MainActivity mainActivity, String key, String query, CacheKey cacheKey, int page, int position, Ref.ObjectRef selection) {
        this.kind = 0;
        this.activity = mainActivity;
        this.key = key;
        this.query = query;
        this.payload = cacheKey;
        this.page = page;
        this.position = position;
        this.callback = selection;
    }

    public LibraryLoadTask(MainActivity mainActivity, String key, int page, int position, String query, String extra, ActionTask actionTask) {
        this.kind = 1;
        this.activity = mainActivity;
        this.key = key;
        this.page = page;
        this.position = position;
        this.query = query;
        this.payload = extra;
        this.callback = actionTask;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object callback = this.callback;
        Object payload = this.payload;
        String key = this.key;
        switch (this.kind) {
            case 0:
                MainActivity mainActivity2 = this.activity;
                String query = this.query;
                CacheKey cacheKey = (CacheKey) payload;
                Set set = MainActivity.contentTypes;
                Object result;
                try {
                    // Any Throwable, including one from contentClient or requestOptions, is caught
                    // here instead of propagating, so the UI update below still runs.
                    result = mainActivity2.contentClient().fetchEntries(cacheKey, "live", query, "", this.page, 0, mainActivity2.requestOptions(cacheKey, "live"));
                } catch (Throwable th) {
                    result = new Result.Failure(th);
                }
                // A failed load shows an empty list
                if (result instanceof Result.Failure) {
                    result = EmptyList.INSTANCE;
                }
                LibraryStore libraryStore = mainActivity2.libraryPreferences;
                if (libraryStore != null) {
                    // Hidden keys are read once for the active source, and each entry is tested
                    // through channelKey; an entry is dropped when its computed key is in that
                    // set.
                    Set hiddenChannels = libraryStore.getHiddenChannels(mainActivity2.activeSourceKey());
                    LibraryStore libraryStore2 = mainActivity2.libraryPreferences;
                    if (libraryStore2 != null) {
                        String channelsCacheKey = PlaylistUtilsKt.channelsCacheKey(query);
                        List<ChannelEntry> entries = (List) result;
                        ArrayList visibleEntries = new ArrayList();
                        for (ChannelEntry entry : entries) {
                            if (!hiddenChannels.contains(mainActivity2.channelKey(entry))) {
                                visibleEntries.add(entry);
                            }
                        }
                        // applyOrder receives the key, a cache key derived from the query, only
                        // the visible entries, and a reference to channelKey used to identify each
                        // entry.
                        List<ChannelEntry> applyOrder = libraryStore2.applyOrder(key, channelsCacheKey, visibleEntries, new ServerProbeAdapter(1, mainActivity2, MainActivity.class, "channelKey", "channelKey(Lapp/lordalix/Entry;)Ljava/lang/String;", 2));
                        // The update receives the unfiltered entries together with the ordered
                        // visible list, plus the position, page and selection ref.
                        mainActivity2.runOnUiThread(new ChannelListUpdate(mainActivity2, this.position, entries, this.page, (Ref.ObjectRef) callback, applyOrder));
                        return unit;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                throw null;
            default:
                MainActivity mainActivity3 = this.activity;
                PinManager pinManager = mainActivity3.appSettings;
                if (pinManager != null) {
                    // pinResultFor runs on the thread that invokes this task; only
                    // PendingSuccessTask runs on the UI thread.
                    PinResult pinResult = pinManager.pinResultFor(key);
                    mainActivity3.runOnUiThread(new PendingSuccessTask(mainActivity3, this.page, this.position, this.query, (String) payload, pinResult, (ActionTask) callback));
                    return unit;
                }
                Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                throw null;
        }
    }
}
