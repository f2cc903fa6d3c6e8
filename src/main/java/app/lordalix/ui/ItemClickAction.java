/*
 * Click handler that either offers download actions for a saved list item or plays a live channel,
 * depending on mode. In both modes it acts only while the activity still shows the source the
 * handler was created for. Mode 0 looks up the offline store and opens a dialog whose choices
 * depend on whether a completed download exists. Other modes start playback and close the
 * overlays.
 */
package app.lordalix.ui;

import android.app.AlertDialog;

import app.lordalix.MainActivity;

import java.util.Set;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
public final class ItemClickAction implements Function1 {
    public final int mode;
    public final MainActivity activity;
    public final CacheKey source;

    public ItemClickAction(MainActivity mainActivity, CacheKey cacheKey, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.source = cacheKey;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        CacheKey source = this.source;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0: {
                MyListItem item = (MyListItem) obj;
                Set set = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter(item, "item");
                // A click that arrives after the user switched to another source is dropped.
                if (!Intrinsics.areEqual(mainActivity.currentSource, source)) {
                    return unit;
                }
                Object result;
                // Any exception from getting the offline store is wrapped as a Result.Failure, so
                // it is reported by a toast instead of propagating.
                try {
                    result = OfflineManager.getInstance(mainActivity);
                } catch (Throwable e) {
                    result = new Result.Failure(e);
                }
                if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
                    mainActivity.showToast("Offline storage is unavailable.");
                    return unit;
                }
                OfflineManager offlineManager = (OfflineManager) result;
                String sourceKey = mainActivity.buildSourceKey(source, item.sourceId);
                ChannelEntry channel = item.channel;
                // The key combines the source with the item's sourceId; a found completed download
                // selects the "Open" choices, otherwise "Retry".
                boolean downloaded = offlineManager.findCompletedDownload(channel, sourceKey) != null;
                AlertDialog alertDialog = new AlertDialog.Builder(mainActivity).setTitle(channel.name).setItems(downloaded ? new String[]{"Open downloaded title", "Remove download"} : new String[]{"Retry download", "Remove download"}, new DownloadRetryListener(offlineManager, item, downloaded, mainActivity)).setNegativeButton(LocalizedStrings.translate(mainActivity, "Close"), null).create();
                Intrinsics.checkNotNullExpressionValue(alertDialog, "create(...)");
                mainActivity.showDialog(alertDialog);
                return unit;
            }
            default: {
                ChannelEntry channel = (ChannelEntry) obj;
                Set set = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter(channel, "channel");
                // Playback requires that the activity is not destroyed, that live view is active
                // and that the source is unchanged.
                if (!mainActivity.destroyed && mainActivity.liveActive && Intrinsics.areEqual(mainActivity.currentSource, source)) {
                    mainActivity.playChannel(channel);
                    mainActivity.hideOverlays();
                }
                return unit;
            }
        }
    }
}
