/*
 * Bundles six lists under final fields: my list, continue watching, history, downloads, new movies
 * and new series. equals, hashCode and toString are derived from all six.
 */
package app.lordalix.ui;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class HomeData {
    public final List myList;
    public final List continueWatching;
    public final List history;
    public final List downloads;
    public final List newMovies;
    public final List newSeries;

    public HomeData(List myList, List continueWatching, List history, List downloads, List newMovies, List newSeries) {
        this.myList = myList;
        this.continueWatching = continueWatching;
        this.history = history;
        this.downloads = downloads;
        this.newMovies = newMovies;
        this.newSeries = newSeries;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HomeData)) {
            return false;
        }
        HomeData homeData = (HomeData) obj;
        // Intrinsics.areEqual accepts nulls, but hashCode calls hashCode on every list, so all six
        // must be non-null.
        return Intrinsics.areEqual(this.myList, homeData.myList) && Intrinsics.areEqual(this.continueWatching, homeData.continueWatching) && Intrinsics.areEqual(this.history, homeData.history) && Intrinsics.areEqual(this.downloads, homeData.downloads) && Intrinsics.areEqual(this.newMovies, homeData.newMovies) && Intrinsics.areEqual(this.newSeries, homeData.newSeries);
    }

    public final int hashCode() {
        // Folds the list hashes with multiplier 31 in declaration order, from myList first to
        // newSeries last.
        return this.newSeries.hashCode() + ((this.newMovies.hashCode() + ((this.downloads.hashCode() + ((this.history.hashCode() + ((this.continueWatching.hashCode() + (this.myList.hashCode() * 31)) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        // The text begins with "Data(" rather than the class name.
        return "Data(myList=" + this.myList + ", continueWatching=" + this.continueWatching + ", history=" + this.history + ", downloads=" + this.downloads + ", newMovies=" + this.newMovies + ", newSeries=" + this.newSeries + ")";
    }
}
