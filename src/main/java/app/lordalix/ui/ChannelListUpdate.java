/*
 * Applies a loaded page of live channels to the activity. It clears loadingFlag first, then
 * applies the page only if requestId still equals requestCounter, isLoading2 is false and
 * contentType2 is "live". A page that passes these checks sets the paging state, puts the groups
 * into the channel pane, refreshes the pane's buttons and relabels each left-side button from its
 * paired entry.
 */
package app.lordalix.ui;

import android.widget.Button;

import app.lordalix.MainActivity;

import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ChannelListUpdate implements Runnable {
    public final MainActivity activity;
    public final int requestId;
    public final List channels;
    public final int pageSize;
    public final Ref.ObjectRef paneRef;
    public final List channelGroups;

    public ChannelListUpdate(MainActivity mainActivity, int requestId, List list, int pageSize, Ref.ObjectRef objectRef, List list2) {
        this.activity = mainActivity;
        this.requestId = requestId;
        this.channels = list;
        this.pageSize = pageSize;
        this.paneRef = objectRef;
        this.channelGroups = list2;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // Cleared before the staleness check, so a result that gets discarded still ends the
        // loading state.
        activity.loadingFlag = false;
        if (this.requestId == activity.requestCounter && !activity.isLoading2 && Intrinsics.areEqual(activity.contentType2, "live")) {
            // A short page means no more pages: 30 channels with pageSize 50 sets channelsLoaded
            // to true, while 50 of 50 leaves it false.
            activity.channelsLoaded = this.channels.size() < this.pageSize;

            activity.retryCount = this.channels.size();
            Ref.ObjectRef objectRef = this.paneRef;
            // paneRef must hold the pane before this runs; a null element throws an
            // uninitialized-property exception named channelPane.
            ChannelListView2 view = (ChannelListView2) objectRef.element;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("channelPane");
                throw null;
            }
            view.setItems(this.channelGroups);
            ChannelListView2 view2 = (ChannelListView2) objectRef.element;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("channelPane");
                throw null;
            }
            view2.refreshButtons();
            // Each pair holds a ChannelEntry first and its Button second; every button's label is
            // set again from its entry.
            Iterator it = activity.leftButtons.iterator();
            while (it.hasNext()) {
                Pair pair = (Pair) it.next();
                activity.setButtonLabel((Button) pair.getSecond(), (ChannelEntry) pair.getFirst());
            }
        }
    }
}
