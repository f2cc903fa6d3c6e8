package app.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The maker's portal (jobs 1 and 2), against the portal and Xtream stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    @Test
    public void showsTheRegisteredDeviceCodeAndLoadsAPlaylistAddedAtThePortal() throws Exception {
        MainActivity activity = AppRun.launch().get();
        View root = activity.getWindow().getDecorView();
        AppRun.waitUntil("registration", 15000, () -> StandIns.portal.device(activity.deviceId) != null);
        String code = activity.deviceId;
        AppRun.waitUntil("the Device Code on the PLAYLIST page", 5000, () -> SourcesTest.withText(root, code) != null);
        StandIns.portal.addPlaylist(code, Map.of("id", "p1", "name", "Portal TV", "type", "xtream",
                "server_url", StandIns.xtreamUrl(), "username", "demo", "password", "demo"));
        AppRun.waitUntil("the portal playlist's channels", 30000, () -> SourcesTest.withText(root, "City News") != null);
        AppRun.byTag(activity, "playback-settings").performClick();
        AppRun.run(300);
        assertNotNull(SourcesTest.withText(activity.getWindow().getDecorView(), "Portal TV"));
    }

}
