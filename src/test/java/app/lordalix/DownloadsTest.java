/*
 * Robolectric tests of offline downloads, driven through the screens as a user would. Each test
 * launches MainActivity, sets the shadow network to Wi-Fi or mobile data, and queues a title from
 * its details page. It then polls My List ▸ Downloads, finding views by tag and by text. The
 * helpers build on each other: download is queue plus a wait for "Downloaded"; status and
 * downloadMenu both find the title's card through card; downloadMenu clicks that card and returns
 * the dialog it opens. The offline store is a static singleton, so it is cleared before every
 * test.
 */
package app.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.Player;

import java.nio.file.Path;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.lordalix.ui.OfflineManager;
import stubs.XtreamServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /** The device's network is Wi-Fi (unmetered). */
    static void onWifi() {
        // Sets both the legacy NetworkInfo and the capabilities of the active network, so code
        // that reads either API sees the same Wi-Fi state.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // NOT_METERED is what makes this network unmetered; onMobileData adds the same
        // capabilities except this one.
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        // The capabilities are keyed by cm.getActiveNetwork(), so they attach to the network that
        // the shadow currently reports as active.
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The device's network is mobile data (cellular, metered). */
    static void onMobileData() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // No NOT_METERED capability is added, so this network counts as metered and an
        // unmetered-only job should not run on it.
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The offline store is one per process: each test starts the app afresh. */
    @Before
    public void newProcess() {
        // Clearing the static means a store left over from a previous test, with its queue and
        // files, is not reused here.
        OfflineManager.instance = null;
    }

    @Test
    public void downloadingAMovieShowsItDoneInMyList() throws Exception {
        MainActivity a = VodTest.withXtream();
        onWifi();
        download(a, "Quiet Harbour");
    }

    /** With the provider unreachable the downloaded movie plays from the device; "Remove download" deletes it. */
    @Test
    public void aDownloadedMoviePlaysOfflineAndRemoveDownloadDeletesIt() throws Exception {
        // Works on a private copy of the data and a server of its own, so stopping this server
        // later does not affect the shared one. It asks for port 0 and reads the port actually
        // used back from port().
        Path data = StandIns.xtreamDataCopy();
        XtreamServer provider = new XtreamServer(0, data);
        try {
            MainActivity a = AppRun.launch().get();
            onWifi();
            // The source points at this test's own server, so stopping it makes only this
            // account's provider unreachable.
            a.analyticsTracker.addPlaylist("http://127.0.0.1:" + provider.port(), "demo", "demo", "MY-1");
            AppRun.waitUntil("source saved", 20000, () -> a.currentSource != null);
            download(a, "Quiet Harbour");
            // Stopped before playback, so a READY state can only come from the downloaded file.
            // The finally block stops it again whether the test passes or fails.
            provider.stop();
            AlertDialog menu = downloadMenu(a, "Quiet Harbour");
            // Item 0 of the download menu plays the title, as in the Smart Downloads test; item 1
            // (used below) is the removal entry.
            Shadows.shadowOf(menu).clickOnItem(0);
            AppRun.waitUntil("the downloaded movie playing", 30000, () -> a.player.getCurrentMediaItem() != null
                    && a.player.getPlaybackState() == Player.STATE_READY && a.player.getPlayerError() == null);
            // The played item's URI still carries movie 202's stream path for this account, which
            // ties the playing item to the downloaded movie.
            assertTrue(a.player.getCurrentMediaItem().localConfiguration.uri.toString().contains("/movie/demo/demo/202."));
            a.stopPlayback();
            // After playback stops, My List ▸ Downloads is shown again so that the card can be
            // selected a second time.
            a.showDownloads(false);
            Shadows.shadowOf(downloadMenu(a, "Quiet Harbour")).clickOnItem(1);
            // A missing downloads row counts as success as well as a row without the card, so the
            // wait also passes if the row is gone entirely.
            AppRun.waitUntil("the download gone from My List", 20000, () -> {
                View row = AppRun.byTag(a, "mylist-downloads-row");
                return row == null || card(row, "Quiet Harbour") == null;
            });
        } finally {
            provider.stop();
        }
    }

    /** On mobile data a queued download waits; once on Wi-Fi the download job the app booked fetches it. */
    @Test
    public void onMobileDataAQueuedDownloadWaitsForWifi() throws Exception {
        MainActivity a = VodTest.withXtream();
        onMobileData();
        queue(a, "The Long Road");
        // First waits for the queued text. It then lets the app run 5 s more and checks the text
        // has not changed, which shows that nothing started on the metered network.
        AppRun.waitUntil("the queued card", 20000, () -> "Download queued · Wi-Fi only".equals(status(a, "The Long Road")));
        AppRun.run(5000);
        assertEquals("Download queued · Wi-Fi only", status(a, "The Long Road"));
        // The job booked under OfflineDownloadJob.jobId must require an unmetered network; the
        // scheduler keeps it pending until one is available.
        JobInfo job = a.getSystemService(JobScheduler.class).getPendingJob(OfflineDownloadJob.jobId);
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
        onWifi();
        // Robolectric does not run scheduled jobs by itself. The test switches to Wi-Fi and then
        // calls onStartJob(null) on the service directly, in place of the scheduler.
        Robolectric.setupService(OfflineDownloadJob.class).onStartJob(null);
        AppRun.waitUntil("download done in My List", 60000, () -> String.valueOf(status(a, "The Long Road")).startsWith("Downloaded"));
    }

    /** With Smart Downloads on, watching a downloaded episode to its end downloads the next and removes the watched one. */
    @Test
    public void smartDownloadsReplaceTheWatchedEpisode() throws Exception {
        MainActivity a = VodTest.withXtream();
        onWifi();
        // Turns Smart Downloads on in Settings ▸ MEDIA. The view tagged playback-series then leads
        // to the series posters awaited next.
        SettingsTest.openSettings(a, "MEDIA");
        SettingsTest.clickText(a, "Smart Downloads");
        AppRun.byTag(a, "playback-series").performClick();
        AppRun.waitUntil("series poster", 20000, () -> VodTest.poster(a, "Harbour Watch") != null);
        VodTest.poster(a, "Harbour Watch").performClick();
        AppRun.waitUntil("episodes", 20000, () -> VodTest.detailsShow(a, "Low Tide"));
        VodTest.inDetails(a, "detail-download").performClick(); // the first episode
        a.episodeData.dismiss();
        a.stopPlayback();
        a.showDownloads(false);
        // The card titles as My List shows them; episode 1's stream is recognised below by
        // "/3011." in the playing URI.
        String watched = "Harbour Watch - S01E01 - The Pier", next = "Harbour Watch - S01E02 - Low Tide";
        AppRun.waitUntil("episode 1 downloaded", 60000, () -> String.valueOf(status(a, watched)).startsWith("Downloaded"));
        Shadows.shadowOf(downloadMenu(a, watched)).clickOnItem(0);
        // STATE_ENDED on the item whose URI contains "/3011." means episode 1 itself played to its
        // end, not some other item.
        AppRun.waitUntil("episode 1 played to its end", 60000, () -> VodTest.playingUri(a).contains("/3011.")
                && a.player.getPlaybackState() == Player.STATE_ENDED);
        a.stopPlayback();
        a.showDownloads(false);
        // Both conditions must hold at once: episode 2 is downloaded and episode 1's card has left
        // the row.
        AppRun.waitUntil("episode 2 downloaded in its place", 60000, () -> String.valueOf(status(a, next)).startsWith("Downloaded")
                && card(AppRun.byTag(a, "mylist-downloads-row"), watched) == null);
    }

    /** Opens a movie's details, downloads it and waits for it done in My List ▸ Downloads. */
    static void download(MainActivity a, String name) {
        queue(a, name);
        // String.valueOf turns a null status (no card yet) into "null", so startsWith returns
        // false instead of throwing while the card is not there.
        AppRun.waitUntil("download done in My List", 60000, () -> String.valueOf(status(a, name)).startsWith("Downloaded"));
    }

    /** Opens a movie's details, selects Download and opens My List ▸ Downloads. */
    static void queue(MainActivity a, String name) {
        VodTest.openMovie(a, name);
        AppRun.waitUntil("download button", 20000, () -> VodTest.inDetails(a, "detail-download") != null);
        VodTest.inDetails(a, "detail-download").performClick();
        // The toast must read exactly the queued text; contentEquals compares the CharSequence
        // without converting it.
        AppRun.waitUntil("queued toast", 20000, () -> AppRun.byTag(a, "app-toast") != null
                && "Download queued · Wi-Fi only".contentEquals(((TextView) AppRun.byTag(a, "app-toast")).getText()));
        // Closes the details dialog so that My List can be shown and used.
        a.episodeData.dismiss();
        // Downloads wait while something plays (the live preview here); the user stops it.
        a.stopPlayback();
        a.showDownloads(false);
    }

    /** The download status on the title's card in My List ▸ Downloads, or null. */
    static String status(MainActivity a, String name) {
        View row = AppRun.byTag(a, "mylist-downloads-row");
        View card = row == null ? null : card(row, name);
        // Reads the first view tagged mylist-download-status inside the card; with no card or no
        // status view the result is null.
        List<View> status = card == null ? List.of() : VodTest.find(card, v -> "mylist-download-status".equals(v.getTag()));
        return status.isEmpty() ? null : String.valueOf(((TextView) status.get(0)).getText());
    }

    /** The My List card of this title in a shelf row, or null. */
    static View card(View row, String name) {
        // A card matches only if some TextView in it equals the name exactly, so "Quiet Harbour"
        // does not match a card titled "Quiet Harbour 2".
        List<View> cards = VodTest.find(row, v -> "mylist-card".equals(v.getTag())
                && !VodTest.find(v, t -> t instanceof TextView && name.contentEquals(((TextView) t).getText())).isEmpty());
        return cards.isEmpty() ? null : cards.get(0);
    }

    /** Selects the title's card in My List ▸ Downloads; returns the download menu it opens. */
    static AlertDialog downloadMenu(MainActivity a, String name) {
        // Waits for both the row and the card before clicking, because either can be null while My
        // List is still being built.
        AppRun.waitUntil("the download card", 20000, () -> AppRun.byTag(a, "mylist-downloads-row") != null
                && card(AppRun.byTag(a, "mylist-downloads-row"), name) != null);
        card(AppRun.byTag(a, "mylist-downloads-row"), name).performClick();
        // Waits for an AlertDialog that is showing and contains "Remove download", so an earlier
        // dialog (such as the details one) is not taken for the menu.
        AppRun.waitUntil("the download menu", 10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && SourcesTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remove download") != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
