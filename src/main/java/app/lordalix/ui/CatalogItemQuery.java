/*
 * Serves one page of catalog items for a source and kind, given an offset and a limit as boxed
 * integers. Mode 0 passes the request to the repository's queryPage with an empty search string.
 * Any other mode reads the catalog_item table directly under the store's lock. Both modes pass
 * along a playback-request function that the activity builds for the same source and kind.
 */
package app.lordalix.ui;

import android.database.Cursor;

import app.lordalix.MainActivity;

import java.util.Set;

import kotlin.collections.EmptyList;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class CatalogItemQuery implements Function2 {
    public final int mode;
    public final MainActivity activity;
    public final CacheKey source;
    public final String kind;

    public CatalogItemQuery(MainActivity mainActivity, CacheKey cacheKey, String str, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.source = cacheKey;
        this.kind = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        try {
            switch (this.mode) {
                case 0: {
                    String str = "";
                    // The first argument is the offset and the second the limit, and queryPage
                    // receives them in the opposite order, limit before offset.
                    int intValue = (Integer) obj;
                    int intValue2 = (Integer) obj2;
                    Set set = MainActivity.contentTypes;
                    return this.activity.catalogRepository().queryPage(this.source, this.kind, null, str, intValue2, intValue, this.activity.buildPlaybackRequest(this.source, this.kind));
                }
                default: {
                    MainActivity activity = this.activity;
                    CacheKey source = this.source;
                    String kind = this.kind;
                    int offset = (Integer) obj;
                    int limit = (Integer) obj2;
                    Set set2 = MainActivity.contentTypes;
                    CatalogRepository repository = activity.catalogRepository();
                    Function2 playbackRequest = activity.buildPlaybackRequest(source, kind);
                    repository.getClass();
                    Intrinsics.checkNotNullParameter(kind, "kind");
                    CatalogStore database = repository.database;
                    Object items;
                    // Holding the store's lock across both the query and the read keeps other code
                    // that synchronizes on the same lock from interleaving with them.
                    synchronized (database.lock) {
                        // Paging runs only when the store supports it for this source and kind,
                        // the kind is not live and the limit is positive. Otherwise the result is
                        // an empty list, so a limit of 0 returns no rows.
                        if (CatalogStore.supportsPaging(source, kind) && !kind.equals("live") && limit > 0) {
                            Cursor cursor = database.openDatabase()
                                    .query("SELECT id,name,group_name,channel_number,category_order,artwork,epg_id,rating,ext,added FROM catalog_item WHERE source_key=? AND kind=? ORDER BY added DESC, CAST(id AS INTEGER) DESC, id DESC LIMIT ? OFFSET ?",
                                    new String[]{CatalogStore.sourceKey(source), kind, String.valueOf(limit),
                                    String.valueOf(offset < 0 ? 0 : offset)});
                            try {
                                items = CatalogStore.readItems(cursor, kind, playbackRequest);
                            } catch (Throwable e) {
                                // Closes the cursor while keeping the original failure
                                CloseableKt.closeFinally(cursor, e);
                                throw e;
                            }
                            // This close runs only on success, because the catch path closes the
                            // cursor before rethrowing.
                            cursor.close();
                        } else {
                            items = EmptyList.INSTANCE;
                        }
                    }
                    return items;
                }
            }
        } catch (Throwable undeclared) {
            // Rethrows any failure unchanged and unchecked, because invoke declares no checked
            // exceptions.
            throw sneakyThrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
