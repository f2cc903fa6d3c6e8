/*
 * Clears the stored login and reconnects, but only if the activity still holds the user name and
 * token it had when this task was created.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

public final class ClearTokenTask implements Runnable {
    public final MainActivity activity;
    public final String expectedName;
    public final String expectedToken;
    public final boolean enable;

    public ClearTokenTask(MainActivity activity, String userName, String token, boolean flag) {
        this.activity = activity;
        this.expectedName = userName;
        this.expectedToken = token;
        this.enable = flag;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        String userName = this.expectedName;
        String token = this.expectedToken;
        boolean flag = this.enable;
        if (activity.destroyed || !kotlin.jvm.internal.Intrinsics.areEqual(activity.userName, userName) || !kotlin.jvm.internal.Intrinsics.areEqual(activity.token, token)) {
            return;
        }
        // The user name is blanked and the secure value under "token" is removed before
        // connectPortal runs with the activity's token and the inverted flag.
        activity.userName = "";
        ChannelRepository vault = activity.vault;
        vault.removeSecureValue("token");
        activity.connectPortal(activity.token, !flag, null);
    }
}
