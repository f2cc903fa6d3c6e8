/*
 * Applies the result of a background load on the activity, in one of two modes set by the
 * constructor used. Mode 0 fills the related-items list of a VodDetailsDialog, and mode 1 updates
 * the live channel panes and the left-side buttons. Each mode first compares requestId and other
 * activity state with the values captured when the request was made, and does nothing if they
 * differ, so results of superseded requests are dropped. source, payload and callback hold
 * different types in each mode.
 */
package app.lordalix.ui;

import android.widget.Button;
import android.widget.LinearLayout;

import app.lordalix.MainActivity;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class UiUpdateTask implements Runnable {
    /**
     * Holds a dialog or pane that is assigned after this task is built; an empty element at run
     * time throws.
     */
    public final Ref.ObjectRef target;
    public final List items;
    public final MainActivity activity;

    /**
     * Set by the constructor: 0 for the dialog constructor and 1 for the channel-list constructor.
     */
    public final int mode;
    public final int requestId;
    public final Object source;
    public final Object payload;
    public final Serializable callback;

    @Override
    public final void run() {

        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                if (!mainActivity.isLoading2) {
                    int i = this.requestId;
                    // requestId must still equal dialogMode, the source must still be current, and
                    // the shown dialog must be the same one captured in target.
                    if (i == mainActivity.dialogMode) {
                        CacheKey requestSource = (CacheKey) this.source;
                        if (Intrinsics.areEqual(mainActivity.currentSource, requestSource)) {
                            VodDetailsDialog shownDialog = mainActivity.episodeData;
                            Object dialog = this.target.element;
                            if (dialog == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("dialog");
                                throw null;
                            }
                            VodDetailsDialog activeDialog2 = (VodDetailsDialog) dialog;

                            // Only refresh the dialog this request was started for.
                            if (shownDialog == activeDialog2) {
                                String groupName = (String) this.callback;
                                List allItems = this.items;
                                List<ChannelEntry> channelList = mainActivity.buildChannelItems((ChannelEntry) this.payload, groupName, requestSource, allItems);
                                // A dismissed dialog keeps its old list, and the container is
                                // repopulated only when it has been built.
                                if (!activeDialog2.dismissed) {
                                    activeDialog2.relatedItems = channelList;
                                    LinearLayout episodeList = activeDialog2.relatedContainer;
                                    if (episodeList != null) {
                                        activeDialog2.populateRelated(episodeList);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 1:
                MainActivity playlistActivity = this.activity;
                if (this.requestId == playlistActivity.requestCounter && !playlistActivity.isLoading2 && Intrinsics.areEqual(playlistActivity.contentType2, "live")) {
                    List playlistItemsList = this.items;
                    playlistActivity.retryCount = playlistItemsList.size();
                    // channelsLoaded is true only below 400 items: 399 items give true and 400
                    // give false.
                    playlistActivity.channelsLoaded = playlistItemsList.size() < 400;
                    Ref.ObjectRef channelPane = this.target;
                    Object channelView = channelPane.element;
                    if (channelView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("channelPane");
                        throw null;
                    }
                    ((ChannelListView2) channelView).setItems((List) this.source);
                    Object channelView2 = channelPane.element;
                    if (channelView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("channelPane");
                        throw null;
                    }
                    ((ChannelListView2) channelView2).refreshButtons();
                    Object groupView = ((Ref.ObjectRef) this.payload).element;
                    if (groupView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("groupPane");
                        throw null;
                    }
                    ((ChannelListView2) groupView).refreshButtons();

                    // Every left button's label is recomputed from the entry paired with it.
                    for (Pair buttonEntry : (ArrayList<? extends Pair>) playlistActivity.leftButtons) {
                        ChannelEntry entry = (ChannelEntry) buttonEntry.getFirst();
                        Button playlistButton = (Button) buttonEntry.getSecond();

                        playlistActivity.setButtonLabel(playlistButton, entry);
                    }

                    MainActivity.handleTick((Ref.BooleanRef) this.callback, playlistActivity);
                }
                break;
        }
    }

    /**
     * Mode 0: source is the request's CacheKey, payload is the ChannelEntry and callback is the
     * group name.
     */
    public UiUpdateTask(MainActivity activity, int i, CacheKey source, Ref.ObjectRef target, ChannelEntry payload, String callback, List items) {
        mode = 0;

        this.activity = activity;

        this.requestId = i;
        this.source = source;

        this.target = target;
        this.payload = payload;
        this.callback = callback;
        this.items = items;
    }

    /**
     * Mode 1: source is the list shown in the channel pane, payload refers to the group pane and
     * callback is the flag passed to handleTick.
     */
    public UiUpdateTask(int i, MainActivity activity, List list, Ref.ObjectRef target, List source, Ref.ObjectRef payload, Ref.BooleanRef callback) {
        mode = 1;

        this.activity = activity;

        this.requestId = i;
        this.source = source;
        this.callback = callback;
        this.target = target;
        this.payload = payload;

        this.items = list;
    }
}
