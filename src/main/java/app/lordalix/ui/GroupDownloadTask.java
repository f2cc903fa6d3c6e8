/*
 * Receives a string and starts a ChannelLoader2 for it on the activity's favoriteExecutor,
 * forwarding the lists, cache, key, names, view and status action captured at construction. Each
 * call first increments a shared generation counter and gives the loader both the new number and
 * the holder itself. A loader from an earlier call therefore holds a number the holder has moved
 * past. invoke returns Unit at once, and the loading happens on the executor.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

public final class GroupDownloadTask implements kotlin.jvm.functions.Function1 {
    public final kotlin.jvm.internal.Ref.IntRef generation;
    public final MainActivity activity;
    public final List channelList;
    public final CategoryIndexCache dir;
    public final CacheKey libraryKey;
    public final String playlistName;
    public final Set playlistNames;
    public final MyListView sortByName;
    public final MainActivityAction2 statusText;
    public final List groups;

    /**
     * Parameter order differs from field order: the third argument is stored as groups and the
     * last as channelList.
     */
    public GroupDownloadTask(kotlin.jvm.internal.Ref.IntRef indexHolder, MainActivity mainActivity, List list, CategoryIndexCache categoryIndexCache, CacheKey cacheKey, String str, Set set, MyListView myListView, MainActivityAction2 mainActivityAction2, List list2) {
        this.generation = indexHolder;
        this.activity = mainActivity;
        this.groups = list;
        this.dir = categoryIndexCache;
        this.libraryKey = cacheKey;
        this.playlistName = str;
        this.playlistNames = set;
        this.sortByName = myListView;
        this.statusText = mainActivityAction2;
        this.channelList = list2;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        Set set = MainActivity.contentTypes;
        kotlin.jvm.internal.Ref.IntRef indexHolder = this.generation;
        // The increment happens on the calling thread before submission; with the holder at 5, two
        // quick calls give their loaders 6 and 7 and leave the holder at 7.
        int i = indexHolder.element + 1;
        indexHolder.element = i;
        ThreadPoolExecutor threadPoolExecutor = this.activity.favoriteExecutor;
        List list = this.groups;
        CategoryIndexCache categoryIndexCache = this.dir;
        CacheKey cacheKey = this.libraryKey;
        String str2 = this.playlistName;
        Set set2 = this.playlistNames;
        MyListView myListView = this.sortByName;
        MainActivityAction2 mainActivityAction2 = this.statusText;
        List list2 = this.channelList;
        MainActivity mainActivity = this.activity;
        threadPoolExecutor.execute(new ChannelLoader2(str, mainActivity, list, categoryIndexCache, cacheKey, str2, set2, myListView, i, indexHolder, mainActivityAction2, list2));
        return kotlin.Unit.INSTANCE;
    }
}
