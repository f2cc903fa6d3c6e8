package app.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.common.text.Cue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs on a landscape 960×540 dp xhdpi screen for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class SubtitlesTest {
    /**
     * The activity under test, set by addSource and replaced again when subtitleDelayKept
     * relaunches the app.
     */
    private MainActivity a;

    /** A subtitle URL on the stand-in is attached and its own cues show over the film's built-in ones; a non-http URL is refused. */
    @Test
    public void externalSubtitleFromUrl() throws Exception {
        playMovie("The Long Road");
        a.showSubtitleDialog2();
        // The ftp scheme is tried first so the refusal is seen before any valid URL is added.
        addUrl("ftp://nowhere/x.srt");
        AppRun.waitUntil("the refusal", 5000, () -> toast().contains("Enter an http or https subtitle URL."));
        // The URL dialog is opened again so that addUrl works on a fresh latest dialog for the
        // second URL.
        a.showSubtitleDialog2();
        addUrl(StandIns.xtreamUrl() + "/files/external.srt");
        AppRun.waitUntil("the notice", 5000, () -> toast().contains("Subtitles added (external.srt)"));
        // The cue only appears once playback reaches its start time, hence the longer 20 s limit.
        AppRun.waitUntil("the added file's cue", 20000, () -> cues().contains("Only the added file says this."));
    }

    /** A subtitle URL that answers 404 says the file could not be downloaded. */
    @Test
    public void missingSubtitleSaysSo() throws Exception {
        playMovie("The Long Road");
        a.showSubtitleDialog2();
        addUrl(StandIns.xtreamUrl() + "/files/missing.srt");
        AppRun.waitUntil("the message", 10000, () -> toast().contains("The subtitle file could not be downloaded (HTTP 404)."));
    }

    /** With an OpenSubtitles key saved, the sheet lists the stand-in's subtitles; choosing one attaches it. */
    @Test
    public void onlineSubtitleDownloaded() throws Exception {
        playMovie("The Long Road");
        saveKeys("os-test-key", "");
        a.showSubtitleDialog();
        AppRun.waitUntil("the languages", 20000, () -> dialogView("lang-en") != null);
        dialogView("lang-en").performClick();
        AppRun.waitUntil("the releases", 5000, () -> dialogView("rel-0") != null);
        assertTrue(withText(dialogView("rel-0"), "The.Long.Road.2021.1080p") != null);
        dialogView("rel-0").performClick();
        // Compared exactly against ShadowToast, the platform toast, rather than the in-app
        // "app-toast" view that toast() reads.
        AppRun.waitUntil("the notice", 20000, () -> "Subtitles: English".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.waitUntil("the downloaded cue", 20000, () -> cues().contains("The road is long."));
        // The sheet may have closed after a release was chosen, so it is reopened only when its
        // "Off" row cannot be found.
        if (dialogView("row-off") == null) a.showSubtitleDialog();
        AppRun.waitUntil("the sheet", 5000, () -> dialogView("row-off") != null);
        dialogView("row-off").performClick(); // "Off" turns the subtitles off
        // Turning subtitles off must both clear the cues and disable the text track type in the
        // track selection parameters.
        AppRun.waitUntil("no cue", 5000, () -> cues().isEmpty()
                && a.player.getTrackSelectionParameters().disabledTrackTypes.contains(androidx.media3.common.C.TRACK_TYPE_TEXT));
    }

    /** "Find subtitles" in the subtitle track chooser searches by title, marks the file's own subtitle an exact match and attaches the one chosen. */
    @Test
    public void findSubtitlesByTitle() throws Exception {
        playMovie("The Long Road");
        saveKeys("os-test-key", "");
        a.showTrackDialog(androidx.media3.common.C.TRACK_TYPE_TEXT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button clicked above starts the title search, and the results arrive as
        // tagged rows in the latest dialog.
        AppRun.waitUntil("the results", 20000, () -> dialogView("subtitle-result-0") != null);
        assertTrue(withText(dialogView("subtitle-result-0"), "✓ Exact match") != null);
        assertTrue(withText(dialogView("subtitle-status"), "made for this exact video file") != null);
        dialogView("subtitle-result-0").performClick();
        // Any count of remaining downloads is accepted, for example "Subtitles added (EN) · 19
        // downloads left today".
        AppRun.waitUntil("the notice", 20000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("Subtitles added \\(EN\\) · \\d+ downloads left today"));
        AppRun.waitUntil("the downloaded cue", 20000, () -> cues().contains("The road is long."));
    }

    /** The sheet's size and background controls change the style, and the size is kept for the next sheet. */
    @Test
    public void subtitleStyleKept() throws Exception {
        playMovie("The Long Road");
        a.showSubtitleDialog();
        AppRun.waitUntil("the sheet", 5000, () -> dialogView("style-size-plus") != null);
        // The sheet starts at 16 sp; one press of the plus control should give 17 sp, which is
        // checked after reopening.
        assertTrue(withText(dialogView("subtitle-sheet"), "16 sp") != null);
        TextView preview = (TextView) dialogView("style-preview");
        float before = preview.getTextSize();
        // Only a change in whether a background exists is required, so the test passes whichever
        // way the default is set.
        boolean background = preview.getBackground() != null;
        dialogView("style-size-plus").performClick();
        dialogView("style-background").performClick();
        AppRun.waitUntil("the new style", 5000, () -> preview.getTextSize() > before
                && (preview.getBackground() != null) != background);
        ShadowDialog.getLatestDialog().dismiss();
        // dialogView returns null once the latest dialog is no longer showing, which is how
        // closing is detected here.
        AppRun.waitUntil("the sheet closed", 5000, () -> dialogView("subtitle-sheet") == null);
        a.showSubtitleDialog();
        AppRun.waitUntil("the size kept", 5000, () -> dialogView("subtitle-sheet") != null
                && withText(dialogView("subtitle-sheet"), "17 sp") != null);
    }

    /** A +2 s "Subtitle delay" set in Settings ▸ MEDIA is kept over a restart and shows the stand-in's cue 2 s later. */
    @Test
    public void subtitleDelayKept() throws Exception {
        addSource();
        SettingsTest.openSettings(a, "MEDIA");
        SettingsTest.clickText(a, "Subtitle delay");
        android.widget.ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Stays -1 unless a list item reads exactly "+2.0 s"; if several do, the last one wins.
        int plusTwo = -1;
        for (int i = 0; i < list.getCount(); i++) if ("+2.0 s".equals(String.valueOf(list.getItemAtPosition(i)))) plusTwo = i;
        list.performItemClick(null, plusTwo, plusTwo);
        AppRun.waitUntil("the delay shown", 5000, () -> SettingsTest.shows(a, "+2.0 s"));
        SettingsTest.clickText(a, "Subtitle delay");
        // The reopened list must check the same item, showing the choice was stored and not just
        // displayed.
        assertEquals(plusTwo, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
        ShadowDialog.getLatestDialog().dismiss();
        a.finish(); // the saved delay applies after a restart too
        // addSource is not called again, so the playlist entered before the restart must still be
        // there for the catalogue to load.
        a = AppRun.launch().get();
        AppRun.waitUntil("the catalogue", 20000, () -> AppRun.byTag(a, "live-recycled-row") != null);
        play("The Long Road");
        a.showSubtitleDialog2();
        addUrl(StandIns.xtreamUrl() + "/files/sample.srt");
        // A one-element array, because the lambda can only change what an effectively final local
        // holds.
        long[] shownAt = {-1};
        AppRun.waitUntil("the delayed cue", 20000, () -> {
            if (!cues().contains("Hello from the stand-in.")) return false;
            shownAt[0] = a.player.getCurrentPosition();
            return true;
        });
        // The cue is due at 1 s and the delay adds 2 s, so it is due at 3000 ms; the 2800 ms floor
        // leaves 200 ms of slack.
        assertTrue("cue due at 1 s shown at " + shownAt[0] + " ms", shownAt[0] >= 2800);
    }

    /** With an AI key saved, "AI translate" turns the downloaded subtitles into translated cues from the stand-in. */
    @Test
    public void aiTranslatedSubtitles() throws Exception {
        playMovie("The Long Road");
        saveKeys("os-test-key", "ai-test-key");
        a.showSubtitleDialog();
        AppRun.waitUntil("the languages", 20000, () -> dialogView("lang-en") != null);
        dialogView("lang-en").performClick();
        AppRun.waitUntil("the AI row", 5000, () -> dialogView("row-ai-lang") != null);
        dialogView("row-ai-lang").performClick();
        AlertDialog targets = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView list = targets.getListView();
        int french = -1;
        // Index of the item reading "French", or -1 if there is none.
        for (int i = 0; i < list.getCount(); i++) if ("French".equals(String.valueOf(list.getItemAtPosition(i)))) french = i;
        list.performItemClick(null, french, french);
        AppRun.waitUntil("the notice", 20000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("AI translated"));
        // Both the original line and the word "French" must be present among the current cues for
        // the translation to count.
        AppRun.waitUntil("the translated cue", 20000, () -> cues().contains("The road is long.") && cues().contains("French"));
    }

    /** A title OpenSubtitles lacks is fetched from SubDL once its key is saved, and its cues show. */
    @Test
    public void subdlFindsWhatOpenSubtitlesLacks() throws Exception {
        addSource();
        SettingsTest.openSettings(a, "MEDIA");
        SettingsTest.clickText(a, "SubDL API key");
        AlertDialog key = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(key.getWindow().getDecorView(), EditText.class)).setText("subdl-test-key");
        key.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil("the key saved", 5000, () -> SettingsTest.shows(a, "Configured"));
        saveKeys("os-test-key", "");
        // The search is started from the playback screen, so this title is reached without opening
        // Movies.
        AppRun.byTag(a, "playback-search").performClick();
        ((EditText) AppRun.byTag(a, "search-field")).setText("Laugh Lines");
        AppRun.waitUntil("the search result", 20000, () -> AppRun.byTag(a, "search-movie-item") != null);
        AppRun.byTag(a, "search-movie-item").performClick();
        startPlaying();
        AppRun.waitUntil("the notice", 20000, () -> toast().contains("Subtitles: English (SubDL)"));
        AppRun.waitUntil("the SubDL cue", 20000, () -> cues().contains("Welcome to the club."));
    }

    /** An AI key the stand-in rejects leaves the sheet saying so, and nothing is attached. */
    @Test
    public void rejectedAiKeySaysSo() throws Exception {
        playMovie("The Long Road");
        saveKeys("os-test-key", "wrong-ai-key");
        a.showSubtitleDialog();
        AppRun.waitUntil("the languages", 20000, () -> dialogView("lang-en") != null);
        dialogView("lang-en").performClick();
        AppRun.waitUntil("the AI row", 5000, () -> dialogView("row-ai-lang") != null);
        // The sheet is kept before the target list opens, because the list then becomes the latest
        // dialog while the refusal shows in the sheet.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialogView("row-ai-lang").performClick();
        android.widget.ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) if ("French".equals(String.valueOf(list.getItemAtPosition(i)))) list.performItemClick(null, i, i);
        AppRun.waitUntil("the refusal", 20000, () -> withText(sheet, "The AI translation key was rejected.") != null);
        // No cue may mention French, so nothing translated was attached.
        assertFalse(cues().contains("French"));
    }

    /**
     * Prints the latest dialog's view tree through AppStart.print, and prints an empty result when
     * no dialog exists.
     */
    private void dump() {
        StringBuilder tree = new StringBuilder();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null) AppStart.print(d.getWindow().getDecorView(), 0, tree);
        System.out.println(tree);
    }

    // ---------------------------------------------------------------- the app as a user drives it

    /** Adds the Xtream stand-in as the user does on the setup screen, opens Movies and plays a title. */
    private void playMovie(String title) throws Exception {
        addSource();
        play(title);
    }

    private void addSource() throws Exception {
        // Each call launches a new activity; the tests that use it start from the setup form.
        a = AppRun.launch().get();
        ((EditText) AppRun.byTag(a, "field-server")).setText(StandIns.xtreamUrl());
        ((EditText) AppRun.byTag(a, "field-username")).setText("demo");
        ((EditText) AppRun.byTag(a, "field-password")).setText("demo");
        AppRun.byTag(a, "playlist-submit").performClick();
        // A live row showing is taken as the sign that the catalogue has loaded.
        AppRun.waitUntil("the catalogue", 20000, () -> AppRun.byTag(a, "live-recycled-row") != null);
    }

    /** Saves the OpenSubtitles and AI keys in the subtitle settings dialog. */
    private void saveKeys(String openSubtitles, String ai) {
        // The two key fields are found by their hint text, so changing those hints breaks this
        // lookup; an empty string leaves a field blank.
        app.lordalix.ui.PlaylistUtil.showSubtitleSettings(a);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) byHint(settings.getWindow().getDecorView(), "API key")).setText(openSubtitles);
        ((EditText) byHint(settings.getWindow().getDecorView(), "Claude API key for AI translation (optional)")).setText(ai);
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil("the keys saved", 5000, () -> "Subtitle settings saved.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens Movies and plays this title. */
    private void play(String title) {
        AppRun.byTag(a, "playback-movie").performClick();
        AppRun.waitUntil("the movies", 20000, () -> withText(a.getWindow().getDecorView(), title) != null);
        ((View) withText(a.getWindow().getDecorView(), title).getParent()).performClick();
        startPlaying();
    }

    /** Plays the title whose details are open. */
    private void startPlaying() {
        // The details dialog is the latest dialog, and its play button is found by tag.
        AppRun.waitUntil("the details", 10000, () -> dialogView("detail-play") != null);
        dialogView("detail-play").performClick();
        // Waits until the player exists and has reached the ready state, not just until playback
        // was requested.
        AppRun.waitUntil("the movie playing", 20000,
                () -> a.player != null && a.player.getPlaybackState() == Player.STATE_READY);
    }

    private void addUrl(String url) {
        // The caller must already have opened the URL dialog; its first EditText gets the URL and
        // its positive button submits it.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(d.getWindow().getDecorView(), EditText.class)).setText(url);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String toast() {
        TextView t = AppRun.byTag(a, "app-toast");
        // An empty string while the toast view is missing or hidden, so contains checks simply
        // fail until a message shows.
        return t == null || t.getVisibility() != View.VISIBLE ? "" : t.getText().toString();
    }

    /** The text of the cues the player hands to the PlayerView's subtitle view now. */
    private String cues() {
        StringBuilder out = new StringBuilder();
        // Each cue's text is followed by a newline, so callers match with contains rather than
        // equality.
        for (Cue c : a.player.getCurrentCues().cues) out.append(c.text).append('\n');
        return out.toString();
    }

    static View dialogView(Object tag) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or the latest one is closed, so views from closed dialogs
        // are never returned.
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView().findViewWithTag(tag);
    }

    static View byHint(View view, String hint) {
        // A null hint becomes the string "null" and matches nothing real; the search is depth
        // first and returns the first match.
        if (view instanceof TextView && hint.equals(String.valueOf(((TextView) view).getHint()))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = byHint(group.getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View find(View view, Class<?> type) {
        // Returns the first view of the given type in depth-first order, starting with the view
        // itself.
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView withText(View view, String text) {
        // Subtrees that are GONE are skipped, but INVISIBLE ones are still searched; the match is
        // on a substring of the text.
        if (view.getVisibility() == View.GONE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
