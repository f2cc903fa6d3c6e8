/*
 * Checks how the app follows the portal in StandIns: each test launches MainActivity, waits until
 * the portal holds a record for its deviceId, then changes the portal's side (a playlist, a link
 * request, an unlink, a stopped server, a forgotten device) and waits for the app to react with no
 * user action. The deviceId is also the Device Code the user sees and the key the portal files
 * everything under. Tests that stop the portal bring StandIns back in a finally block, so later
 * tests find a running server.
 */
package app.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The maker's portal, against the portal and Xtream stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    @Test
    public void showsTheRegisteredDeviceCodeAndLoadsAPlaylistAddedAtThePortal() throws Exception {
        MainActivity activity = AppRun.launch().get();
        View root = activity.getWindow().getDecorView();
        // Registration runs in the background; the portal's record for this deviceId is the sign
        // it finished.
        AppRun.waitUntil("registration", 15000, () -> StandIns.portal.device(activity.deviceId) != null);
        String code = activity.deviceId;
        AppRun.waitUntil("the Device Code on the PLAYLIST page", 5000, () -> SourcesTest.withText(root, code) != null);
        // The playlist is added only on the portal's side; the app must fetch it by itself and
        // load its channels.
        StandIns.portal.addPlaylist(code, Map.of("id", "p1", "name", "Portal TV", "type", "xtream",
                "server_url", StandIns.xtreamUrl(), "username", "demo", "password", "demo"));
        AppRun.waitUntil("the portal playlist's channels", 30000, () -> SourcesTest.withText(root, "City News") != null);
        AppRun.byTag(activity, "playback-settings").performClick();
        AppRun.run(300);
        // Settings lists the playlist by the name the portal gave it.
        assertNotNull(SourcesTest.withText(activity.getWindow().getDecorView(), "Portal TV"));
    }

    @Test
    public void approvesALinkRequestAndUnlinkRemovesTheSyncedPlaylist() throws Exception {
        MainActivity activity = AppRun.launch().get();
        AppRun.waitUntil("registration", 15000, () -> StandIns.portal.device(activity.deviceId) != null);
        String code = activity.deviceId;
        StandIns.portal.addLinkRequest(code, Map.of("account", "someone@example.com"));
        // Waits for the newest dialog to carry the link confirmation title before pressing its
        // positive button.
        AppRun.waitUntil("the link dialog", 30000, () -> ShadowDialog.getLatestDialog() != null
                && SourcesTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm device linking") != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil("the answer at the portal", 15000, () -> !StandIns.portal.device(code).linkAnswers.isEmpty());
        // The positive button must send approve=true as the first answer the portal records.
        assertEquals(Boolean.TRUE, StandIns.portal.device(code).linkAnswers.get(0).get("approve"));
        StandIns.portal.addPlaylist(code, Map.of("id", "p2", "name", "Linked TV", "type", "xtream",
                "server_url", StandIns.xtreamUrl(), "username", "demo", "password", "demo"));
        // Once linked, a playlist added at the portal becomes the current source, matched by its
        // portal id.
        AppRun.waitUntil("the synced playlist playing", 30000, () -> activity.currentSource != null && "p2".equals(activity.currentSource.id));
        StandIns.portal.unlink(code);
        // Unlinking at the portal must empty librarySnapshot, which drops the synced playlist.
        AppRun.waitUntil("the unlink", 30000, () -> activity.librarySnapshot.isEmpty());
        TextView toast = AppRun.byTag(activity, "app-toast");
        assertTrue(toast.getText().toString().startsWith("Device unlinked."));
    }

    /** With the portal down, the app still starts on the playlist saved at an earlier launch. */
    @Test
    public void withThePortalDownTheAppStartsOnItsSavedPlaylist() throws Exception {
        ActivityController<MainActivity> first = AppRun.launch();
        MainActivity activity = first.get();
        AppRun.waitUntil("registration", 15000, () -> StandIns.portal.device(activity.deviceId) != null);
        // Saves a playlist through the app so it is stored locally before the portal goes away.
        activity.analyticsTracker.addPlaylist(StandIns.xtreamUrl(), "demo", "demo", "MY-1");
        AppRun.waitUntil("live channels", 15000, () -> !activity.channelList2.isEmpty());
        // Runs the whole lifecycle to destroy, so the next launch starts from stored state only.
        first.pause().stop().destroy();
        StandIns.portal.stop();
        try {
            MainActivity next = AppRun.launch().get();
            AppRun.waitUntil("the saved playlist's channels", 30000,
                    () -> SourcesTest.withText(next.getWindow().getDecorView(), "City News") != null);
        } finally {
            // Clearing the field lets StandIns.start build a new portal, so tests after this one
            // see a server again.
            StandIns.portal = null;
            StandIns.start();
        }
    }

    /** When the portal answers the saved token with HTTP 401, the app drops it and registers again. */
    @Test
    public void aTokenThePortalRefusesMakesTheAppRegisterAgain() throws Exception {
        ActivityController<MainActivity> first = AppRun.launch();
        MainActivity activity = first.get();
        AppRun.waitUntil("registration", 15000, () -> StandIns.portal.device(activity.deviceId) != null);
        String code = activity.deviceId;
        String refused = StandIns.portal.device(code).token;
        // The first activity must have stored the portal's token in its vault before it is
        // destroyed, or the next launch would have nothing to be refused.
        AppRun.waitUntil("the token saved", 15000, () -> refused.equals(activity.vault.getSecureString("token")));
        first.pause().stop().destroy();
        // The portal forgets the device, so the saved token fails; a new record under the same
        // code proves the app registered again.
        StandIns.portal.forget(code);
        MainActivity next = AppRun.launch().get();
        AppRun.waitUntil("the second registration", 30000, () -> StandIns.portal.device(code) != null);
        String token = StandIns.portal.device(code).token;
        // A new registration must issue a different token than the one refused.
        assertNotEquals(refused, token);
        AppRun.waitUntil("the new token in use", 15000, () -> token.equals(next.vault.getSecureString("token")));
    }
}
