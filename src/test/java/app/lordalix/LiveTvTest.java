/*
 * Robolectric tests of live TV against the Xtream test server. Each test launches the app, adds an
 * account through analyticsTracker.addPlaylist and then drives the screens by clicking rows found
 * by their text and by dispatching key events. Every wait polls with AppRun.waitUntil. The view
 * helpers texts, rowWithText and find walk the view tree depth-first in child order. watch chains
 * them: open a group, play a channel, then click it again for full screen. The account name passed
 * to addPlaylist selects how the server answers; the fallback and no-working-channel tests use
 * "flaky" and "down".
 */
package app.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.lordalix.ui.ChannelEntry;

/** Live TV: an Xtream source on the stand-in, its groups and channels, playing, zapping, resume, fallback. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

    /** Adds the stand-in's account as the PLAYLIST page's Add button does and waits for its live list. */
    static MainActivity withSource() throws Exception {
        // "Sports" appearing among the group texts is taken as the sign that the live list has
        // loaded.
        MainActivity a = AppRun.launch().get();
        a.analyticsTracker.addPlaylist(StandIns.xtreamUrl(), "demo", "demo", a.analyticsTracker.nextPlaylistName());
        AppRun.waitUntil("the live groups", 20000, () -> texts(AppRun.byTag(a, "live-groups-list")).contains("Sports"));
        return a;
    }

    /**
     * Collects every TextView's text in pre-order, empty texts included. For example, a row
     * holding "1" and "City News" adds both strings in that order.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /**
     * Returns the first TextView whose text contains the given text as a substring, not its row.
     * Callers that need a clickable view climb its parents, as the settings tests do.
     */
    static View rowWithText(View root, String text) {
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).contains(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = rowWithText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /**
     * Prints the channel, player and app state in one line, so a timed-out wait leaves a record of
     * what the app was doing.
     */
    static void diag(MainActivity a) {
        System.out.println("DIAG ch=" + (a.currentChannel2 == null ? null : a.currentChannel2.name + " " + a.currentChannel2.url)
                + " player=" + a.player + (a.player == null ? "" : " state=" + a.player.getPlaybackState() + " err=" + a.player.getPlayerError()
                + " pwr=" + a.player.getPlayWhenReady() + " item=" + a.player.getCurrentMediaItem())
                + " full=" + a.inPlayerMode + " probe=" + a.catalogAdapter.active + " pa=" + a.playbackActive + " tried=" + a.activeRequests4
                + " zap=" + a.autoZapEnabled + " L2=" + a.isLoading2 + " busy=" + a.isBusy + " src=" + a.currentSource + " tgt=" + a.switchTarget + " sw=" + a.sourceSwitch.pending + " portal=" + a.isLoadingPortal + " wrap=" + a.appSettings.prefs.getAll() + " screen=" + texts(a.getWindow().getDecorView()));
    }

    /**
     * Returns "name|digits" for a visible banner and "" otherwise. After CH+ it reads "2  World
     * Report|" with no digits; while 3 is being typed it ends in "|3".
     */
    static String banner(MainActivity a) {
        app.lordalix.ui.ZapBannerView b = find(a.getWindow().getDecorView(), app.lordalix.ui.ZapBannerView.class);
        return b == null || b.getVisibility() != View.VISIBLE ? "" : b.nameView.getText() + "|" + b.digitsView.getText();
    }

    /**
     * Returns the first view of the type, including v itself, in depth-first order, or null.
     */
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * A press is a DOWN followed by an UP, as a remote sends it.
     */
    static void key(MainActivity a, int code) {
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
    }

    /**
     * On a timeout, prints diag and then rethrows the same AssertionError, so the test still fails
     * with its message.
     */
    static void waitPlaying(MainActivity a, String name, long ms) {
        try {
            // The player's own item, not the stream of the channel before it that may still play for a moment.
            AppRun.waitUntil(name + " playing", ms, () -> a.currentChannel2 != null && name.equals(a.currentChannel2.name)
                    && a.player != null && a.player.isPlaying() && a.player.getCurrentMediaItem() != null
                    && a.currentChannel2.url.equals(String.valueOf(a.player.getCurrentMediaItem().localConfiguration.uri)));
        } catch (AssertionError e) {
            diag(a);
            throw e;
        }
    }

    /** Picks a group and a channel row as the user does; a second OK on the playing row goes full screen. */
    static void watch(MainActivity a, String group, String channel) {
        // The group row, then the channel row, must exist before each click. Waiting until the
        // channel plays makes the second click land on the playing row, which switches to full
        // screen.
        AppRun.waitUntil("the " + group + " row", 5000, () -> rowWithText(AppRun.byTag(a, "live-groups-list"), group) != null);
        rowWithText(AppRun.byTag(a, "live-groups-list"), group).performClick();
        AppRun.waitUntil(group + " channels", 5000, () -> rowWithText(AppRun.byTag(a, "live-channels"), channel) != null);
        rowWithText(AppRun.byTag(a, "live-channels"), channel).performClick();
        waitPlaying(a, channel, 15000);
        rowWithText(AppRun.byTag(a, "live-channels"), channel).performClick();
        AppRun.waitUntil("full screen", 5000, () -> a.inPlayerMode);
    }

    /** Groups and channels of the source, OK plays full screen, CH+ and digits zap with the banner. */
    @Test
    public void listsGroupsAndChannelsPlaysFullScreenAndZaps() throws Exception {
        MainActivity a = withSource();
        assertTrue(texts(AppRun.byTag(a, "live-groups-list")).containsAll(List.of("News", "Sports", "Kids")));
        watch(a, "News", "City News");
        // Match Day is not in the News channel list, yet typing 3 below reaches it, so number
        // entry is not limited to the open group.
        assertTrue(!texts(AppRun.byTag(a, "live-channels")).toString().contains("Match Day"));
        key(a, android.view.KeyEvent.KEYCODE_CHANNEL_UP);
        // The banner names the target right after the key press, before the stream plays, with an
        // empty digits part.
        assertEquals("2  World Report|", banner(a));
        waitPlaying(a, "World Report", 10000);
        // The digit shows at once as "|3"; once the zap happens, the banner changes to Match Day's
        // number and name.
        key(a, android.view.KeyEvent.KEYCODE_3);
        assertTrue(banner(a), banner(a).endsWith("|3"));
        waitPlaying(a, "Match Day", 10000);
        assertEquals("3  Match Day|", banner(a));
        assertTrue(a.inPlayerMode);
    }

    /** On a TV, full screen puts its keys (CH +/-, GUIDE) in the key bar, which stays in sight below the player. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void fullScreenKeysShowInTheKeyBarBelowThePlayer() throws Exception {
        MainActivity a = withSource();
        watch(a, "News", "City News");
        // Lets layout settle so that the heights and positions below are measured.
        AppRun.run(200);
        View bar = AppRun.byTag(a, "key-bar");
        assertTrue(texts(bar).toString(), bar.isShown() && bar.getHeight() > 0 && texts(bar).containsAll(List.of("CH +/-", "GUIDE")));
        // Both positions are window coordinates. The player's bottom (top + height) must not pass
        // the bar's top: a player at 0 with height 400 needs the bar at 400 or lower.
        int[] player = new int[2], keys = new int[2];
        a.playerContainer.getLocationInWindow(player);
        bar.getLocationInWindow(keys);
        int playerEnd = player[1] + a.playerContainer.getHeight();
        assertTrue("the player ends at " + playerEnd + ", the bar starts at " + keys[1], playerEnd <= keys[1]);
    }

    /** "Continue at the other end" on: CH+ after the group's last channel plays its first one. */
    @Test
    public void wrapAroundSettingTakesChPlusFromLastToFirst() throws Exception {
        MainActivity a = withSource();
        a.openSettings();
        View settings = a.getWindow().getDecorView();
        AppRun.waitUntil("settings", 5000, () -> settings.findViewWithTag("settings-section-CONTROLS") != null);
        settings.findViewWithTag("settings-section-CONTROLS").performClick();
        AppRun.waitUntil("the CONTROLS rows", 5000, () -> rowWithText(settings, "Continue at the other end") != null);
        View row = rowWithText(settings, "Continue at the other end");
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        // The test closes a.loadingDialog itself before waiting for the live channels to come
        // back.
        a.loadingDialog.dismiss();
        AppRun.waitUntil("live again", 5000, () -> AppRun.byTag(a, "live-channels") != null);
        // World Report is the News group's last channel here, so with wrap-around on, CH+ must
        // land on channel 1.
        watch(a, "News", "World Report");
        key(a, android.view.KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals("1  City News|", banner(a));
        waitPlaying(a, "City News", 10000);
    }

    /** The channel last watched plays again when the app is started the next time. */
    @Test
    public void theLastChannelPlaysAgainAtTheNextStart() throws Exception {
        // The controller is kept so the first activity can go through pause, stop and destroy. The
        // second launch adds no account and must resume Match Day on its own.
        org.robolectric.android.controller.ActivityController<MainActivity> first = AppRun.launch();
        MainActivity a = first.get();
        a.analyticsTracker.addPlaylist(StandIns.xtreamUrl(), "demo", "demo", a.analyticsTracker.nextPlaylistName());
        AppRun.waitUntil("the live groups", 20000, () -> texts(AppRun.byTag(a, "live-groups-list")).contains("Sports"));
        watch(a, "Sports", "Match Day");
        first.pause().stop().destroy();
        MainActivity b = AppRun.launch().get();
        waitPlaying(b, "Match Day", 20000);
    }

    /**
     * Start-up auto-play falls back from a channel whose stream fails (HTTP 404 for this account)
     * to a working one.
     */
    @Test
    public void startUpFallsBackToAWorkingChannel() throws Exception {
        MainActivity a = AppRun.launch().get();
        a.analyticsTracker.addPlaylist(StandIns.xtreamUrl(), "flaky", "flaky", a.analyticsTracker.nextPlaylistName());
        waitPlaying(a, "World Report", 40000);
        // The collection that diag labels as tried must hold "101", so the start-up went through
        // that entry before reaching World Report.
        assertTrue(a.activeRequests4.contains("101"));
    }

    /**
     * A group longer than a page shows its first 400 channels; scrolling down near the end of the
     * pane loads the next page (LoadMoreScrollListener), so the group's last channel comes into view.
     */
    @Test
    public void aLongGroupLoadsItsNextPageWhenScrolledNearTheEnd() throws Exception {
        java.nio.file.Path data = StandIns.xtreamDataCopy();
        org.json.JSONObject db = new org.json.JSONObject(java.nio.file.Files.readString(data.resolve("data.json")));
        db.getJSONArray("live_categories").put(new org.json.JSONObject().put("category_id", "9").put("category_name", "Many").put("parent_id", 0));
        // Adds group 9 "Many" with 450 channels. For i = 1 the channel has num 101, stream_id 1001
        // and name "Many 001"; i = 450 gives "Many 450".
        for (int i = 1; i <= 450; i++) {
            db.getJSONArray("live_streams").put(new org.json.JSONObject().put("num", 100 + i).put("name", String.format("Many %03d", i))
                    .put("stream_type", "live").put("stream_id", 1000 + i).put("category_id", "9"));
        }
        java.nio.file.Files.writeString(data.resolve("data.json"), db.toString());
        // A server of this test's own on the edited copy, so the shared data keeps its usual
        // groups.
        stubs.XtreamServer provider = new stubs.XtreamServer(0, data);
        try {
            MainActivity a = AppRun.launch().get();
            a.analyticsTracker.addPlaylist("http://127.0.0.1:" + provider.port(), "demo", "demo", a.analyticsTracker.nextPlaylistName());
            AppRun.waitUntil("the Many group", 20000, () -> rowWithText(AppRun.byTag(a, "live-groups-list"), "Many") != null);
            rowWithText(AppRun.byTag(a, "live-groups-list"), "Many").performClick();
            app.lordalix.ui.ChannelListView2 pane = AppRun.byTag(a, "live-channels");
            AppRun.waitUntil("the first page", 5000, () -> rowWithText(pane, "Many 001") != null);
            // The first page holds 400 of the 450 channels; the other 50 arrive only after
            // scrolling.
            assertEquals(400, pane.getAdapter().getItemCount());
            AppRun.waitUntil("the group's last channel", 10000, () -> {
                // Each poll scrolls 100000 px, well past the end, so that the next page loads and
                // the following poll scrolls on to it. isShown requires the last channel to be
                // actually visible, not just bound.
                pane.scrollBy(0, 100000);
                View last = rowWithText(pane, "Many 450");
                return last != null && last.isShown();
            });
        } finally {
            // Stops the server whether the test passes or fails.
            provider.stop();
        }
    }

    /** With no working channel the app says so. */
    @Test
    public void noWorkingChannelIsReported() throws Exception {
        MainActivity a = AppRun.launch().get();
        a.analyticsTracker.addPlaylist(StandIns.xtreamUrl(), "down", "down", a.analyticsTracker.nextPlaylistName());
        // Searches all the text on the screen for "No working"; the 80 s limit leaves time for
        // start-up to go through the channels.
        AppRun.waitUntil("the no-working message", 80000,
                () -> texts(a.getWindow().getDecorView()).toString().contains("No working"));
    }
}
