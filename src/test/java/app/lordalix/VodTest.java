package app.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import android.webkit.WebView;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.lordalix.ui.ChannelEntry;
import stubs.XtreamServer;

@RunWith(RobolectricTestRunner.class)
public class VodTest {

    /** Launches the app and saves the stand-in's Xtream account as the PLAYLIST page's Add does. */
    static MainActivity withXtream() throws Exception {
        MainActivity a = AppRun.launch().get();
        a.analyticsTracker.addPlaylist(StandIns.xtreamUrl(), "demo", "demo", "MY-1");
        // The account is saved asynchronously; callers rely on a source existing before they open
        // any page.
        AppRun.waitUntil("source saved", 20000, () -> a.currentSource != null);
        return a;
    }

    /**
     * Pre-order and depth-first, including the root itself; gives an empty list, never null, when
     * nothing matches.
     */
    static List<View> find(View root, Predicate<View> p) {
        List<View> out = new ArrayList<>();
        collect(root, p, out);
        return out;
    }

    /**
     * Visits hidden views too; any visibility rule belongs in the predicate.
     */
    private static void collect(View v, Predicate<View> p, List<View> out) {
        if (p.test(v)) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), p, out);
        }
    }

    /**
     * Covers the activity's window only, so dialogs, which have their own windows, are searched
     * through their own decor views.
     */
    static View root(MainActivity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Exact name match; returns the first match in tree order, or null.
     */
    static View poster(MainActivity a, String name) {
        List<View> l = find(root(a), v -> v.getTag() instanceof ChannelEntry && name.equals(((ChannelEntry) v.getTag()).name));
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * Substring match, and only on TextViews that are actually shown.
     */
    static boolean showsText(MainActivity a, String text) {
        return !find(root(a), v -> v instanceof TextView && v.isShown() && String.valueOf(((TextView) v).getText()).contains(text)).isEmpty();
    }

    @Test
    public void moviesShowCategoriesAndPosters() throws Exception {
        MainActivity a = withXtream();
        AppRun.byTag(a, "playback-movie").performClick();
        AppRun.waitUntil("movie posters", 20000, () -> poster(a, "The Long Road") != null);
        assertTrue(showsText(a, "Drama"));
        assertNotNull(poster(a, "Quiet Harbour"));
        // Waited for, not asserted, because the check message treats it as another category's
        // poster, which may arrive after the first.
        AppRun.waitUntil("the second category's poster", 10000, () -> poster(a, "Laugh Lines") != null);
    }

    /** A movie's poster shows its picture, loaded from the provider's artwork address. */
    @Test
    public void postersShowTheirPictures() throws Exception {
        MainActivity a = withXtream();
        AppRun.byTag(a, "playback-movie").performClick();
        // Holds only once an ImageView shown inside the poster has a BitmapDrawable, so the wait
        // covers the picture's download.
        AppRun.waitUntil("the poster's picture", 20000, () -> poster(a, "The Long Road") != null
                && !find(poster(a, "The Long Road"), v -> v instanceof ImageView && v.isShown()
                        && ((ImageView) v).getDrawable() instanceof BitmapDrawable).isEmpty());
    }

    /**
     * Unlike showsText, this ignores isShown; it is false while the details dialog is null or
     * hidden.
     */
    static boolean detailsShow(MainActivity a, String text) {
        return a.episodeData != null && a.episodeData.isShowing()
                && !find(a.episodeData.getWindow().getDecorView(), v -> v instanceof TextView
                        && String.valueOf(((TextView) v).getText()).contains(text)).isEmpty();
    }

    static void openMovie(MainActivity a, String name) {
        AppRun.byTag(a, "playback-movie").performClick();
        AppRun.waitUntil("poster " + name, 20000, () -> poster(a, name) != null);
        // Looked up again after the wait, since the row can be rebuilt while loading.
        poster(a, name).performClick();
    }

    /** Opens a movie's details and presses Play. */
    static void playMovie(MainActivity a, String name) {
        openMovie(a, name);
        AppRun.waitUntil("play button", 20000, () -> inDetails(a, "detail-play") != null);
        inDetails(a, "detail-play").performClick();
    }

    @Test
    public void selectingAPosterOpensItsDetails() throws Exception {
        MainActivity a = withXtream();
        openMovie(a, "The Long Road");
        // Year and cast come with the plot, so once the plot shows they are asserted without
        // waiting.
        AppRun.waitUntil("plot", 20000, () -> detailsShow(a, "A driver crosses the country to bring a letter home."));
        assertTrue(detailsShow(a, "2021"));
        assertTrue(detailsShow(a, "Tom Reed"));
    }

    static View inDetails(MainActivity a, Object tag) {
        // Null until the details dialog exists; findViewWithTag compares tags with equals.
        return a.episodeData == null ? null : a.episodeData.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** The movie plays with its controls (seek bar, play button) on screen; they hide after a while and OK brings them back. */
    @Test
    public void playingAMovieShowsVodControls() throws Exception {
        MainActivity a = withXtream();
        playMovie(a, "The Long Road");
        // Requiring no player error means a stream that fails to start cannot pass merely because
        // its URI was set.
        AppRun.waitUntil("movie played with its controls shown", 30000, () -> playingUri(a).contains("/movie/demo/demo/201.")
                && a.player.getPlayerError() == null && controlsOnScreen(a));
        AppRun.waitUntil("the controls hidden after a while", 10000, () -> !controlsOnScreen(a));
        LiveTvTest.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // Asserted with no wait, so the OK key has to show the controls synchronously.
        assertTrue("OK shows the controls", controlsOnScreen(a));
    }

    static boolean controlsOnScreen(MainActivity a) {
        View seek = AppRun.byTag(a, "vod-seek");
        View play = AppRun.byTag(a, "vod-play");
        return seek != null && seek.isShown() && play.isShown();
    }

    @Test
    public void seriesListsEpisodesAndPlaysOne() throws Exception {
        MainActivity a = withXtream();
        playFirstEpisode(a);
        // Waits up to 60 s for the first episode to play out and the countdown to move on to the
        // next episode.
        AppRun.waitUntil("next episode after the countdown", 60000, () -> playingUri(a).contains("/series/demo/demo/3012."));
    }

    /** Opens the series Harbour Watch and plays its first episode. */
    static void playFirstEpisode(MainActivity a) {
        AppRun.byTag(a, "playback-series").performClick();
        AppRun.waitUntil("series poster", 20000, () -> poster(a, "Harbour Watch") != null);
        poster(a, "Harbour Watch").performClick();
        // Waiting for an episode title shows the episode list has loaded before the rows are
        // searched.
        AppRun.waitUntil("episodes", 20000, () -> detailsShow(a, "Low Tide"));
        List<View> eps = find(a.episodeData.getWindow().getDecorView(),
                v -> v.getTag() instanceof ChannelEntry && ((ChannelEntry) v.getTag()).name.contains("The Pier"));
        eps.get(0).performClick();
        AppRun.waitUntil("episode 1 playing", 30000, () -> playingUri(a).contains("/series/demo/demo/3011."));
    }

    /** With Settings' "Autoplay next episode" off, the end of an episode offers no next one. */
    @Test
    public void autoplayOffOffersNoNextEpisode() throws Exception {
        MainActivity a = AppRun.launch().get();
        SettingsTest.addXtream(a);
        SettingsTest.openSettings(a, "PLAYBACK");
        // Clicking the row toggles the setting.
        SettingsTest.clickText(a, "Autoplay next episode");
        playFirstEpisode(a);
        AppRun.waitUntil("episode 1 ended", 60000, () -> a.player.getPlaybackState() == androidx.media3.common.Player.STATE_ENDED);
        // Gives the app time to show the next-episode dialog if it were going to; a null dialog
        // and a hidden one both pass.
        AppRun.run(300);
        assertTrue(a.nextEpisodeDialog == null || !a.nextEpisodeDialog.isShowing());
    }

    @Test
    public void watchTrailerLoadsTheYoutubeEmbed() throws Exception {
        MainActivity a = withXtream();
        openMovie(a, "The Long Road");
        AppRun.waitUntil("trailer button", 20000, () -> inDetails(a, "detail-trailer") != null);
        inDetails(a, "detail-trailer").performClick();
        AppRun.waitUntil("trailer dialog", 10000, () -> a.optionsDialog != null && a.optionsDialog.isShowing());
        List<View> webs = find(a.optionsDialog.getWindow().getDecorView(), v -> v instanceof WebView);
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call; its data is the
        // HTML the trailer page loads.
        String html = Shadows.shadowOf((WebView) webs.get(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("https://www.youtube.com/embed/dQw4w9WgXcQ"));
    }

    /** A movie whose details have no trailer (Quiet Harbour) offers no trailer to watch. */
    @Test
    public void movieWithoutTrailerOffersNone() throws Exception {
        MainActivity a = withXtream();
        openMovie(a, "Quiet Harbour");
        AppRun.waitUntil("plot", 20000, () -> detailsShow(a, "A lighthouse keeper finds a boat with no crew."));
        // The plot is already showing, so the details are built and a missing trailer button is
        // final.
        assertNull(inDetails(a, "detail-trailer"));
    }

    /** A movie stopped part-way offers Continue in its details again, which resumes near the saved position. */
    @Test
    public void stoppedMovieContinuesFromItsSavedPosition() throws Exception {
        // Port 0 lets the system pick a free port; the server is stopped in finally even if an
        // assertion fails.
        XtreamServer provider = new XtreamServer(0, longMovieData());
        try {
            MainActivity a = AppRun.launch().get();
            a.analyticsTracker.addPlaylist("http://127.0.0.1:" + provider.port(), "demo", "demo", "MY-1");
            AppRun.waitUntil("source saved", 20000, () -> a.currentSource != null);
            openMovie(a, "The Long Road");
            AppRun.waitUntil("play button", 20000, () -> inDetails(a, "detail-play") != null);
            // PLAY, not CONTINUE, since no position has been saved for this movie yet.
            assertEquals("\u25b6  PLAY", ((TextView) inDetails(a, "detail-play")).getText().toString());
            inDetails(a, "detail-play").performClick();
            AppRun.waitUntil("played past 6 s", 60000, () -> playingUri(a).contains("/movie/") && a.player.getCurrentPosition() > 6000);
            a.onBackPressed(); // Back leaves the movie
            AppRun.waitUntil("the movie list again", 10000, () -> !a.inPlayerMode && poster(a, "The Long Road") != null);
            poster(a, "The Long Road").performClick();
            AppRun.waitUntil("Continue offered", 20000, () -> inDetails(a, "detail-play") != null
                    && "\u25b6  CONTINUE".equals(((TextView) inDetails(a, "detail-play")).getText().toString()));
            inDetails(a, "detail-play").performClick();
            AppRun.waitUntil("playing again", 30000, () -> playingUri(a).contains("/movie/"));
            // The saved position was past 6 s; checking only for more than 5 s leaves room for
            // where playback resumes.
            assertTrue("position " + a.player.getCurrentPosition(), a.player.getCurrentPosition() > 5000);
        } finally {
            provider.stop();
        }
    }

    /**
     * A copy of the stand-in's data whose movie file says it lasts 100 s (it plays 10 s): all 10 s of the
     * stand-in's movie fall in the last 30 s, which the app counts as watched and keeps no position for.
     */
    static Path longMovieData() throws Exception {
        Path data = StandIns.xtreamDataCopy();
        Path mp4 = data.resolve("files/sample.mp4");
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(mp4));
        // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets in the
        // buffer.
        String boxes = new String(b.array(), StandardCharsets.ISO_8859_1);
        // Cutting at the media data keeps sample bytes that happen to spell a box name from
        // matching.
        boxes = boxes.substring(0, boxes.indexOf("mdat"));
        // Version-0 boxes: the movie's duration (mvhd) and each track's (tkhd), in the movie's time scale.
        for (int i = boxes.indexOf("mvhd"); i >= 0; i = boxes.indexOf("mvhd", i + 4)) b.putInt(i + 20, b.getInt(i + 20) * 10);
        for (int i = boxes.indexOf("tkhd"); i >= 0; i = boxes.indexOf("tkhd", i + 4)) b.putInt(i + 24, b.getInt(i + 24) * 10);
        Files.write(mp4, b.array());
        return data;
    }

    static String playingUri(MainActivity a) {
        // States below 3 (IDLE 1 and BUFFERING 2) give "", while READY 3 and ENDED 4 give the URI;
        // callers can use contains without a null check.
        return a.player == null || a.player.getCurrentMediaItem() == null || a.player.getPlaybackState() < 3 ? ""
                : a.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }
}
