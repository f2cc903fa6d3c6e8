/*
 * Immutable pair of a track list and a truncated flag with value equality. Two snapshots are equal
 * when their lists are equal element by element and their flags match.
 */
package app.lordalix.ui;

import java.util.ArrayList;

public final class TrackSnapshot {
    public final ArrayList tracks;
    public final boolean truncated;

    public TrackSnapshot(ArrayList arrayList, boolean z) {
        this.tracks = arrayList;
        this.truncated = z;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof TrackSnapshot) {
                TrackSnapshot trackSnapshot = (TrackSnapshot) obj;
                if (this.tracks.equals(trackSnapshot.tracks) && this.truncated == trackSnapshot.truncated) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the list hash times 31 with the flag's hash, so equal snapshots hash equally.
        return Boolean.hashCode(this.truncated) + (this.tracks.hashCode() * 31);
    }

    @Override
    public final String toString() {
        // The printed type name is "Snapshot", not the class name.
        return "Snapshot(tracks=" + this.tracks + ", truncated=" + this.truncated + ")";
    }
}
