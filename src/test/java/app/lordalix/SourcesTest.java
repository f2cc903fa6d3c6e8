/*
 * Robolectric tests for adding, switching, refreshing and deleting playlists, and for the
 * scheduled PlaylistRefreshJob. Tests fill the playlist form's tagged fields through the private
 * helpers, submit it, and then wait on channelList2, currentSource or visible text. Several start
 * an XtreamServer over a copy of its data and edit data.json mid-test to change what the provider
 * serves, which shows whether the app refetched or used its store. withText matches by text
 * suffix, and toast returns "" instead of null.
 */
package app.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.job.JobScheduler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.XtreamServer;

/** Settings ▸ PLAYLIST and the daily refresh, against the Xtream stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SourcesTest {
    @Test
    public void addsAnXtreamAccountAndLoadsItsLiveGroupsAndChannels() throws Exception {
        MainActivity activity = AppRun.launch().get();
        // The helper's argument is the password; "demo" is accepted, and the first saved playlist
        // is named MY-1.
        addXtream(activity, "demo");
        View root = activity.getWindow().getDecorView();
        AppRun.waitUntil("live channels", 15000, () -> withText(root, "City News") != null);
        assertNotNull(withText(root, "News"));
        assertNotNull(withText(root, "Kids"));
        assertEquals("MY-1", activity.getPlaylists().get(0).name);
    }

    @Test
    public void aWrongPasswordGivesTheAppsError() throws Exception {
        MainActivity activity = AppRun.launch().get();
        // A rejected password must produce the no-playlist toast plus a dialog explaining why, and
        // must save nothing.
        addXtream(activity, "wrong");
        AppRun.waitUntil("the error", 15000, () -> toast(activity).contains("No working playlist found"));
        // Reads the framework's standard message view of the latest dialog.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("not active"));
        assertTrue(activity.getPlaylists().isEmpty());
    }

    @Test
    public void emptyFieldsAskForServerUsernameAndPassword() throws Exception {
        MainActivity activity = AppRun.launch().get();
        // Only the server is filled, so the submit is refused at once with a validation toast.
        fill(activity, "field-server", StandIns.xtreamUrl());
        AppRun.byTag(activity, "playlist-submit").performClick();
        assertEquals("Enter server, username and password.", toast(activity));
    }

    @Test
    public void anM3uUrlLoadsItsChannels() throws Exception {
        MainActivity activity = AppRun.launch().get();
        addM3u(activity, StandIns.xtreamUrl() + "/playlist.m3u");
        AppRun.waitUntil("M3U channels", 15000, () -> withText(activity.getWindow().getDecorView(), "City News") != null);
        assertEquals("m3u", activity.currentSource.type);
    }

    /**
     * A get.php link pasted as M3U must become an Xtream source whose url is the bare server,
     * without the path and query.
     */
    @Test
    public void aGetPhpLinkBecomesAnXtreamSource() throws Exception {
        MainActivity activity = AppRun.launch().get();
        addM3u(activity, StandIns.xtreamUrl() + "/get.php?username=demo&password=demo&type=m3u_plus&output=ts");
        AppRun.waitUntil("live channels", 15000, () -> AppRun.byTag(activity, "live-recycled-row") != null);
        AppRun.byTag(activity, "playback-settings").performClick();
        AppRun.run(300);
        assertNotNull(withText(activity.getWindow().getDecorView(), "Xtream · Active"));
        assertEquals(StandIns.xtreamUrl(), activity.currentSource.url);
    }

    /**
     * Adds Xtream MY-1 and M3U MY-2. It switches back to MY-1 through its row, refreshes all
     * playlists, then deletes MY-2 through its row's prompt, leaving MY-1 alone.
     */
    @Test
    public void switchesRefreshesAndDeletesSavedPlaylists() throws Exception {
        MainActivity activity = AppRun.launch().get();
        addXtream(activity, "demo");
        AppRun.waitUntil("Xtream channels", 15000, () -> AppRun.byTag(activity, "live-recycled-row") != null);
        AppRun.byTag(activity, "playback-settings").performClick();
        AppRun.run(300);
        // The form is reopened from Settings, because the first account has replaced it with the
        // live screen.
        AppRun.byTag(activity, "playlist-open-add").performClick();
        addM3u(activity, StandIns.xtreamUrl() + "/playlist.m3u");
        AppRun.waitUntil("the M3U source", 15000, () -> activity.currentSource != null && "m3u".equals(activity.currentSource.type));
        AppRun.byTag(activity, "playback-settings").performClick();
        AppRun.run(300);
        View root = activity.getWindow().getDecorView();
        ((View) withText(root, "MY-1").getParent().getParent()).performClick();
        AppRun.waitUntil("the switch back", 15000, () -> "xtream".equals(activity.currentSource.type));
        AppRun.byTag(activity, "playback-settings").performClick();
        AppRun.run(300);
        AppRun.byTag(activity, "playlist-refresh").performClick();
        AppRun.waitUntil("the refresh", 15000, () -> toast(activity).equals("Playlists refreshed."));
        LinearLayout m3uRow = (LinearLayout) withText(activity.getWindow().getDecorView(), "MY-2").getParent().getParent();
        // The row's third child opens the delete prompt checked below.
        m3uRow.getChildAt(2).performClick();
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(withText(prompt, "Delete MY-2?"));
        // Suffix matching finds the Delete button, since the prompt text "Delete MY-2?" ends in
        // "?".
        withText(prompt, "Delete").performClick();
        AppRun.waitUntil("the delete", 10000, () -> activity.getPlaylists().size() == 1);
        assertEquals("MY-1", activity.getPlaylists().get(0).name);
    }

    /** Settings ▸ PLAYBACK ▸ Stream format ▸ MPEG-TS ▸ Apply and reload: live channels come back as .ts. */
    @Test
    public void changingTheStreamFormatReloadsLiveChannelsAsTs() throws Exception {
        MainActivity activity = AppRun.launch().get();
        addXtream(activity, "demo");
        AppRun.waitUntil("live channels", 15000, () -> !activity.channelList2.isEmpty());
        // Live URLs end in .m3u8 before the change, which gives the .ts check its baseline.
        assertTrue(activity.channelList2.get(0).url.endsWith(".m3u8"));
        activity.openSettings();
        AppRun.byTag(activity, "settings-section-PLAYBACK").performClick();
        View row = withText(activity.getWindow().getDecorView(), "Stream format");
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        AppRun.waitUntil("the formats", 10000, () -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "MPEG-TS (.ts)") != null);
        android.app.AlertDialog formats = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        withText(formats.getWindow().getDecorView(), "MPEG-TS (.ts)").performClick();
        formats.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // OK on the format list opens a second dialog, and only its "Apply and reload" makes the
        // change take effect.
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Apply and reload", confirm.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil("live channels as .ts", 15000, () -> !activity.channelList2.isEmpty()
                && activity.channelList2.get(0).url.endsWith(".ts"));
        assertNotNull(withText(activity.getWindow().getDecorView(), "City News"));
    }

    /**
     * The daily refresh job the app books fetches the provider's changed catalogue; the next start shows
     * the refreshed movies from the store, though the provider has gone back to the old list.
     */
    @Test
    public void dailyRefreshJobStoresTheChangedCatalogueForTheNextStart() throws Exception {
        // The account is added directly through analyticsTracker, not the form. After the first
        // activity is destroyed, a refresh job must be pending. The job runs against an edited
        // catalogue, and the data is then restored, so the next start can show The Long Road Home
        // only from what the job stored.
        Path data = StandIns.xtreamDataCopy();
        XtreamServer provider = new XtreamServer(0, data);
        try {
            ActivityController<MainActivity> first = AppRun.launch();
            MainActivity activity = first.get();
            activity.analyticsTracker.addPlaylist("http://127.0.0.1:" + provider.port(), "demo", "demo", activity.analyticsTracker.nextPlaylistName());
            AppRun.waitUntil("the source", 15000, () -> !activity.channelList2.isEmpty());
            first.pause().stop().destroy();
            assertNotNull(activity.getSystemService(JobScheduler.class).getPendingJob(PlaylistRefreshJob.jobId));
            Path json = data.resolve("data.json");
            String old = Files.readString(json);
            Files.writeString(json, old.replace("\"The Long Road\"", "\"The Long Road Home\""));
            runRefreshJob();
            // Restoring the old data before relaunching rules out a fresh fetch as the source of
            // the new title.
            Files.writeString(json, old);
            MainActivity next = AppRun.launch().get();
            AppRun.waitUntil("the source", 15000, () -> !next.channelList2.isEmpty());
            AppRun.byTag(next, "playback-movie").performClick();
            AppRun.waitUntil("the refreshed movies", 20000, () -> VodTest.poster(next, "The Long Road Home") != null);
        } finally {
            provider.stop();
        }
    }

    /** Refresh brings a live channel the provider renamed into the channel list. */
    @Test
    public void refreshShowsARenamedLiveChannel() throws Exception {
        Path data = StandIns.xtreamDataCopy();
        XtreamServer provider = new XtreamServer(0, data);
        try {
            MainActivity activity = AppRun.launch().get();
            View root = activity.getWindow().getDecorView();
            activity.analyticsTracker.addPlaylist("http://127.0.0.1:" + provider.port(), "demo", "demo", "MY-1");
            AppRun.waitUntil("live channels", 15000, () -> withText(root, "City News") != null);
            Path json = data.resolve("data.json");
            // Renames the channel at the provider, so only the refresh button can bring the new
            // name in.
            Files.writeString(json, Files.readString(json).replace("\"City News\"", "\"City News HD\""));
            AppRun.byTag(activity, "playback-settings").performClick();
            AppRun.run(300);
            AppRun.byTag(activity, "playlist-refresh").performClick();
            AppRun.waitUntil("the refresh", 15000, () -> toast(activity).equals("Playlists refreshed."));
            AppRun.byTag(activity, activity.tabTag("live")).performClick();
            AppRun.waitUntil("the renamed channel", 15000, () -> withText(root, "City News HD") != null);
        } finally {
            provider.stop();
        }
    }

    /** An M3U source's MOVIES tab tells that the source supplies Live TV. */
    @Test
    public void anM3uSourcesMoviesTabSaysItSuppliesLiveTv() throws Exception {
        MainActivity activity = AppRun.launch().get();
        addM3u(activity, StandIns.xtreamUrl() + "/playlist.m3u");
        AppRun.waitUntil("M3U channels", 15000, () -> withText(activity.getWindow().getDecorView(), "City News") != null);
        AppRun.byTag(activity, "playback-movie").performClick();
        AppRun.waitUntil("the app's message", 15000, () -> VodTest.showsText(activity,
                "This M3U source supplies Live TV. Use Xtream for a structured movie/series library."));
    }

    /** With the provider unreachable at the next start, the live list the daily refresh job stored shows. */
    @Test
    public void theStoredLiveListShowsWhenTheProviderIsUnreachableAtStart() throws Exception {
        // The job stores the renamed channel, and the provider is stopped before the second
        // launch, so City News HD can come only from the stored list.
        Path data = StandIns.xtreamDataCopy();
        XtreamServer provider = new XtreamServer(0, data);
        ActivityController<MainActivity> first = AppRun.launch();
        MainActivity activity = first.get();
        activity.analyticsTracker.addPlaylist("http://127.0.0.1:" + provider.port(), "demo", "demo", "MY-1");
        AppRun.waitUntil("the source", 15000, () -> !activity.channelList2.isEmpty());
        first.pause().stop().destroy();
        Path json = data.resolve("data.json");
        Files.writeString(json, Files.readString(json).replace("\"City News\"", "\"City News HD\""));
        runRefreshJob();
        provider.stop();
        MainActivity next = AppRun.launch().get();
        AppRun.waitUntil("the stored channels", 20000, () -> withText(next.getWindow().getDecorView(), "City News HD") != null);
    }

    /** In the 960dp layout the Device Code card's "Copy" label stays on one line. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w960dp-h540dp-land-xhdpi")
    public void theDeviceCodesCopyLabelStaysOnOneLine() throws Exception {
        try {
            MainActivity activity = AppRun.launch().get();
            // Waits until the code view shows something other than that single-character text.
            AppRun.waitUntil("the Device Code", 15000, () -> AppRun.byTag(activity, "playlist-device-code") != null
                    && !"\u2014".equals(((TextView) AppRun.byTag(activity, "playlist-device-code")).getText().toString()));
            AppRun.run(500);
            // The Copy label is the third child of the code view's parent.
            TextView copy = (TextView) ((ViewGroup) AppRun.byTag(activity, "playlist-device-code").getParent()).getChildAt(2);
            assertTrue(copy.isShown() && copy.getText().toString().endsWith("Copy"));
            // Line count depends on real text measurement, which is why this test uses native
            // graphics and a fixed 960dp landscape configuration.
            assertEquals(1, copy.getLineCount());
        } finally {
            StandIns.releaseFixedHosts(); // this test has a sandbox of its own (native graphics)
        }
    }

    /**
     * Server and username are fixed, and only the password varies. It returns right after submit,
     * so callers wait for the outcome.
     */
    private static void addXtream(MainActivity activity, String password) {
        fill(activity, "field-server", StandIns.xtreamUrl());
        fill(activity, "field-username", "demo");
        fill(activity, "field-password", password);
        AppRun.byTag(activity, "playlist-submit").performClick();
    }

    private static void addM3u(MainActivity activity, String url) {
        // Switches the form to M3U first, so the field-url field is the one that gets filled.
        AppRun.byTag(activity, "playlist-type-m3u").performClick();
        fill(activity, "field-url", url);
        AppRun.byTag(activity, "playlist-submit").performClick();
    }

    private static void fill(MainActivity activity, String tag, String text) {
        ((EditText) AppRun.byTag(activity, tag)).setText(text);
    }

    private static String toast(MainActivity activity) {
        TextView toast = AppRun.byTag(activity, "app-toast");
        // Returns "" when the toast view is missing, so callers can call contains or equals
        // directly. Visibility is not checked, so text left in a hidden toast still counts.
        return toast == null ? "" : toast.getText().toString();
    }

    static View withText(View view, String text) {
        // Matches by suffix with no visibility check. Depth-first in child order, the first hit
        // wins, so "News" can also match a "City News" label.
        if (view instanceof TextView && ((TextView) view).getText().toString().endsWith(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The daily refresh job, run as the scheduler runs it, to its end. */
    static void runRefreshJob() {
        // Creates the job service directly and starts it with null parameters.
        PlaylistRefreshJob job = Robolectric.setupService(PlaylistRefreshJob.class);
        job.onStartJob(null);
        // Finishes only when the job reports jobFinished to the scheduler shadow, with a limit of
        // 20000 ms.
        AppRun.waitUntil("the refresh job", 20000, () -> Shadows.shadowOf(job).getIsJobFinished());
    }
}
