/*
 * Checks the SEARCH page, favorite channels, the channel long-press menu and the MY LIST page's
 * rows by clicking views found by tag and reading the text shown. Setup comes from
 * VodTest.withXtream or LiveTvTest.withSource, or, where a test needs its own movie data, from an
 * XtreamServer of its own on port 0 that the test stops in a finally block. Every check after an
 * action polls with AppRun.waitUntil, because search results, lists and playback arrive after the
 * click. Continue Watching tests play past 6 s, stop, and read the row MY LIST builds from what
 * was stopped.
 */
package app.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.XtreamServer;

@RunWith(RobolectricTestRunner.class)
public class SearchMyListTest {

    @Test
    public void typingAWordShowsMatchingRowsOrNoResults() throws Exception {
        // An activity with the Xtream account loaded, so movies, series and live channels can all
        // match.
        MainActivity a = VodTest.withXtream();
        AppRun.byTag(a, "playback-search").performClick();
        EditText field = AppRun.byTag(a, "search-field");
        // Only the text is set, no key or submit, so the page must search as the field changes.
        field.setText("Harbour");
        // "Harbour" matches a movie and a series, so both section headers and both titles must
        // appear before the query moves on.
        AppRun.waitUntil("movie and series rows", 30000, () -> AppRun.byTag(a, "search-section-movie") != null
                && AppRun.byTag(a, "search-section-series") != null
                && VodTest.showsText(a, "Quiet Harbour") && VodTest.showsText(a, "Harbour Watch"));
        field.setText("News");
        AppRun.waitUntil("live row", 30000, () -> AppRun.byTag(a, "search-section-live") != null && VodTest.showsText(a, "City News"));
        // A query nothing matches must show the message with the query quoted.
        field.setText("zzqx");
        AppRun.waitUntil("no results", 30000, () -> VodTest.showsText(a, "No results for \"zzqx\""));
    }

    /** A live result plays its channel in LIVE TV, whose channel pane turns to the channel's group. */
    @Test
    public void aLiveResultPlaysItsChannelInLiveTv() throws Exception {
        MainActivity a = LiveTvTest.withSource();
        AppRun.byTag(a, "playback-search").performClick();
        ((EditText) AppRun.byTag(a, "search-field")).setText("Match");
        // The live section appears after the query is typed; its item is looked up once it exists.
        AppRun.waitUntil("the live result", 30000, () -> AppRun.byTag(a, "search-live-item") != null);
        AppRun.byTag(a, "search-live-item").performClick();
        LiveTvTest.waitPlaying(a, "Match Day", 20000);
        // The matched row being on screen shows the channel pane switched to the group that holds
        // the channel.
        assertTrue(LiveTvTest.rowWithText(AppRun.byTag(a, "live-channels"), "Match Day").isShown());
    }

    @Test
    public void addToMyListShowsTheMovieInMyList() throws Exception {
        MainActivity a = VodTest.withXtream();
        VodTest.openMovie(a, "Quiet Harbour");
        // Waits for the button and for the description text, so the details dialog has finished
        // loading before My List is pressed.
        AppRun.waitUntil("My List button", 20000, () -> VodTest.inDetails(a, "detail-my-list") != null && VodTest.detailsShow(a, "lighthouse"));
        VodTest.inDetails(a, "detail-my-list").performClick();
        // The details dialog is closed by hand before the MY LIST tab is opened.
        a.episodeData.dismiss();
        AppRun.byTag(a, "playback-my").performClick();
        // Passes once the saved row holds a text view reading exactly "Quiet Harbour".
        AppRun.waitUntil("movie in the My List row", 20000, () -> {
            android.view.View row = AppRun.byTag(a, "mylist-saved-scroll");
            return row != null && !VodTest.find(row, v -> v instanceof android.widget.TextView
                    && "Quiet Harbour".contentEquals(((android.widget.TextView) v).getText())).isEmpty();
        });
    }

    /** The search field brings up the keyboard when it takes the focus and puts it away when the focus moves on. */
    @Test
    public void theKeyboardFollowsTheSearchFieldsFocus() throws Exception {
        MainActivity a = VodTest.withXtream();
        AppRun.byTag(a, "playback-search").performClick();
        AppRun.waitUntil("search field", 10000, () -> AppRun.byTag(a, "search-field") != null);
        // The shadow input method manager records whether the soft keyboard was last shown or
        // hidden.
        org.robolectric.shadows.ShadowInputMethodManager keyboard = Shadows.shadowOf(
                (android.view.inputmethod.InputMethodManager) a.getSystemService(android.content.Context.INPUT_METHOD_SERVICE));
        // Focus starts on the LIVE button, so the keyboard must be hidden before the field is
        // focused.
        assertTrue(AppRun.byTag(a, "playback-live").requestFocusFromTouch());
        AppRun.run(100);
        assertFalse(keyboard.isSoftInputVisible());
        // Focus on the field alone must bring the keyboard up, without a tap.
        assertTrue(AppRun.byTag(a, "search-field").requestFocus());
        AppRun.run(100);
        assertTrue(keyboard.isSoftInputVisible());
        // Moving focus to the SEARCH button must put the keyboard away again.
        assertTrue(AppRun.byTag(a, "playback-search").requestFocus());
        AppRun.run(100);
        assertFalse(keyboard.isSoftInputVisible());
    }

