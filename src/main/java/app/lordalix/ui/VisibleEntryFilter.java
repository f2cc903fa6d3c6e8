/*
 * Returns true for a ChannelEntry whose group is not in hiddenGroups and whose
 * LibraryStore.cacheKey is not in hiddenIds, and false otherwise.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

// Keeps entries whose group is not hidden and whose key is not hidden; both cases behave alike.
public final class VisibleEntryFilter implements Function1<Object, Object> {

    public final int caseIndex;
    public final MainActivity activity;
    /**
     * Passed to cacheKey: an xtream type with a non-blank id keys by id, and every other case keys
     * by url, so hiddenIds must hold keys built the same way.
     */
    public final CacheKey category;
    public final Set hiddenGroups;
    public final Set hiddenIds;

    /**
     * The seen set becomes hiddenGroups, dup becomes hiddenIds, and playlist is kept as category.
     */
    public VisibleEntryFilter(Set seen, Set dup, MainActivity activity, CacheKey playlist, int caseIndex) {
        this.caseIndex = caseIndex;
        this.hiddenGroups = seen;
        this.hiddenIds = dup;
        this.activity = activity;
        this.category = playlist;
    }

    @Override
    public final Object invoke(Object obj) {
        if (caseIndex == 0) {
            ChannelEntry channel = (ChannelEntry) obj;
            Intrinsics.checkNotNullParameter(channel, "it");
            // The group test runs first, so an entry in a hidden group skips the hashing in
            // cacheKey.
            if (!hiddenGroups.contains(channel.group)) {
                if (activity.libraryPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                    throw null;
                }
                // The result comes back as a boxed Boolean.
                if (!hiddenIds.contains(LibraryStore.cacheKey(category, channel)))
                    return true;
            }
        } else {
            ChannelEntry channel = (ChannelEntry) obj;
            Intrinsics.checkNotNullParameter(channel, "it");
            if (!hiddenGroups.contains(channel.group)) {
                if (activity.libraryPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                    throw null;
                }
                if (!hiddenIds.contains(LibraryStore.cacheKey(category, channel)))
                    return true;
            }
        }
        return false;
    }
}
