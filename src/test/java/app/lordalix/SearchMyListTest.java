package app.lordalix;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchMyListTest {

    @Test
    public void typingAWordShowsMatchingRowsOrNoResults() throws Exception {
        MainActivity a = VodTest.withXtream();
        AppRun.byTag(a, "playback-search").performClick();
        EditText field = AppRun.byTag(a, "search-field");
        field.setText("Harbour");
        AppRun.waitUntil("movie and series rows", 30000, () -> AppRun.byTag(a, "search-section-movie") != null
                && AppRun.byTag(a, "search-section-series") != null
                && VodTest.showsText(a, "Quiet Harbour") && VodTest.showsText(a, "Harbour Watch"));
        field.setText("News");
        AppRun.waitUntil("live row", 30000, () -> AppRun.byTag(a, "search-section-live") != null && VodTest.showsText(a, "City News"));
        field.setText("zzqx");
        AppRun.waitUntil("no results", 30000, () -> VodTest.showsText(a, "No results for \"zzqx\""));
    }

    @Test
    public void addToMyListShowsTheMovieInMyList() throws Exception {
        MainActivity a = VodTest.withXtream();
        VodTest.openMovie(a, "Quiet Harbour");
        AppRun.waitUntil("My List button", 20000, () -> VodTest.inDetails(a, "detail-my-list") != null && VodTest.detailsShow(a, "lighthouse"));
        VodTest.inDetails(a, "detail-my-list").performClick();
        a.episodeData.dismiss();
        AppRun.byTag(a, "playback-my").performClick();
        AppRun.waitUntil("movie in the My List row", 20000, () -> {
            android.view.View row = AppRun.byTag(a, "mylist-saved-scroll");
            return row != null && !VodTest.find(row, v -> v instanceof android.widget.TextView
                    && "Quiet Harbour".contentEquals(((android.widget.TextView) v).getText())).isEmpty();
        });
    }
}