    /** The SEARCH page's mic asks the speech recognizer; the word it hears runs the search. */
    @Test
    public void voiceSearchRunsTheSearchForTheHeardWord() throws Exception {
        MainActivity a = VodTest.withXtream();
        // Registers an activity for the speech-recognition intent with the shadow package manager,
        // so the mic finds a recognizer to ask.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.speech";
        recognizer.activityInfo.name = "com.example.speech.Recognize";
        Shadows.shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        AppRun.byTag(a, "playback-search").performClick();
        AppRun.waitUntil("the mic", 10000, () -> AppRun.byTag(a, "search-voice") != null);
        AppRun.byTag(a, "search-voice").performClick();
        // The mic starts the recognizer for a result, so the request is read back as the next
        // activity started for result.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        ArrayList<String> heard = new ArrayList<>(java.util.List.of("news"));
        // Answers the request with RESULT_OK and a single heard phrase, "news", as a recognizer
        // would.
        Shadows.shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        // The heard word is written into the search field, which then runs the search as typing
        // does.
        assertEquals("news", String.valueOf(((EditText) AppRun.byTag(a, "search-field")).getText()));
        // "news" must find the live channel City News, as the typed query did.
        AppRun.waitUntil("live row", 30000, () -> AppRun.byTag(a, "search-section-live") != null && VodTest.showsText(a, "City News"));
    }

    /** A long press (a remote's held OK) on a live channel adds it to the Favorites list; a second one takes it out. */
    @Test
    public void longPressAddsAndRemovesAFavouriteChannel() throws Exception {
        MainActivity a = LiveTvTest.withSource();
        LiveTvTest.rowWithText(AppRun.byTag(a, "live-groups-list"), "News").performClick();
        AppRun.waitUntil("News channels", 5000, () -> LiveTvTest.rowWithText(AppRun.byTag(a, "live-channels"), "City News") != null);
        // Not in touch mode, so the long press toggles the favorite at once and reports it in a
        // toast, with no menu.
        LiveTvTest.rowWithText(AppRun.byTag(a, "live-channels"), "City News").performLongClick();
        assertEquals("Added to favorites", toast(a));
        // The Favorites entry must show City News alone; World Report, in the same group, must be
        // absent.
        AppRun.byTag(a, "live-favorites").performClick();
        AppRun.waitUntil("City News among the favorites", 5000, () -> favourites(a).contains("City News")
                && !favourites(a).contains("World Report"));
        // The channel pane now shows the favorites, so the same row is long-pressed again to take
        // it out.
        LiveTvTest.rowWithText(AppRun.byTag(a, "live-channels"), "City News").performLongClick();
        assertEquals("Removed from favorites", toast(a));
        // With the last favorite removed, the list must show its empty message.
        AppRun.waitUntil("no favorites", 5000, () -> !favourites(a).contains("City News") && VodTest.showsText(a, "No favorites yet"));
    }

