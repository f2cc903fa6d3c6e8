package app.lordalix;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.lordalix.ui.LiveEpgPanel;

/** Programme guide (issue 9) on the Xtream stand-in's guide. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /** Job 8: OK on the full-screen live channel shows its now/next bar from the stand-in's guide. */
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
    }
}
