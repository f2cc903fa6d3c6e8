/*
 * Runs a catalog lookup through SubtitleDao.getSubtitles off the main thread and hands the results
 * to a SearchResultsApplier tagged with requestId. It builds a flat list from getSubtitles with
 * 400 and a list of (id, results) pairs, and which of searchQuery and category are set decides
 * what each holds. The applier runs at once when view.syncCatalogIo is set and is otherwise posted
 * to view.mainHandler.
 */
package app.lordalix.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;
public final class ChannelLoadTask implements Runnable {
    public final String category;
    public final SubtitleDao repository;
    public final List ids;
    public final String searchQuery;
    public final AppHost view;
    public final long requestId;

    public ChannelLoadTask(String searchQuery, String category, SubtitleDao repository, List ids, AppHost view, long requestId) {
        this.searchQuery = searchQuery;
        this.category = category;
        this.repository = repository;
        this.ids = ids;
        this.view = view;
        this.requestId = requestId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        List listEmptyList;
        List grouped;
        List emptyList = EmptyList.INSTANCE;
        String searchQuery = this.searchQuery;
        String category = this.category;
        SubtitleDao subtitleDao = this.repository;
        // Flat list: a set category gives getSubtitles(400, searchQuery, category), even with a
        // null query; a query with a blank category searches with an empty category; neither gives
        // an empty list.
        if (searchQuery == null || !StringsKt.isBlank(category)) {
            listEmptyList = !StringsKt.isBlank(category) ? subtitleDao.getSubtitles(400, searchQuery, category) : emptyList;
        } else {
            listEmptyList = subtitleDao.getSubtitles(400, searchQuery, "");
        }
        // z marks a query without a category; then no grouped list is built.
        boolean z = searchQuery != null && StringsKt.isBlank(category);
        if (z) {
            grouped = emptyList;
        } else if (StringsKt.isBlank(category)) {
            List list = this.ids;
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
            Iterator it = list.iterator();
            while (it.hasNext()) {
                arrayList.add(new Pair((String) it.next(), emptyList));
            }
            grouped = arrayList;
        } else {
            // With a category, each id gets its own getSubtitles call with 40, and ids with no
            // results are dropped; e.g. three ids where one returns nothing leave two pairs.
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(this.ids, 10));
            Iterator it2 = this.ids.iterator();
            while (it2.hasNext()) {
                String id = (String) it2.next();
                arrayList.add(new Pair(id, subtitleDao.getSubtitles(40, id, category)));
            }
            ArrayList arrayList2 = new ArrayList();
            for (Object obj2 : arrayList) {
                if (!((Collection) ((Pair) obj2).getSecond()).isEmpty()) {
                    arrayList2.add(obj2);
                }
            }
            grouped = arrayList2;
        }
        SearchResultsApplier searchResultsApplier = new SearchResultsApplier(this.requestId, this.view, listEmptyList, z, grouped);
        AppHost catalogView = this.view;
        if (catalogView.syncCatalogIo) {
            searchResultsApplier.run();
        } else {
            catalogView.mainHandler.post(searchResultsApplier);
        }
    }
}