    /** On a touch screen a long press on a channel row opens its menu; "Edit channels & groups" opens the channel editor. */
    @Test
    public void longPressMenuOpensTheChannelEditor() throws Exception {
        // In touch mode a long press opens the channel menu instead of toggling the favorite.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a phone or tablet, not a remote
        MainActivity a = LiveTvTest.withSource();
        LiveTvTest.rowWithText(AppRun.byTag(a, "live-groups-list"), "News").performClick();
        AppRun.waitUntil("News channels", 5000, () -> LiveTvTest.rowWithText(AppRun.byTag(a, "live-channels"), "City News") != null);
        LiveTvTest.rowWithText(AppRun.byTag(a, "live-channels"), "City News").performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the channel's menu", menu != null && menu.isShowing());
        // Row 0 is the favorite toggle; the click below on row 1 is "Edit channels & groups".
        assertEquals("Add to favorites", String.valueOf(menu.getListView().getItemAtPosition(0)));
        menu.getListView().performItemClick(null, 1, 1);
        AppRun.waitUntil("the channel editor", 5000, () -> SubtitlesTest.dialogView("list-editor") != null
                && SubtitlesTest.dialogView("list-editor").isShown());
        // Its subtitle names the group picked in the list.
        assertTrue(VodTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView
                && v.isShown() && String.valueOf(((TextView) v).getText()).endsWith("· News")).size() == 1);
    }

    /**
     * Returns null when no toast view exists, so an assertEquals then fails with a message instead
     * of crashing.
     */
    private static String toast(MainActivity a) {
        TextView toast = AppRun.byTag(a, "app-toast");
        return toast == null ? null : String.valueOf(toast.getText());
    }

    /**
     * The toString of the row texts, so contains checks a name in any row of the channel pane.
     */
    private static String favourites(MainActivity a) {
        return LiveTvTest.texts(AppRun.byTag(a, "live-channels")).toString();
    }

    /**
     * A movie stopped part-way shows in MY LIST's Continue Watching with where it resumes. The
     * provider's copy of the movie says it runs 100 s, so 6 s in is part-way (the app forgets the last 30 s).
     */
    @Test
    public void aMovieStoppedPartWayShowsInContinueWatching() throws Exception {
        // Port 0 lets the server take any free port, read back through provider.port().
        XtreamServer provider = new XtreamServer(0, VodTest.longMovieData());
        try {
            MainActivity a = AppRun.launch().get();
            // The playlist points at this test's own server, whose movie is 100 s long.
            a.analyticsTracker.addPlaylist("http://127.0.0.1:" + provider.port(), "demo", "demo", "MY-1");
            AppRun.waitUntil("source saved", 20000, () -> a.currentSource != null);
            VodTest.playMovie(a, "The Long Road");
            // Stream id 201 is The Long Road; 6000 ms played puts it part-way, short of the last
            // 30 s.
            AppRun.waitUntil("6 s of the movie", 40000, () -> VodTest.playingUri(a).contains("/movie/demo/demo/201.")
                    && a.player.getCurrentPosition() > 6000);
            // The movie's controls hide by themselves; STOP from there stops the movie (the controls don't take it).
            AppRun.waitUntil("the controls hidden", 20000, () -> !VodTest.controlsOnScreen(a));
            // The media STOP key ends playback and records where it stopped.
            LiveTvTest.key(a, KeyEvent.KEYCODE_MEDIA_STOP);
            AppRun.byTag(a, "playback-my").performClick();
            AppRun.waitUntil("the movie in Continue Watching", 20000, () -> {
                View row = AppRun.byTag(a, "mylist-continue-scroll");
                return row != null && !VodTest.find(row, v -> v instanceof TextView
                        && "The Long Road".contentEquals(((TextView) v).getText())).isEmpty();
            });
            TextView resume = AppRun.byTag(a, "mylist-continue-scroll").findViewWithTag("mylist-resume");
            // Accepts 0:06 to 0:09, since the stop lands a little after 6 s; stopping at 6.4 s
            // reads "Resume at 0:06".
            assertTrue(String.valueOf(resume.getText()), String.valueOf(resume.getText()).matches("Resume at 0:0[6-9]"));
        } finally {
            provider.stop();
        }
    }

    /**
     * With the movie list stored (here by the daily refresh job) but not in memory at the next start,
     * MY LIST's Movies Group offers the stored groups, and the group picked shows its movies.
     */
    @Test
    public void moviesGroupOffersTheStoredGroupsAndShowsThePickedOne() throws Exception {
        XtreamServer provider = new XtreamServer(0, StandIns.xtreamDataCopy());
        try {
            org.robolectric.android.controller.ActivityController<MainActivity> first = AppRun.launch();
            MainActivity a = first.get();
            a.analyticsTracker.addPlaylist("http://127.0.0.1:" + provider.port(), "demo", "demo", "MY-1");
            AppRun.waitUntil("the source", 15000, () -> !a.channelList2.isEmpty());
            // Destroys the first activity so the next launch starts without the movie list in
            // memory.
            first.pause().stop().destroy();
            // Runs the refresh job between launches, which stores the movie list the next activity
            // reads.
            SourcesTest.runRefreshJob();
            MainActivity next = AppRun.launch().get();
            AppRun.waitUntil("the source", 15000, () -> !next.channelList2.isEmpty());
            AppRun.byTag(next, "playback-my").performClick();
            AppRun.waitUntil("the Movies Group button", 20000, () -> {
                View button = AppRun.byTag(next, "mylist-group-movie");
                // Waits for the button to be laid out with a width and for the Continue Watching
                // title, so the click lands on a finished page.
                return button != null && button.isShown() && button.getWidth() > 0 && AppRun.byTag(next, "mylist-continue-title") != null;
            });
            AppRun.byTag(next, "mylist-group-movie").performClick();
            // The group picker is channelFilter's popupWindow; the click waits until it is
            // showing.
            AppRun.waitUntil("the group picker", 5000, () -> next.channelFilter.popupWindow != null && next.channelFilter.popupWindow.isShowing());
            next.channelFilter.popupWindow.performItemClick(1); // Drama, Comedy
            AppRun.waitUntil("the Comedy movies", 20000, () -> VodTest.poster(next, "Laugh Lines") != null && VodTest.poster(next, "Laugh Lines").isShown());
            // The Long Road, from another group, must be gone or hidden once the picked group
            // shows.
            assertTrue(VodTest.poster(next, "The Long Road") == null || !VodTest.poster(next, "The Long Road").isShown());
        } finally {
            provider.stop();
        }
    }

    /** Continue Watching puts the title played last first, an episode before a movie played earlier. */
    @Test
    public void continueWatchingShowsTheTitlePlayedLastFirst() throws Exception {
        XtreamServer provider = new XtreamServer(0, VodTest.longMovieData());
        try {
            MainActivity a = AppRun.launch().get();
            a.analyticsTracker.addPlaylist("http://127.0.0.1:" + provider.port(), "demo", "demo", "MY-1");
            AppRun.waitUntil("source saved", 20000, () -> a.currentSource != null);
            VodTest.playMovie(a, "The Long Road");
            AppRun.waitUntil("6 s of the movie", 40000, () -> VodTest.playingUri(a).contains("/movie/demo/demo/201.")
                    && a.player.getCurrentPosition() > 6000);
            // stopPlayback records the movie's position before the series tab is opened.
            a.stopPlayback();
            AppRun.byTag(a, "playback-series").performClick();
            AppRun.waitUntil("series poster", 20000, () -> VodTest.poster(a, "Harbour Watch") != null);
            VodTest.poster(a, "Harbour Watch").performClick();
            AppRun.waitUntil("episodes", 20000, () -> VodTest.detailsShow(a, "The Pier"));
            // The episode is found by the ChannelEntry in its view's tag, whose name holds "The
            // Pier".
            VodTest.find(a.episodeData.getWindow().getDecorView(), v -> v.getTag() instanceof app.lordalix.ui.ChannelEntry
                    && ((app.lordalix.ui.ChannelEntry) v.getTag()).name.contains("The Pier")).get(0).performClick();
            // Stream id 3011 is the episode; 6 s in keeps it part-way like the movie.
            AppRun.waitUntil("6 s of the episode", 40000, () -> VodTest.playingUri(a).contains("/series/demo/demo/3011.")
                    && a.player.getCurrentPosition() > 6000);
            a.stopPlayback();
            AppRun.byTag(a, "playback-my").performClick();
            // Waits for "The Long Road", the card listed last, so the row holds both cards before
            // their order is read.
            AppRun.waitUntil("both in Continue Watching", 20000, () -> {
                View row = AppRun.byTag(a, "mylist-continue-row");
                return row != null && LiveTvTest.texts(row).toString().contains("The Long Road");
            });
            String cards = LiveTvTest.texts(AppRun.byTag(a, "mylist-continue-row")).toString();
            // The card played last comes first, so "The Pier" must sit before "The Long Road" in
            // the joined texts.
            assertTrue(cards, cards.contains("The Pier") && cards.indexOf("The Pier") < cards.indexOf("The Long Road"));
        } finally {
            provider.stop();
        }
    }

    /** NEW ADDED MOVIES lists the provider's movies newest first. */
    @Test
    public void newAddedMoviesListsTheNewestFirst() throws Exception {
        MainActivity a = VodTest.withXtream();
        AppRun.byTag(a, "playback-my").performClick();
        AppRun.waitUntil("NEW ADDED MOVIES", 20000, () -> AppRun.byTag(a, "mylist-new-movies-row") != null);
        List<String> names = LiveTvTest.texts(AppRun.byTag(a, "mylist-new-movies-row"));
        // Drops the "MOVIE" labels on the cards, leaving only titles to compare.
        names.removeIf(t -> t.equals("MOVIE"));
        // Exact order, newest first; any other sort or extra title fails.
        assertEquals(List.of("Laugh Lines", "Quiet Harbour", "The Long Road"), names);
    }

    /** A movie watched to its end leaves Continue Watching empty. */
    @Test
    public void aMovieWatchedToItsEndIsNotInContinueWatching() throws Exception {
        MainActivity a = VodTest.withXtream();
        VodTest.playMovie(a, "Quiet Harbour");
        // Stream id 202 is Quiet Harbour; the test waits for the player to reach its end.
        AppRun.waitUntil("the movie at its end", 40000, () -> VodTest.playingUri(a).contains("/movie/demo/demo/202.")
                && a.player.getPlaybackState() == androidx.media3.common.Player.STATE_ENDED);
        a.stopPlayback();
        AppRun.byTag(a, "playback-my").performClick();
        // A movie played to its end must leave the empty Continue Watching placeholder.
        AppRun.waitUntil("Continue Watching empty", 20000, () -> AppRun.byTag(a, "mylist-continue-empty") != null);
    }
}
