package app.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.lordalix.ui.ChannelDialog;
import app.lordalix.ui.LiveEpgPanel;

/** Programme guide on the Xtream stand-in's guide. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /** OK on the full-screen live channel shows its now/next bar from the stand-in's guide, its channel line whole. */
    @Test
    public void okShowsNowAndNextOfTheLiveChannel() throws Exception {
        MainActivity a = LiveTvTest.withSource();
        LiveTvTest.watch(a, "News", "City News");
        LiveTvTest.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        AppRun.waitUntil("the now/next bar", 10000, () -> {
            LiveEpgPanel bar = LiveTvTest.find(a.getWindow().getDecorView(), LiveEpgPanel.class);
            String shown = bar == null || !bar.isShown() ? "" : LiveTvTest.texts(bar).toString();
            // The stand-in's City News day repeats these three; now and next are two of them, whatever the hour.
            int titles = 0;
            for (String t : new String[]{"Morning Headlines", "Local Weather", "City Talk"}) if (shown.contains(t)) titles++;
            return titles == 2;
        });
        // The first line (number and name) is not cut off by the bar's edge.
        LiveEpgPanel bar = LiveTvTest.find(a.getWindow().getDecorView(), LiveEpgPanel.class);
        android.graphics.Rect seen = new android.graphics.Rect();
        AppRun.waitUntil("the channel line whole", 2000, () -> bar.channelView.getGlobalVisibleRect(seen)
                && seen.height() == bar.channelView.getHeight() && bar.channelView.getText().toString().contains("City News"));
    }

    /** OK on the now/next bar shows the programme now on with its description; its "TV guide" button opens the guide. */
    @Test
    public void okOnTheBarShowsTheProgrammeDescription() throws Exception {
        MainActivity a = LiveTvTest.withSource();
        LiveTvTest.watch(a, "News", "City News");
        LiveTvTest.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        AppRun.waitUntil("the now/next bar with the guide", 10000, () -> a.activeEpg != null && a.currentChannel2.equals(a.epgChannel));
        LiveTvTest.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AlertDialog && d.isShowing());
        String title = String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) d).getTitle());
        String[][] day = {{"Morning Headlines", "The news of the day."}, {"Local Weather", "Forecast for the week."}, {"City Talk", "Guests discuss the city."}};
        boolean described = false;
        for (String[] p : day) described |= p[0].equals(title) && p[1].equals(String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) d).getMessage()));
        assertTrue(title, described);
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.run(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChannelDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** GUIDE opens the channels x timeline grid with the stand-in's programmes and a live preview; PROG_BLUE closes it. */
    @Test
    public void guideShowsTheGridWithLivePreviewAndBlueClosesIt() throws Exception {
        MainActivity a = LiveTvTest.withSource();
        LiveTvTest.watch(a, "News", "City News");
        LiveTvTest.key(a, KeyEvent.KEYCODE_GUIDE);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ChannelDialog && d.isShowing());
        View page = d.getWindow().getDecorView();
        // Rows are drawn on a canvas; the side panel shows the selected row's programme from the stand-in's guide.
        AppRun.waitUntil("the guide's programmes", 10000, () -> {
            String title = LiveTvTest.texts(page.findViewWithTag("epg-programme-title")).toString();
            return title.contains("Morning Headlines") || title.contains("Local Weather") || title.contains("City Talk");
        });
        assertEquals(2, ((android.view.ViewGroup) page.findViewWithTag("epg-channel-grid")).getChildCount());
        assertTrue(String.valueOf(LiveTvTest.texts(page.findViewWithTag("epg-summary"))).contains("City News · "));
        View preview = page.findViewWithTag("epg-live-preview");
        assertEquals("Live preview: City News", preview.getContentDescription());
        assertSame(a.player, ((androidx.media3.ui.PlayerView) preview).getPlayer());
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_BLUE));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_BLUE));
        AppRun.run(100);
        assertFalse(d.isShowing());
        assertSame(a.player, a.video.getPlayer());
    }

    /** GUIDE while a movie plays says the guide is for live channels. */
    @Test
    public void guideDuringAMovieSaysItIsForLiveChannels() throws Exception {
        MainActivity a = VodTest.withXtream();
        VodTest.playMovie(a, "The Long Road");
        AppRun.waitUntil("the movie playing", 30000, () -> VodTest.playingUri(a).contains("/movie/"));
        LiveTvTest.key(a, KeyEvent.KEYCODE_GUIDE);
        AppRun.waitUntil("the toast", 5000, () -> "TV guide is available for live channels.".equals(SettingsTest.toast(a)));
    }

    /** Settings > CONTROLS > "TV guide / XMLTV": the stand-in's /guide.xml is saved and shown; broken XML keeps it. */
    @Test
    public void xmltvUrlIsSavedAndBrokenXmlKeepsTheOldGuide() throws Exception {
        MainActivity a = LiveTvTest.withSource();
        // The provider's guide of the channel that starts on its own comes first, so it cannot land after /guide.xml's.
        AppRun.waitUntil("the start-up channel's guide", 20000, () -> a.epgChannel != null);
        setXmltv(a, StandIns.xtreamUrl() + "/guide.xml");
        AppRun.waitUntil("saved", 10000, () -> "TV guide saved".equals(SettingsTest.toast(a)));
        setXmltv(a, StandIns.xtreamUrl() + "/files/broken.xml");
        AppRun.waitUntil("load failure", 10000, () -> "Could not load XMLTV. Check the file or URL; the previous guide is unchanged.".equals(SettingsTest.toast(a)));
        a.loadingDialog.dismiss();
        LiveTvTest.watch(a, "News", "City News");
        LiveTvTest.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        AppRun.waitUntil("the programme of /guide.xml", 10000, () -> {
            LiveEpgPanel bar = LiveTvTest.find(a.getWindow().getDecorView(), LiveEpgPanel.class);
            return bar != null && bar.isShown() && LiveTvTest.texts(bar).toString().contains("Extra Guide Show");
        });
    }

    static void setXmltv(MainActivity a, String url) {
        a.openSettings();
        View settings = a.getWindow().getDecorView();
        AppRun.waitUntil("settings", 5000, () -> settings.findViewWithTag("settings-section-CONTROLS") != null);
        settings.findViewWithTag("settings-section-CONTROLS").performClick();
        AppRun.waitUntil("the CONTROLS rows", 5000, () -> LiveTvTest.rowWithText(settings, "TV guide / XMLTV") != null);
        View row = LiveTvTest.rowWithText(settings, "TV guide / XMLTV");
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) LiveTvTest.find(d.getWindow().getDecorView(), EditText.class)).setText(url);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
