/*
 * Reports network gain and loss to MainActivity by posting a PlayerTask2 to its mainHandler, with
 * code 25 when a network becomes available and 24 when one is lost.
 */
package app.lordalix.ui;

import android.net.ConnectivityManager;
import android.net.Network;

import app.lordalix.MainActivity;

public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;
    public NetworkWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAvailable(Network network) {
        // Posting puts the work on the handler's thread instead of running it inside the callback.
        this.activity.mainHandler.post(new PlayerTask2(this.activity, 25));
    }

    @Override
    public final void onLost(Network network) {
        this.activity.mainHandler.post(new PlayerTask2(this.activity, 24));
    }
}
