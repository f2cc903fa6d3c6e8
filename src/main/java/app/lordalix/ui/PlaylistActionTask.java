/*
 * Runnable with three modes chosen by an int. Mode 0 refreshes the current tab while live
 * favorites of the same source are showing. Mode 1 drops cached catalog data for one source, or
 * for all sources when the entry is null, and then clears the EPG and playlist caches. Any other
 * mode checks whether playback on the current source has settled and, if it has not, tries another
 * allowed channel or falls back to the next item.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.Iterator;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
public final class PlaylistActionTask implements Runnable {
    public final int mode;
    public final CacheKey entry;
    public final MainActivity activity;

    /**
     * This constructor always selects mode 1, the cache-clearing path.
     */
    public PlaylistActionTask(CacheKey episode, MainActivity mainActivity) {
        this.mode = 1;
        this.entry = episode;
        this.activity = mainActivity;
    }

    public PlaylistActionTask(MainActivity mainActivity, CacheKey episode, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.entry = episode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        CacheKey episode = this.entry;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                // The tab is refreshed only while nothing is loading, the source is unchanged,
                // favorites-only is on and the content type is "live"; in every other case nothing
                // happens.
                if (!mainActivity.isLoading2 && Intrinsics.areEqual(mainActivity.currentSource, episode) && mainActivity.favoritesOnly && Intrinsics.areEqual(mainActivity.contentType2, "live")) {
                    mainActivity.refreshCurrentTab(false);
                    return;
                }
                return;
            case 1:
                if (episode != null) {
                    CatalogRepository catalogStore = mainActivity.catalogRepository();
                    CatalogStore database = catalogStore.database;
                    // Deletes run under the store's lock. An m3u source is deleted only when
                    // m3uCache is present, an xtream source has its catalog_item and catalog_meta
                    // rows removed by source key, and other types skip the database step.
                    synchronized (database.lock) {
                        String type = episode.type;
                        if (Intrinsics.areEqual(type, "m3u") && database.m3uCache != null) {
                            CatalogStore2 m3uStore = database.m3uStore();
                            m3uStore.deleteSource(episode);
                        } else if (Intrinsics.areEqual(type, "xtream")) {
                            String sourceKey = CatalogStore.sourceKey(episode);
                            SqlDatabase openDatabase = database.openDatabase();
                            String[] strArr = {sourceKey};
                            openDatabase.delete("catalog_item", "source_key=?", strArr);
                            openDatabase.delete("catalog_meta", "source_key=?", strArr);
                        }
                    }
                    // Outside the lock, the in-memory state entries for all three content types
                    // are dropped for this source, whatever its type.
                    Iterator it = ArraysKt.asList(new String[]{"live", "movie", "series"}).iterator();
                    while (it.hasNext()) {
                        catalogStore.stateCache.remove(CatalogRepository.cacheKey(episode, (String) it.next()));
                    }
                } else {
                    mainActivity.catalogRepository().clearAll();
                }
                // This runs after both branches, so the EPG and playlist caches are cleared even
                // when only one source was dropped.
                PlaylistUtilsKt.clearEpgCache(mainActivity);
                PlaylistUtil.clearCache(mainActivity);
                return;
            default:
                // Cleared before any check, so this happens even when the guard below fails.
                mainActivity.channelSource = null;
                if (mainActivity.catalogAdapter.active && Intrinsics.areEqual(mainActivity.currentSource, episode) && mainActivity.playbackActive && !mainActivity.isLoading2) {
                    // A playback state of 3, or being paused with no player error, ends the check:
                    // the adapter is reset and auto zap is turned off.
                    if (mainActivity.player.getPlaybackState() == 3) {
                        mainActivity.catalogAdapter.reset();
                        mainActivity.setAutoZap(false);
                        return;
                    }
                    if (!mainActivity.player.getPlayWhenReady()) {
                        if (mainActivity.player.getPlayerError() == null) {
                            mainActivity.catalogAdapter.reset();
                            mainActivity.setAutoZap(false);
                            return;
                        }
                    }
                    // With auto zap on, only the timeout is scheduled again.
                    if (!mainActivity.autoZapEnabled) {
                        ChannelEntry channelEntry = mainActivity.currentChannel2;
                        if (channelEntry != null) {
                            // The current channel's id is recorded so the search below skips it.
                            mainActivity.activeRequests4.add(channelEntry.id);
                        }
                        ChannelEntry nextEntry = null;
                        // Try at most a few other playlists before giving up
                        if (mainActivity.activeRequests4.size() < 3) {
                            // The search runs only while fewer than three ids are recorded and
                            // takes the first channel that is not recorded and passes isAllowed;
                            // e.g. after one failure the set holds one id, so a search runs.
                            Iterator channelIterator = mainActivity.allChannels().iterator();
                            while (channelIterator.hasNext()) {
                                ChannelEntry candidate = (ChannelEntry) channelIterator.next();
                                if (!mainActivity.activeRequests4.contains(candidate.id) && mainActivity.isAllowed(candidate)) {
                                    nextEntry = candidate;
                                    break;
                                }
                            }
                        }
                        if (nextEntry != null) {
                            mainActivity.activeRequests4.add(nextEntry.id);
                            // The chosen id is recorded before playback starts so it is not picked
                            // again, and a timeout is armed for this attempt.
                            mainActivity.startPlayback(nextEntry);
                            mainActivity.scheduleTimeout(episode);
                            return;
                        }
                        // When no candidate is left and playNextItem returns false, playback
                        // stops, a toast is shown and the settings are rebuilt on the PLAYLIST
                        // category.
                        if (!mainActivity.playNextItem()) {
                            mainActivity.catalogAdapter.reset();
                            mainActivity.stopPlayback();
                            mainActivity.showToast(LocalizedStrings.translate(mainActivity, "No working playlist found. Check your connection or try another saved playlist."));
                            mainActivity.selectedCategory = "PLAYLIST";
                            mainActivity.rebuildSettings();
                            return;
                        }
                        return;
                    }
                    mainActivity.scheduleTimeout(episode);
                }
                return;
        }
    }
}
