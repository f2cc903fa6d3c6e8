/*
 * Drives the player's track, speed, picture-size, sleep-timer and player choices through the
 * dialogs and buttons a user touches, on a landscape 960×540 dp screen. Most tests start a movie
 * with playMovie, which reuses or launches the activity in field a, adds the Xtream account only
 * when no channels are listed, and opens "The Long Road" through its details dialog until the
 * player is READY. pick then clicks a row of the newest AlertDialog by substring. Results are read
 * from the player's current tracks (trackCount, selected), the video view's resize mode or the
 * toast, polling with AppRun.waitUntil where the player answers later.
 */
package app.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.ui.AspectRatioFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class PlayerOptionsTest {
    /**
     * Shared by every helper; a test that launches and configures it before playMovie keeps that
     * activity, because playMovie launches only when this is still null.
     */
    private MainActivity a;

    /** The audio chooser lists eng and deu and switches; the embedded subtitle goes off and on. */
    @Test
    public void audioAndSubtitleTrackChoice() throws Exception {
        playMovie();
        // Waits until the current tracks hold two audio formats, so the chooser opened next has
        // both languages to list.
        AppRun.waitUntil("both audio tracks", 10000, () -> trackCount(C.TRACK_TYPE_AUDIO) == 2);
        AppRun.byTag(a, "vod-aud").performClick(); // the movie controls' AUD button
        String items = items();
        assertTrue(items, items.contains("English") && items.contains("German"));
        // The row is matched by its label, while the check reads the selected format's language
        // code, so "German" must end with "de" selected.
        pick("German");
        AppRun.waitUntil("German audio", 10000, () -> "de".equals(selected(C.TRACK_TYPE_AUDIO)));
        a.showTrackDialog(C.TRACK_TYPE_TEXT);
        // "Off" passes only once no text track is selected at all, which makes selected return
        // null.
        pick("Off");
        AppRun.waitUntil("subtitles off", 10000, () -> selected(C.TRACK_TYPE_TEXT) == null);
        a.showTrackDialog(C.TRACK_TYPE_TEXT);
        pick("English");
        AppRun.waitUntil("subtitles on", 10000, () -> "en".equals(selected(C.TRACK_TYPE_TEXT)));
    }

    /** Speed 1.25×, picture size kept for the next start, sleep timer pauses. */
    @Test
    public void speedPictureAndSleepTimer() throws Exception {
        playMovie();
        options();
        pick("Playback speed");
        pick("1.25");
        // Asserted right after pick, with only the 100 ms of looper time pick runs, so the speed
        // is set on the player at once rather than on a later event.
        assertEquals(1.25f, a.player.getPlaybackParameters().speed, 0.001f);
        options();
        // The options row carries the current value in its label, e.g. "Playback speed · 1.25×"
        // after the choice above.
        assertTrue(items(), items().contains("Playback speed · 1.25×"));
        pick("Picture");
        pick("Zoom");
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, a.video.getResizeMode());
        options();
        pick("Sleep timer");
        pick("15 min");
        assertEquals("Playback pauses in 15 minutes.", SettingsTest.toast(a));
        // Advances the main looper's clock by the full 15 minutes so the timer's delayed pause
        // runs without real waiting; the 200 ms that follow let the toast and player state settle.
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
        AppRun.run(200);
        assertEquals("Sleep timer: playback paused.", SettingsTest.toast(a));
        assertTrue(!a.player.getPlayWhenReady());

        // A fresh activity must start with Zoom, so the picture size is stored, not only set on
        // the first activity's view.
        MainActivity next = AppRun.launch().get();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, next.video.getResizeMode());
    }

    /** Settings' Picture size ▸ Zoom zooms the playing video at once, as the player menu does. */
    @Test
    public void settingsPictureSizeAppliesAtOnce() throws Exception {
        a = AppRun.launch().get();
        SettingsTest.addXtream(a);
        SettingsTest.openSettings(a, "PLAYBACK");
        SettingsTest.clickText(a, "Zoom");
        // No wait and no playback between the click and the check: the settings row changes the
        // current video view directly.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, a.video.getResizeMode());
    }

    /** VOD audio "German" picks the deu track at the next start; VLC gets the stream URL. */
    @Test
    public void vodAudioAndExternalPlayer() throws Exception {
        a = AppRun.launch().get();
        SettingsTest.addXtream(a);
        SettingsTest.openSettings(a, "PLAYBACK");
        SettingsTest.clickText(a, "VOD audio");
        pick("German");
        SettingsTest.clickText(a, "Playback player");
        pick("VLC");
        // With the external player chosen, opening a live channel starts another app instead of
        // playing; its data is the stream URL for the demo account under /live/demo/demo/.
        a.openChannel(a.channelList2.get(0), "live"); // the channel row click
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("org.videolan.vlc", sent.getPackage());
        assertTrue(sent.getDataString(), sent.getDataString().startsWith(StandIns.xtreamUrl() + "/live/demo/demo/"));

        // Puts the stored player back to "internal" straight in app_settings so playMovie plays in
        // the app; German audio must then be chosen from the VOD audio setting alone, with no
        // dialog.
        a.getSharedPreferences("app_settings", 0).edit().putString("playback_player", "internal").apply();
        playMovie();
        AppRun.waitUntil("German audio", 10000, () -> "de".equals(selected(C.TRACK_TYPE_AUDIO)));
    }

    // ---------------------------------------------------------------- the app as a user drives it

    /** The player controls' "⋮  Options" button (OptionsProvider 3). */
    private void options() {
        // run(100) lets the options dialog appear, since pick and items read whichever dialog is
        // newest.
        AppRun.byTag(a, "vod-options").performClick();
        AppRun.run(100);
    }

    private void playMovie() throws Exception {
        if (a == null) a = AppRun.launch().get();
        // Adds the account only when no channels are listed, so a second call in one test does not
        // add it twice.
        if (a.channelList2.isEmpty()) SettingsTest.addXtream(a);
        AppRun.byTag(a, "playback-movie").performClick();
        // Waits up to 20 s for the title in the movie list, then clicks the text view's parent to
        // open the details dialog that holds detail-play.
        AppRun.waitUntil("the movies", 20000, () -> SubtitlesTest.withText(a.getWindow().getDecorView(), "The Long Road") != null);
        ((android.view.View) SubtitlesTest.withText(a.getWindow().getDecorView(), "The Long Road").getParent()).performClick();
        AppRun.waitUntil("the details", 10000, () -> SubtitlesTest.dialogView("detail-play") != null);
        SubtitlesTest.dialogView("detail-play").performClick();
        AppRun.waitUntil("the movie playing", 20000,
                () -> a.player != null && a.player.getPlaybackState() == Player.STATE_READY);
    }

    /**
     * Joins every adapter row's toString, one per line; serves as assertion message and in pick's
     * failure text.
     */
    private String items() {
        ListAdapter list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) out.append(list.getItem(i)).append('\n');
        return out.toString();
    }

    /** Clicks the first row of the dialog now shown whose text contains this. */
    private void pick(String text) {
        // The newest dialog is searched, so after "Playback speed" the speed submenu, not the
        // options list, is the one matched.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter list = d.getListView().getAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItem(i)).contains(text)) {
                // clickOnItem goes through the dialog's item listener as a tap would; run(100)
                // lets a submenu or toast that follows appear.
                shadowOf(d).clickOnItem(i);
                AppRun.run(100);
                return;
            }
        }
        // No matching row fails the test with every row shown, e.g. "no row Zoom in" followed by
        // the rows listed.
        throw new AssertionError("no row " + text + " in\n" + items());
    }

    /**
     * Sums group lengths of this type, so two one-track audio groups and one two-track group both
     * give 2.
     */
    private int trackCount(int type) {
        int n = 0;
        for (Tracks.Group g : a.player.getCurrentTracks().getGroups()) if (g.getType() == type) n += g.length;
        return n;
    }

    /**
     * Returns the language of the first selected track of this type, or null when none is
     * selected.
     */
    private String selected(int type) {
        for (Tracks.Group g : a.player.getCurrentTracks().getGroups()) {
            if (g.getType() != type) continue;
            for (int i = 0; i < g.length; i++) if (g.isTrackSelected(i)) return g.getTrackFormat(i).language;
        }
        return null;
    }
}
