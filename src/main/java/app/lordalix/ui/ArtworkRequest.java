/*
 * Value holder that ties an artwork URL to the ImageView meant to show it, plus a generation
 * number and a mutable requested flag. equals, hashCode and toString are built from all four
 * fields.
 */
package app.lordalix.ui;

import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;
public final class ArtworkRequest {
    /**
     * Checked non-null in the constructor, so equals and hashCode can call methods on it directly.
     */
    public final String url;
    public final ImageView view;
    public final long generation;
    /**
     * Mutable, yet part of equals and hashCode, so changing it while the object sits in a hash set
     * or map makes it impossible to find there.
     */
    public boolean requested;

    public ArtworkRequest(String url, ImageView view, long generation) {
        Intrinsics.checkNotNullParameter(url, "url");
        this.url = url;
        this.view = view;
        this.generation = generation;
        this.requested = false;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ArtworkRequest) {
                ArtworkRequest artwork = (ArtworkRequest) other;
                // view is compared with equals and hashed in hashCode without a null check, so
                // both methods throw if view is null.
                if (Intrinsics.areEqual(this.url, artwork.url) && this.view.equals(artwork.view) && this.generation == artwork.generation && this.requested == artwork.requested) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Fields are folded with multiplier 31 in the order url, view, generation, requested:
        // ((url·31 + view)·31 + generation)·31 + requested.
        return Boolean.hashCode(this.requested) + ((Long.hashCode(this.generation) + ((this.view.hashCode() + (this.url.hashCode() * 31)) * 31)) * 31);
    }

    public final String toString() {
        String url = this.url;
        ImageView image = this.view;
        long generation = this.generation;
        boolean requested = this.requested;
        StringBuilder result = new StringBuilder("Artwork(url=");
        result.append(url);
        result.append(", view=");
        result.append(image);
        result.append(", generation=");
        result.append(generation);
        result.append(", requested=");
        result.append(requested);
        result.append(")");
        return result.toString();
    }
}
