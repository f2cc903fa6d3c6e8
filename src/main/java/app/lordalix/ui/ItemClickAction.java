package app.lordalix.ui;

import android.app.AlertDialog;

import app.lordalix.MainActivity;

import java.util.Set;

/**
 * Mode 0 opens the download menu for a My List item. Every other mode plays a live channel.
 */
public final class ItemClickAction implements j1.l_2 {
    public final int mode;
    public final MainActivity activity;
    public final CacheKey source;

    public ItemClickAction(MainActivity mainActivity, CacheKey cacheKey, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.source = cacheKey;
    }

    @Override
    public final Object a(Object obj) {
        X0.g_2 unit = X0.g_2.a;
        CacheKey source = this.source;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0: {
                MyListItem item = (MyListItem) obj;
                Set set = MainActivity.contentTypes;
                k1.f_2.e(item, "item");
                // The tap is ignored if the active source changed after this action was built, so
                // a stale list cannot act on another source.
                if (!k1.f_2.a(mainActivity.currentSource, source)) {
                    return unit;
                }
                Object result;
                // Any Throwable from obtaining the offline manager is caught here, so a failure
                // becomes a toast instead of a crash.
                try {
                    result = OfflineManager.keyHelper.obtain(mainActivity);
                } catch (Throwable e) {
                    result = new X0.b_2(e);
                }
                if (X0.c_2.a(result) != null) {
                    mainActivity.showToast("Offline storage is unavailable.");
                    return unit;
                }
                OfflineManager offlineManager = (OfflineManager) result;
                String sourceKey = mainActivity.buildSourceKey(source, item.sourceId);
                Channel channel = item.channel;
                // A completed download offers "Open", and anything else offers "Retry". Both menus
                // offer removal.
                boolean downloaded = offlineManager.findCompletedDownload(channel, sourceKey) != null;
                AlertDialog alertDialog = new AlertDialog.Builder(mainActivity).setTitle(channel.name).setItems(downloaded ? new String[]{"Open downloaded title", "Remove download"} : new String[]{"Retry download", "Remove download"}, new DownloadRetryListener(offlineManager, item, downloaded, mainActivity)).setNegativeButton(LocalizedStrings.translate(mainActivity, "Close"), null).create();
                k1.f_2.d(alertDialog, "create(...)");
                mainActivity.showDialog(alertDialog);
                return unit;
            }
            default: {
                Channel channel = (Channel) obj;
                Set set = MainActivity.contentTypes;
                k1.f_2.e(channel, "channel");
                // Plays only while the activity is alive, live mode is active and the source is
                // unchanged.
                if (!mainActivity.destroyed && mainActivity.liveActive && k1.f_2.a(mainActivity.currentSource, source)) {
                    mainActivity.playChannel(channel);
                    mainActivity.hideOverlays();
                }
                return unit;
            }
        }
    }
}
