package app.lordalix.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/**
 * Form-factor test with the same rules as MediaHelpers.isTelevision and ActivityTask: a TV is a
 * television UI mode or a device with leanback/television features; any other device with a
 * smallest width of 600 dp or more is a tablet.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if ((configuration.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)) {
            return false;
        }
        return configuration.smallestScreenWidthDp >= 600;
    }
}
