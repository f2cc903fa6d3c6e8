/*
 * Robolectric tests that drive MainActivity's Settings screen the way a user would, through tagged
 * views, dialogs, touches and remote keys, and then check what the PIN, category editor, cache
 * buttons, Preload, About and focus handling leave behind. Most tests launch through AppRun, add
 * an Xtream account with addXtream, then open a section with openSettings before clicking rows
 * found by their visible text. The static helpers at the end find views by exact text, click or
 * touch them, answer PIN dialogs and read the in-app toast. Every wait goes through
 * AppRun.waitUntil with a millisecond limit.
 */
package app.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.XtreamServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A mismatched confirmation is rejected, and then 1234 is set. Sports and Kids are locked only
     * after the PIN authorizes the change. After that, a wrong PIN keeps Sports closed and the
     * right one opens it, and five wrong PINs on Kids bring the lockout message.
     */
    @Test
    public void parentalPinLocksAGroup() throws Exception {
        MainActivity a = AppRun.launch().get();
        addXtream(a);
        openSettings(a, "PLAYBACK");
        clickText(a, "Parental PIN");
        enterPin("New PIN (4–12 digits)", "1234");
        enterPin("Confirm new PIN", "9999");
        // Asserted straight after enterPin, so the mismatch toast must already be shown when the
        // confirm dialog's OK handling returns.
        assertEquals("PINs do not match.", toast(a));
        // The failed round saved nothing, so the same row opens the new-PIN pair of dialogs again.
        clickText(a, "Parental PIN");
        enterPin("New PIN (4–12 digits)", "1234");
        enterPin("Confirm new PIN", "1234");
        // Saving is not checked through the UI but through appSettings, which must report a
        // configured PIN within 10000 ms.
        AppRun.waitUntil("PIN saved", 10000, () -> a.appSettings.isPinConfigured());

        clickText(a, "Locked categories");
        AlertDialog groups = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item indices are positions in the dialog's multi-choice list, so index 0, the first
        // group, stays unlocked.
        shadowOf(groups).clickOnItem(1); // Sports
        shadowOf(groups).clickOnItem(2); // Kids
        groups.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.run(100);
        // Changing the locked set asks for the existing PIN under this title before it takes
        // effect.
        enterPin("Authorize category changes", "1234");
        // Authorizing closes the playback settings panel. The group labels clicked next are only
        // reachable once the panel's tag is gone.
        AppRun.waitUntil("settings closed", 10000, () -> AppRun.byTag(a, "playback-settings-panel") == null);
        AppRun.run(300);

        clickText(a, "Sports");
        // With the wrong PIN the group must stay closed, so its channel Match Day must not show
        // anywhere visible.
        enterPin("Unlock category", "0000");
        AppRun.waitUntil("Wrong PIN.", 10000, () -> "Wrong PIN.".equals(toast(a)));
        assertFalse(shows(a, "Match Day"));
        clickText(a, "Sports");
        enterPin("Unlock category", "1234");
        AppRun.waitUntil("Sports opens", 10000, () -> shows(a, "Match Day"));

        // Five wrong entries in a row on Kids, each one reopening the unlock dialog by clicking
        // the group again.
        for (int i = 0; i < 5; i++) {
            clickText(a, "Kids");
            enterPin("Unlock category", "0000");
            AppRun.run(400);
        }
        // String.valueOf turns a missing toast into "null", so the condition stays false instead
        // of throwing while the toast is absent.
        AppRun.waitUntil("lockout", 10000, () -> String.valueOf(toast(a)).startsWith("Too many attempts. Try again in "));
    }

    /**
     * Moves Sports up and hides the World Report channel inside News, then destroys the activity
     * without pressing category-save. A fresh launch must show Sports in the live-group view and
     * News without World Report, so both edits have to be stored by then.
     */
    @Test
    public void editorKeepsOrderAndHiddenChannels() throws Exception {
        ActivityController<MainActivity> c = AppRun.launch();
        MainActivity a = c.get();
        addXtream(a);
        openSettings(a, "CATEGORIES");
        AppRun.waitUntil("editor", 10000, () -> AppRun.byTag(a, "category-up") != null);
        AppRun.run(300);
        tapRow(a, "Sports");
        AppRun.byTag(a, "category-up").performClick();
        AppRun.run(400);
        // News is tapped first so that its channel World Report is listed as a row that the
        // visibility button can hide.
        tapRow(a, "News");
        tapRow(a, "World Report");
        AppRun.byTag(a, "category-visibility").performClick();
        AppRun.run(500);
        // Tearing the activity down through the full lifecycle is what forces the editor's state
        // to come from storage on the next launch.
        c.pause().stop().destroy();

        MainActivity b = AppRun.launch().get();
        // The longer limit covers the second launch loading its source again before any group is
        // listed.
        AppRun.waitUntil("live groups", 30000, () -> AppRun.byTag(b, "live-group") != null);
        assertEquals("Sports", ((TextView) AppRun.byTag(b, "live-group")).getText().toString());
        clickText(b, "News");
        AppRun.waitUntil("News channels", 10000, () -> shows(b, "City News"));
        assertFalse(shows(b, "World Report"));
    }

    /** Hiding a group in CATEGORIES takes its channels out of the open search's results once the editor closes. */
    @Test
    public void hidingAGroupUpdatesTheOpenSearch() throws Exception {
        // Starts with an open search for News that lists City News. Hiding News in the editor and
        // leaving it must make that same search rerun and report no results.
        MainActivity a = LiveTvTest.withSource();
        AppRun.byTag(a, "playback-search").performClick();
        ((EditText) AppRun.byTag(a, "search-field")).setText("News");
        AppRun.waitUntil("the live result", 30000, () -> VodTest.showsText(a, "City News"));
        openSettings(a, "CATEGORIES");
        AppRun.waitUntil("editor", 10000, () -> AppRun.byTag(a, "category-visibility") != null);
        AppRun.run(300);
        tapRow(a, "News");
        AppRun.byTag(a, "category-visibility").performClick();
        AppRun.run(300);
        // Switching to PLAYBACK and pressing back is what closes the editor here, without its Save
        // button.
        AppRun.byTag(a, "settings-section-PLAYBACK").performClick();
        a.onBackPressed();
        // loadingDialog being null means the rerun has finished, so an empty result is not just a
        // search still in progress.
        AppRun.waitUntil("the search without News", 20000, () -> a.loadingDialog == null && !VodTest.showsText(a, "City News")
                && VodTest.showsText(a, "No results for \"News\""));
    }

    /** Save in the CATEGORIES editor closes it, and the live groups no longer list the group it hid. */
    @Test
    public void saveClosesTheEditorAndHidesTheGroup() throws Exception {
        // Save is pressed right after hiding, and the editor's Save tag has to vanish before back
        // leads to the live groups list.
        MainActivity a = LiveTvTest.withSource();
        openSettings(a, "CATEGORIES");
        AppRun.waitUntil("editor", 10000, () -> AppRun.byTag(a, "category-save") != null);
        AppRun.run(300);
        tapRow(a, "News");
        AppRun.byTag(a, "category-visibility").performClick();
        AppRun.byTag(a, "category-save").performClick();
        AppRun.waitUntil("the editor closed", 10000, () -> AppRun.byTag(a, "category-save") == null);
        a.onBackPressed();
        // The list must be shown and still contain Sports, so the absence of News is not just an
        // empty or hidden list.
        AppRun.waitUntil("the live groups without News", 10000, () -> AppRun.byTag(a, "live-groups-list").isShown()
                && LiveTvTest.texts(AppRun.byTag(a, "live-groups-list")).contains("Sports")
                && !LiveTvTest.texts(AppRun.byTag(a, "live-groups-list")).contains("News"));
    }

    /** Clear cache keeps playlist and PIN and the open movie list reloads from the provider; Wipe clears all. */
    @Test
    public void clearCacheKeepsPlaylistAndPinWipeClearsAll() throws Exception {
        // The provider serves a copy of its data, so this test can edit data.json without
        // affecting other tests. It is created with port 0 and reached through the port it
        // reports.
        Path data = StandIns.xtreamDataCopy();
        XtreamServer provider = new XtreamServer(0, data);
        try {
            MainActivity a = AppRun.launch().get();
            addXtream(a, "http://127.0.0.1:" + provider.port());
            AppRun.byTag(a, "playback-movie").performClick();
            AppRun.waitUntil("movie posters", 20000, () -> VodTest.poster(a, "The Long Road") != null);
            openSettings(a, "PLAYBACK");
            clickText(a, "Parental PIN");
            enterPin("New PIN (4–12 digits)", "1234");
            enterPin("Confirm new PIN", "1234");
            // Once a PIN exists, the PIN row's text becomes this "Change" wording, which is the
            // cue that the save went through.
            AppRun.waitUntil("PIN on", 10000, () -> shows(a, "Change the PIN (4–12 digits)"));

            Path json = data.resolve("data.json");
            // The title is renamed only after the list was loaded, so The Long Road Home can
            // appear only if Clear cache makes the open list fetch again.
            Files.writeString(json, Files.readString(json).replace("\"The Long Road\"", "\"The Long Road Home\""));
            clickText(a, "Clear cache");
            assertEquals("Catalogue cache cleared. Current playback is unchanged.", toast(a));
            AppRun.waitUntil("the open list reloads", 20000, () -> VodTest.poster(a, "The Long Road Home") != null);
            openSettings(a, "PLAYBACK");
            // The PIN must survive Clear cache, which the row's "Change" wording shows.
            assertTrue(shows(a, "Change the PIN (4–12 digits)"));

            // Confirming Clear all data must bring back the playlist form and remove the PIN.
            clickText(a, "Clear all data");
            AlertDialog wipe = (AlertDialog) ShadowDialog.getLatestDialog();
            wipe.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppRun.waitUntil("playlist setup", 20000, () -> AppRun.byTag(a, "field-server") != null);
            assertFalse(a.appSettings.isPinConfigured());
        } finally {
            // Stopping in finally releases the provider's port even when an assertion fails.
            provider.stop();
        }
    }

    /** With Loading at "Preload" the movie list is fetched in the background, so Movies shows it after the provider went away. */
    @Test
    public void preloadFetchesTheMoviesInTheBackground() throws Exception {
        // Choosing Preload must fill the movie cache for the current generation while the provider
        // is up. The provider is then stopped before Movies is opened, so the posters can only
        // come from that cache.
        XtreamServer provider = new XtreamServer(0, StandIns.xtreamDataCopy());
        MainActivity a = AppRun.launch().get();
        try {
            addXtream(a, "http://127.0.0.1:" + provider.port());
            openSettings(a, "PLAYBACK");
            clickText(a, "Preload");
            AppRun.waitUntil("the movies fetched", 40000, () -> a.clock.getCached("movie", a.clock.getGeneration()) != null);
        } finally {
            provider.stop();
        }
        AppRun.byTag(a, "playback-movie").performClick();
        AppRun.waitUntil("movie posters", 10000, () -> VodTest.poster(a, "The Long Road") != null);
    }

    /**
     * Privacy Policy must start an ACTION_VIEW intent for the app's base URL plus "/privacy". The
     * third About item opens a dialog whose text names the device's H.264 support.
     */
    @Test
    public void aboutListsFormatsAndPrivacyOpensTheBrowser() throws Exception {
        MainActivity a = AppRun.launch().get();
        addXtream(a);
        openSettings(a, "PLAYBACK");
        clickText(a, "Privacy Policy");
        android.content.Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
        assertEquals(a.getBaseUrl() + "/privacy", browser.getDataString());

        clickText(a, "About KURDSMART");
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(about).clickOnItem(2); // Supported formats on this device
        AppRun.run(500);
        Dialog formats = ShadowDialog.getLatestDialog();
        String text = dump(formats.getWindow().getDecorView(), "");
        // Three spellings are accepted, because the decoder list may name the codec by MIME type
        // or by common name. The dump is the failure message.
        assertTrue(text, text.contains("video/avc") || text.contains("H.264") || text.contains("AVC"));
    }

    /** On a first start, with no playlist yet, Settings ▸ PLAYBACK opens (no category locked). */
    @Test
    public void playbackPageOpensWithoutASource() throws Exception {
        // No playlist is added here, and the page still has to open and report zero locked
        // categories.
        MainActivity a = AppRun.launch().get();
        openSettings(a, "PLAYBACK");
        AppRun.waitUntil("the PLAYBACK page", 5000, () -> shows(a, "0 locked"));
    }

    /** About ▸ Open-source notices shows the notices of the libraries the app bundles. */
    @Test
    public void aboutShowsTheOpenSourceNotices() throws Exception {
        MainActivity a = AppRun.launch().get();
        addXtream(a);
        openSettings(a, "PLAYBACK");
        clickText(a, "About KURDSMART");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // Open-source notices
        AppRun.run(300);
        String text = dump(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
        assertTrue(text, text.contains("AndroidX Media3") && text.contains("Apache License"));
    }

    /** While a movie plays, the remote's Settings key opens Settings over it; a tap on PLAYBACK > Audio tracks lists the movie's audio. */
    @Test
    public void settingsKeyOpensSettingsOverAPlayingMovie() throws Exception {
        // Settings is opened with a key event while the movie plays. The rows are then hit by real
        // touches through tap, so they must be the topmost views over the player.
        MainActivity a = VodTest.withXtream();
        VodTest.playMovie(a, "The Long Road");
        AppRun.waitUntil("the movie playing", 30000, () -> VodTest.playingUri(a).contains("/movie/"));
        LiveTvTest.key(a, android.view.KeyEvent.KEYCODE_SETTINGS);
        tap(a, AppRun.byTag(a, "settings-section-PLAYBACK"));
        tap(a, findText(a.getWindow().getDecorView(), "Audio tracks"));
        AlertDialog tracks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Audio tracks", String.valueOf(shadowOf(tracks).getTitle()));
        assertTrue(tracks.isShowing());
    }

    /** A finger on the middle of the view once the screen is drawn: the touch goes to whatever is on top there. */
    static void tap(MainActivity a, View v) {
        // The view must be on screen, and it is laid out first so that its position and size are
        // current.
        if (v == null) throw new AssertionError("not on screen");
        AppRun.run(200);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Touches the centre in window coordinates. For example, a view at (100, 40) sized 200×60
        // is touched at (200, 70).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        View decor = a.getWindow().getDecorView();
        // Sending the events through the decor view lets normal hit testing pick whatever lies on
        // top, unlike performClick on the view itself. DOWN and UP share the point, 50 ms apart.
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppRun.run(200);
    }

    /** Remote keys in the settings: Down from the nav reaches the section tab, Down again the page, Up goes back the same way. */
    @Test
    public void remoteKeysMoveBetweenNavTabsAndPage() throws Exception {
        // Focus starts on the Settings nav tab. Each Down moves one level, first to the section
        // tab, which must also be the selected one, and then to a settings-row on the page. Each
        // Up must retrace the path exactly.
        MainActivity a = AppRun.launch().get();
        addXtream(a);
        openSettings(a, "PLAYBACK");
        View nav = AppRun.byTag(a, a.tabTag("settings")), tab = AppRun.byTag(a, "settings-section-PLAYBACK");
        assertTrue(nav.requestFocusFromTouch());
        LiveTvTest.key(a, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(tab.isFocused());
        assertTrue(tab.isSelected() && !AppRun.byTag(a, "settings-section-PLAYLIST").isSelected());
        LiveTvTest.key(a, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        View row = a.getWindow().getDecorView().findFocus();
        assertTrue(row != null && row.isShown() && "settings-row".equals(row.getTag()));
        LiveTvTest.key(a, android.view.KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(tab.isFocused());
        LiveTvTest.key(a, android.view.KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(nav.isFocused());
    }

    /** A row that rerenders its page keeps the focus (on its new row). */
    @Test
    public void aSwitchRowKeepsTheFocusWhenThePageRerenders() throws Exception {
        // The Hardware decoding row is toggled with the centre key. The rerendered page must give
        // focus to the new row, a different object with the same content description.
        MainActivity a = AppRun.launch().get();
        addXtream(a);
        openSettings(a, "PLAYBACK");
        View row = findText(a.getWindow().getDecorView(), "Hardware decoding");
        while (!"settings-row".equals(row.getTag())) row = (View) row.getParent();
        assertTrue(row.requestFocusFromTouch());
        LiveTvTest.key(a, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        AppRun.run(100);
        View focused = a.getWindow().getDecorView().findFocus();
        assertTrue(focused != row && focused != null && focused.isShown());
        assertEquals("Hardware decoding", String.valueOf(focused.getContentDescription()));
    }

    /**
     * Uses the default server from StandIns.xtreamUrl().
     */
    static void addXtream(MainActivity a) {
        addXtream(a, StandIns.xtreamUrl());
    }

    /**
     * Fills and submits the Xtream form with demo/demo, then returns only once channelList2 has
     * channels, which allows up to 30000 ms.
     */
    static void addXtream(MainActivity a, String server) {
        AppRun.waitUntil("add button", 10000, () -> AppRun.byTag(a, "playlist-open-add") != null);
        // The add button is clicked only when no field-server is present, so a form already on
        // screen is filled as it is.
        if (AppRun.byTag(a, "field-server") == null) AppRun.byTag(a, "playlist-open-add").performClick();
        AppRun.waitUntil("form", 5000, () -> AppRun.byTag(a, "field-server") != null);
        ((EditText) AppRun.byTag(a, "field-server")).setText(server);
        ((EditText) AppRun.byTag(a, "field-username")).setText("demo");
        ((EditText) AppRun.byTag(a, "field-password")).setText("demo");
        AppRun.byTag(a, "playlist-submit").performClick();
        AppRun.waitUntil("live channels", 30000, () -> !a.channelList2.isEmpty());
    }

    /**
     * Opens Settings through its nav tab, then selects the named section's tab, which has to
     * appear within 5000 ms.
     */
    static void openSettings(MainActivity a, String section) {
        AppRun.byTag(a, a.tabTag("settings")).performClick();
        AppRun.waitUntil("settings", 5000, () -> AppRun.byTag(a, "settings-section-" + section) != null);
        AppRun.byTag(a, "settings-section-" + section).performClick();
        AppRun.run(100);
    }

    /** Clicks the row (or button) that shows this text. */
    static void clickText(MainActivity a, String text) {
        // On a miss, the whole view tree is dumped into the error so the failing screen can be
        // read.
        View v = findText(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no view shows " + text + "\n" + dump(a.getWindow().getDecorView(), ""));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppRun.run(100);
    }

    /** Taps the editor row that shows this name (the row's list reads taps itself). */
    static void tapRow(MainActivity a, String name) {
        // Climbs to the ListView's direct child, because touch coordinates have to be in the
        // list's own space.
        View row = findText(a.getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof android.widget.ListView)) row = (View) row.getParent();
        View list = (View) row.getParent();
        // Targets a third of the row's width and half its height. For example, a row at left 0,
        // top 120, 300 wide and 60 high is touched at (100, 150).
        float x = row.getLeft() + row.getWidth() / 3f, y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // The events go to the ListView, so its own tap handling selects the row, which
        // performClick on the row would bypass.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppRun.run(400);
    }

    /** Some shown text view contains this text. */
    static boolean shows(MainActivity a, String text) {
        // Matches substrings line by line in the dump, skipping lines marked hidden. Only a view's
        // own visibility is marked, so a visible child of a hidden parent still counts.
        return dump(a.getWindow().getDecorView(), "").lines().anyMatch(l -> !l.endsWith("(hidden)") && l.contains(text));
    }

    static View findText(View v, String text) {
        // Requires exact text and isShown, so ancestors must be visible too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are searched from last to first, so a view drawn later on top wins over an
            // earlier one with the same text.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The dialog now shown must have this title; types the PIN and presses OK. */
    static void enterPin(String title, String pin) {
        // The PIN dialog must be the latest one and showing, with this exact title, before its
        // pin-input field is filled.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("dialog " + title, d.isShowing());
        assertEquals(title, shadowOf(d).getTitle().toString());
        ((EditText) d.getWindow().getDecorView().findViewWithTag("pin-input")).setText(pin);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.run(100);
    }

    static String toast(MainActivity a) {
        TextView t = AppRun.byTag(a, "app-toast");
        // Returns null both when the toast view is missing and when it is not shown, so stale text
        // is never returned.
        return t == null || !t.isShown() ? null : t.getText().toString();
    }

    /**
     * Renders one line per view: the indent, class name, then " #tag", " 'text'" and " (hidden)"
     * where they apply. Each depth adds one space, so a gone TextView tagged app-toast reading
     * Saved at depth 2 gives "  TextView #app-toast 'Saved' (hidden)".
     */
    static String dump(View v, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getTag() != null) sb.append(" #").append(v.getTag());
        if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("'");
        if (v.getVisibility() != View.VISIBLE) sb.append(" (hidden)");
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Hidden children are still recursed into, so shows and error messages see the whole
            // tree.
            for (int i = 0; i < g.getChildCount(); i++) sb.append(dump(g.getChildAt(i), indent + " "));
        }
        return sb.toString();
    }
}
