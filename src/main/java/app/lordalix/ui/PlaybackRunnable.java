/*
 * Runs a deferred playback action on MainActivity. It re-checks the activity's state when it runs
 * and does nothing if the request it was made for is no longer current. Mode 0 hands a preferred
 * channel and its list to MainActivity.selectChannel. Mode 1 picks a playable channel, trying the
 * preferred one, then the candidates, then all channels, adjusts the selected category and starts
 * playback. Both modes detect stale requests by comparing currentSource with expectedKey and
 * currentSize with requestId.
 */
package app.lordalix.ui;

import android.app.Dialog;

import app.lordalix.MainActivity;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class PlaybackRunnable implements Runnable {
    /**
     * Set to 0 or 1 by the constructor that ran; run treats any value other than 0 as mode 1.
     */
    public final int mode;
    public final MainActivity activity;
    public final int requestId;
    public final CacheKey expectedKey;
    public final ChannelEntry preferredCandidate;
    public final List candidates;

    public PlaybackRunnable(MainActivity activity, int requestID, CacheKey cacheKey, ChannelEntry channel, List recommendations) {
        this.mode = 1;
        this.activity = activity;
        this.requestId = requestID;
        this.expectedKey = cacheKey;
        this.preferredCandidate = channel;
        this.candidates = recommendations;
    }

    /**
     * In this mode, requestId holds the size value that the activity's currentSize must still
     * equal when run executes.
     */
    public PlaybackRunnable(MainActivity activity, CacheKey cacheKey, int size, List channels, ChannelEntry channel) {
        this.mode = 0;
        this.activity = activity;
        this.expectedKey = cacheKey;
        this.requestId = size;
        this.candidates = channels;
        this.preferredCandidate = channel;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MainActivity activity = this.activity;
                // Skipped while loading, or when the source or size has changed since posting.
                if (!activity.isLoading2 && Intrinsics.areEqual(activity.currentSource, this.expectedKey) && activity.currentSize == this.requestId) {
                    MainActivity.selectChannel(activity, this.preferredCandidate, this.candidates);
                }
                return;
            }

            default: {
                MainActivity activity = this.activity;
                Integer cachedCategoryId = activity.cachedCategoryId;
                int requestId = this.requestId;
                // The pending category marker is cleared when it matches this request, even if the
                // checks below then stop playback.
                if (cachedCategoryId != null && cachedCategoryId.intValue() == requestId) {
                    activity.cachedCategoryId = null;
                }

                // Autoplay applies only to a live list with no current channel and no requests in
                // progress.
                if (!activity.isLoading2 && activity.currentSize == requestId && Intrinsics.areEqual(activity.contentType2, "live")
                        && activity.currentChannel2 == null && Intrinsics.areEqual(activity.currentSource, this.expectedKey)
                        && !activity.hasActiveRequests()) {
                    Dialog dialog = activity.activeDialog;
                    // A visible dialog blocks autoplay.
                    if (dialog == null || !dialog.isShowing()) {
                        ChannelEntry entry = this.preferredCandidate;
                        // A preferred channel that is not playable is dropped in favour of the
                        // candidates.
                        if (entry != null && !activity.isPlayable(entry)) {
                            entry = null;
                        }

                        if (entry == null) {
                            for (Object element : this.candidates) {
                                if (activity.isPlayable((ChannelEntry) element)) {
                                    entry = (ChannelEntry) element;
                                    break;
                                }
                            }
                        }

                        // With no playable candidate, the first playable channel overall is
                        // started without changing selectedCategory2; if no channel is playable,
                        // nothing happens.
                        if (entry == null) {
                            ChannelEntry fallback = null;
                            for (Object element : activity.getAllChannels()) {
                                if (activity.isPlayable((ChannelEntry) element)) {
                                    fallback = (ChannelEntry) element;
                                    break;
                                }
                            }

                            if (fallback != null) {
                                activity.startPlayback(fallback);
                                activity.updatePlayback();
                            }
                            return;
                        }

                        List groups = activity.loadGroups();
                        String group = entry.group;
                        String selectedCategory = null;
                        if (groups.contains(group)) {
                            selectedCategory = group;
                        }

                        // The category switches to the entry's group only when loadGroups lists
                        // it; otherwise selectedCategory2 keeps its current value.
                        if (selectedCategory == null) {
                            selectedCategory = activity.selectedCategory2;
                        }

                        activity.selectedCategory2 = selectedCategory;
                        activity.startPlayback(entry);
                        activity.updatePlayback();
                    }
                }
                return;
            }
        }
    }
}
