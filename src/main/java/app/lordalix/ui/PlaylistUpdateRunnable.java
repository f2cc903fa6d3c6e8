/*
 * Applies a freshly loaded item list for one content type to MainActivity. The list is ignored
 * when generation no longer equals the activity's currentSize or isLoading2 is set. Two shortcuts
 * end the run early; otherwise the list is swapped in, a category is picked, and the content type
 * is shown, and refreshes also update the guide and report success. result and counts are shared
 * holders, so their values when the run happens count, not their values at construction.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PlaylistUpdateRunnable implements Runnable {
    public final int generation;
    public final MainActivity activity;
    public final String sourceName;
    public final List items;
    public final kotlin.jvm.internal.Ref.BooleanRef result;
    public final boolean refresh;
    public final kotlin.jvm.internal.Ref.IntRef counts;
    public final String selectedKey;

    public PlaylistUpdateRunnable(int generation, MainActivity activity, String sourceName, List items, kotlin.jvm.internal.Ref.BooleanRef result, boolean refresh, kotlin.jvm.internal.Ref.IntRef counts, String selectedKey) {
        this.generation = generation;
        this.activity = activity;
        this.sourceName = sourceName;
        this.items = items;
        this.result = result;
        this.refresh = refresh;
        this.counts = counts;
        this.selectedKey = selectedKey;
    }

    @Override
    public final void run() {
        String selectedGroup;
        String firstGroup;
        int i = this.generation;
        MainActivity mainActivity = this.activity;
        String str = this.sourceName;
        List list = this.items;
        kotlin.jvm.internal.Ref.BooleanRef result = this.result;
        boolean z = this.refresh;
        kotlin.jvm.internal.Ref.IntRef counts = this.counts;
        String savedKey = this.selectedKey;
        if (i == mainActivity.currentSize && !mainActivity.isLoading2) {
            // An empty live list while catalogAdapter is active first tries playNextItem. Only if
            // that returns false is the catalog stopped and the failure reported, after which the
            // empty list is still applied below.
            if (kotlin.jvm.internal.Intrinsics.areEqual(str, "live") && list.isEmpty() && mainActivity.catalogAdapter.active) {
                if (mainActivity.playNextItem()) {
                    return;
                }
                mainActivity.catalogAdapter.stop();
                mainActivity.onLoadFailed();
                mainActivity.showToast(LocalizedStrings.translate(mainActivity, "No working live playlist found. Choose another source or try again."));
            }
            // Non-live shortcut: when result is set, this is not a refresh, and the size equals
            // counts.element, only the list data is replaced; the type, query and category stay as
            // they are.
            if (result.element && !z && !kotlin.jvm.internal.Intrinsics.areEqual(str, "live") && list.size() == counts.element) {
                mainActivity.autoSwitch = false;
                mainActivity.updateChannelList(str, list);
                mainActivity.onUpdateFinished();
                return;
            }
            // Live shortcut: the same length with the same ids in the same order means nothing
            // visible changed, so only currentItem is cleared.
            if (result.element && kotlin.jvm.internal.Intrinsics.areEqual(str, "live") && kotlin.jvm.internal.Intrinsics.areEqual(mainActivity.contentType2, "live") && mainActivity.channelList2.size() == list.size()) {
                Iterable iterable = mainActivity.channelList2;
                ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10));
                Iterator it = iterable.iterator();
                while (it.hasNext()) {
                    arrayList.add(((ChannelEntry) it.next()).id);
                }
                List list2 = list;
                ArrayList arrayList2 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list2, 10));
                Iterator it2 = list2.iterator();
                while (it2.hasNext()) {
                    arrayList2.add(((ChannelEntry) it2.next()).id);
                }
                if (arrayList.equals(arrayList2)) {
                    mainActivity.currentItem = null;
                    mainActivity.onUpdateFinished();
                    return;
                }
            }
            // The previous category is kept as a candidate only when result is set.
            if (result.element) {
                selectedGroup = mainActivity.selectedCategory2;
            } else {
                selectedGroup = null;
            }
            mainActivity.autoSwitch = false;
            mainActivity.contentType2 = str;
            mainActivity.currentQuery = null;
            mainActivity.updateChannelList(str, list);
            // A channel is resolved from the new list only for live content with no current
            // channel and with forceReload off; its group can then serve as a fallback category.
            ChannelEntry resolved = (!kotlin.jvm.internal.Intrinsics.areEqual(str, "live") || mainActivity.currentChannel2 != null || mainActivity.forceReload) ? null : mainActivity.findSelectedItem(mainActivity.channelList2);
            if (z) {
                // This runs before selectedCategory2 is reassigned below, so the scroll position
                // is saved under the old category.
                mainActivity.saveScrollPosition(mainActivity.selectedCategory2, false);
            }
            // Category priority is savedKey, then the previous category, then the resolved
            // channel's group, then the first group, each used only if loadGroups still contains
            // it. Example: savedKey "Sports" is missing from [News, Movies], there is no previous
            // category, and the resolved group is "Movies", so "Movies" is chosen. With nothing
            // usable, "News" is chosen, or null when there are no groups.
            if (savedKey != null && !mainActivity.loadGroups().contains(savedKey)) {
                savedKey = null;
            }
            if (savedKey != null) {
                firstGroup = savedKey;
            } else {
                if (selectedGroup != null && !mainActivity.loadGroups().contains(selectedGroup)) {
                    selectedGroup = null;
                }
                if (selectedGroup == null) {
                    String group;
                    if (resolved != null && (group = resolved.group) != null && mainActivity.loadGroups().contains(group)) {
                        selectedGroup = group;
                    }
                }
                firstGroup = selectedGroup != null ? selectedGroup : (String) kotlin.collections.CollectionsKt.firstOrNull(mainActivity.loadGroups());
            }
            mainActivity.selectedCategory2 = firstGroup;
            mainActivity.showContentType(str);
            if (kotlin.jvm.internal.Intrinsics.areEqual(str, "live")) {
                mainActivity.autoSelectChannel();
            }
            // Only refreshes reload the guide for the current channel and show "Updated.".
            if (z) {
                ChannelEntry currentChannel = mainActivity.currentChannel2;
                if (currentChannel != null) {
                    mainActivity.refreshEpg(currentChannel);
                }
                mainActivity.showToast(LocalizedStrings.translate(mainActivity, "Updated."));
            }
            if (kotlin.jvm.internal.Intrinsics.areEqual(str, "live")) {
                mainActivity.currentItem = null;
            }
            mainActivity.onUpdateFinished();
        }
    }
}
