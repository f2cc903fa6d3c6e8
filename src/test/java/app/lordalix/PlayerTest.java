package app.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.media3.common.Player;

import android.net.ConnectivityManager;

import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import stubs.XtreamServer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.lordalix.ui.CacheKey;
import app.lordalix.ui.ChannelEntry;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /** Launches the app and selects the stand-in's Xtream account as the playlist (as the Xtream form does). */
    private static MainActivity start() throws Exception {
        MainActivity a = AppRun.launch().get();
        a.applyLibrary(new CacheKey("MY-1", "xtream", StandIns.xtreamUrl(), "demo", "demo", ""));
        AppRun.waitUntil("live channels", 20000, () -> channel(a, "Cartoon Time") != null);
        // The start-up auto-play plays a channel and checks it 15 s later; a user picks after that.
        AppRun.waitUntil("start-up auto-play checked", 30000, () -> !a.autoSwitch && !a.playbackActive
                && a.player.getPlaybackState() == Player.STATE_READY);
        return a;
    }

    private static ChannelEntry channel(MainActivity a, String name) {
        for (ChannelEntry e : a.allChannels()) {
            if (name.equals(e.name)) return e;
        }
        return null;
    }

    /** Picks a live channel in the list as the user does (the channel row's click). */
    private static void pick(MainActivity a, String name) {
        a.openChannel(channel(a, name), "live");
    }

    /** A live stream plays (READY, position moving); full screen, the volume key shows the HUD. */
    @Test
    public void streamPlaysAndVolumeKeyShowsHud() throws Exception {
        MainActivity a = start();
        pick(a, "Cartoon Time");
        playing(a);
        pick(a, "Cartoon Time"); // the playing channel again: full screen
        assertTrue(a.inPlayerMode);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        TextView hud = AppRun.byTag(a, "playback-hud-label");
        assertTrue("HUD shown", hud != null && hud.isShown());
        assertTrue(hud.getText().toString(), hud.getText().toString().startsWith("Volume"));
    }

    private static String shown(MainActivity a, String tag) {
        TextView v = AppRun.byTag(a, tag);
        return v != null && v.isShown() ? v.getText().toString() : "";
    }

    private static void playing(MainActivity a) {
        AppRun.waitUntil("playing", 20000, () -> a.player.getPlaybackState() == Player.STATE_READY && a.player.isPlaying());
        // A live window may move the position back once: measure from the lowest position seen.
        long[] low = {a.player.getCurrentPosition()};
        AppRun.waitUntil("position advancing", 10000, () -> {
            low[0] = Math.min(low[0], a.player.getCurrentPosition());
            return a.player.isPlaying() && a.player.getCurrentPosition() > low[0] + 500;
        });
    }

    /** The stream server stops mid-play: "Reconnecting…", and playback resumes when it is back. */
    @Test
    public void serverStopReconnectsAndResumes() throws Exception {
        MainActivity a = start();
        pick(a, "City News");
        playing(a);
        int port = StandIns.xtream.port();
        StandIns.xtream.stop();
        try {
            AppRun.waitUntil("Reconnecting…", 30000, () -> shown(a, "app-toast").equals("Reconnecting\u2026"));
        } finally {
            StandIns.xtream = new XtreamServer(port, Path.of("stubs/xtream"));
        }
        playing(a);
        assertEquals("City News", a.currentChannel2.name);
    }

    /** The system reports the network lost: the player says so. */
    @Test
    public void networkLossShowsMessage() throws Exception {
        MainActivity a = start();
        pick(a, "City News");
        playing(a);
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback cb : Shadows.shadowOf(cm).getNetworkCallbacks()) {
            cb.onLost(cm.getActiveNetwork());
        }
        AppRun.waitUntil("network-loss message", 5000, () -> hasText(a, "No network connection. Playback resumes when it returns."));
    }

    private static boolean hasText(MainActivity a, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        }
        for (android.view.View v : found) {
            if (v.isShown()) return true;
        }
        return false;
    }

    /** A channel the provider answers with HTTP 406 gets the connection-limit explanation. */
    @Test
    public void http406IsExplained() throws Exception {
        MainActivity a = start();
        pick(a, "Full Arena");
        AppRun.waitUntil("406 explanation", 30000, () -> hasText(a, "The provider refused this stream (HTTP 406). Typical causes are a connection limit on the account, a channel that is offline or not included, or a temporary panel reject."));
    }

    /** A channel the provider answers with HTTP 404 gets the not-found explanation. */
    @Test
    public void http404IsExplained() throws Exception {
        MainActivity a = start();
        pick(a, "Gone Channel");
        AppRun.waitUntil("failure toast", 30000, () -> shown(a, "app-toast").equals("Playback failed. Choose another channel."));
        a.showAudioDetails(); // About ▸ "Playback / audio details"
        assertTrue(hasText(a, "The requested stream resource was not found. Ask the provider to check this channel."));
    }
}
