/*
 * Zero-argument callback whose invoke runs one of nineteen MainActivity behaviours, chosen by the
 * action code given at construction (codes 0 to 17 plus a default). Codes 0 to 5, code 16 and the
 * default perform a UI side effect and return Unit. Code 6 returns a cache key string, codes 7 to
 * 15 build and return a helper object wired to the activity, and code 17 returns a Boolean telling
 * the caller whether the event was handled. The code is fixed per instance, so each behaviour
 * needs its own ActivityTask.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import app.lordalix.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class ActivityTask implements Function0 {
    public final int action;
    public final MainActivity activity;

    public ActivityTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        boolean result = true;
        Unit unit = Unit.INSTANCE;
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                Set set = MainActivity.contentTypes;
                activity.showEpgPanel(true);
                return unit;
            }
            case 1: {
                Set set = MainActivity.contentTypes;
                activity.refreshPanels();
                return unit;
            }
            case 2: {
                Set set = MainActivity.contentTypes;
                activity.hideEpgPanel();
                return unit;
            }
            case 3: {
                Dialog loadingDialog = activity.loadingDialog;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                activity.retryLoad();
                return unit;
            }
            case 4: {
                Set set = MainActivity.contentTypes;
                activity.openSettings();
                return unit;
            }
            case 5:
                // The guide opens only while the live content type is selected; for any other type
                // the user gets a translated toast instead.
                if (Intrinsics.areEqual(activity.contentType, "live")) {
                    MainActivity.showTvGuide(activity);
                } else {
                    activity.showToast(LocalizedStrings.translate(activity, "TV guide is available for live channels."));
                }
                return unit;
            case 6:
                // Favourites-only mode uses the fixed key "favorites"; otherwise
                // PlaylistUtilsKt.channelsCacheKey derives the key from the selected category.
                return activity.favoritesOnly ? "favorites" : PlaylistUtilsKt.channelsCacheKey(activity.selectedCategory);
            case 7: {
                Set set = MainActivity.contentTypes;
                return new PlaybackHud(activity);
            }
            case 8: {
                Set set = MainActivity.contentTypes;
                File noBackupFilesDir = activity.getNoBackupFilesDir();
                // The catalog directory sits under the no-backup files directory, which is
                // app-private storage excluded from automatic backup.
                File file = new File(noBackupFilesDir, "catalog");
                return new CatalogRepository(activity, file);
            }
            case 9: {
                Set set = MainActivity.contentTypes;
                // Mode 0 is Context.MODE_PRIVATE. The list holds the library preferences first,
                // then the app settings.
                return CollectionsKt.listOf(new SharedPreferences[]{activity.getSharedPreferences("library_preferences", 0),
                        activity.getSharedPreferences("app_settings", 0)});
            }
            case 10: {
                Set set = MainActivity.contentTypes;
                ActionRunner runner = new ActionRunner(activity, 19);
                return new RequestCancelHandle(runner);
            }
            case 11: {
                Set set = MainActivity.contentTypes;
                return new PreferenceChangeListener(activity);
            }
            case 12: {
                Set set = MainActivity.contentTypes;
                PlaybackHud label = activity.getImdbLabel();
                return new VolumeKeyHandler(activity, label);
            }
            case 13: {
                Set set = MainActivity.contentTypes;
                MainActivity activity2 = this.activity;
                PlaybackHud label = activity2.getImdbLabel();
                ActionRunner overlayTimer = new ActionRunner(activity2, 25);
                Configuration configuration = activity2.getResources().getConfiguration();
                // Masking with 0xf keeps only the UI mode type bits of uiMode.
                int uiModeType = configuration.uiMode & 0xf;
                DeviceType tv = DeviceType.TV;
                DeviceType deviceType;
                PackageManager packageManager;
                // 4 is the television UI mode type
                if (uiModeType != 4
                        && !(packageManager = activity2.getPackageManager()).hasSystemFeature("android.software.leanback")
                        && !packageManager.hasSystemFeature("android.hardware.type.television")) {
                    // Without any television signal, a smallest width of 600 dp or more counts as
                    // a tablet and anything narrower as a phone; for example, 720 dp gives TABLET
                    // and 411 dp gives PHONE. Only the TV-or-not result is passed on below.
                    deviceType = configuration.smallestScreenWidthDp >= 600 ? DeviceType.TABLET : DeviceType.PHONE;
                } else {
                    deviceType = tv;
                }
                boolean isTv = deviceType == tv;
                MainActivityCallback callback = new MainActivityCallback(activity2, 16);
                ActionRunner runner = new ActionRunner(activity2, 27);
                return new BrightnessGestureController(activity2, label, overlayTimer, isTv, callback, runner);
            }
            case 14: {
                // vault is a late-initialised property. Reaching this branch before it is set
                // throws UninitializedPropertyAccessException, so the throw null after the call is
                // never reached.
                ChannelRepository store = activity.vault;
                if (store == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("vault");
                    throw null;
                }
                MainActivityCallback localCallback = new MainActivityCallback(activity, 5);
                return new LocalSourceStore(store, localCallback);
            }
            case 15: {
                Set set = MainActivity.contentTypes;
                return new NetworkWatcher(activity);
            }
            case 16: {
                Set set = MainActivity.contentTypes;
                activity.reloadChannels(false);
                return unit;
            }
            case 17: {
                PlaylistPanel syncController = activity.dataSource;
                // The result starts true. A busy dataSource, or dismissPlayerDialog returning
                // true, leaves it true with nothing else done. Otherwise handleExit runs and true
                // is returned when there is no current source; when a source exists the result is
                // false. isBusy is asked only when dataSource is non-null.
                if ((syncController == null || !syncController.isBusy()) && !activity.dismissPlayerDialog()) {
                    boolean noSource = activity.currentSource == null;
                    if (noSource) {
                        activity.handleExit();
                    }
                    if (!noSource) {
                        result = false;
                    }
                }
                return result;
            }
            default: {
                // The default code only dismisses the loading dialog, if one is set; code 3 does
                // the same and then retries.
                Dialog loadingDialog = activity.loadingDialog;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                return unit;
            }
        }
    }
}
