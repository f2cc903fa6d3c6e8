package app.lordalix;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /** The device's network is Wi-Fi (unmetered). */
    static void onWifi() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void downloadingAMovieShowsItDoneInMyList() throws Exception {
        MainActivity a = VodTest.withXtream();
        onWifi();
        VodTest.openMovie(a, "Quiet Harbour");
        AppRun.waitUntil("download button", 20000, () -> VodTest.inDetails(a, "detail-download") != null);
        VodTest.inDetails(a, "detail-download").performClick();
        AppRun.waitUntil("queued toast", 20000, () -> AppRun.byTag(a, "app-toast") != null
                && "Download queued · Wi-Fi only".contentEquals(((TextView) AppRun.byTag(a, "app-toast")).getText()));
        a.episodeData.dismiss();
        // Downloads wait while something plays (the live preview here); the user stops it.
        a.stopPlayback();
        a.showDownloads(false);
        AppRun.waitUntil("download done in My List", 60000, () -> {
            View row = AppRun.byTag(a, "mylist-downloads-row");
            return row != null && !VodTest.find(row, v -> v instanceof TextView && "Quiet Harbour".contentEquals(((TextView) v).getText())).isEmpty()
                    && !VodTest.find(row, v -> "mylist-download-status".equals(v.getTag())
                            && String.valueOf(((TextView) v).getText()).startsWith("Downloaded")).isEmpty();
        });
    }
}
