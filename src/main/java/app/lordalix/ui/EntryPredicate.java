/*
 * Decides, for each ChannelEntry it is given, whether it belongs in a list, and returns a Boolean.
 * Both variants drop entries whose group is in hiddenGroups or whose LibraryStore.cacheKey, built
 * with playlist, is in hiddenIds. Variant 0 then keeps siblings of a reference entry, and variant
 * 1 matches a search text.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Set;

// Entry filter with two variants chosen by the constructor.
public final class EntryPredicate implements Function1<Object, Object> {

    /**
     * Either 0 or 1, set by the constructor that was used; invoke branches on it.
     */
    public final int caseIndex;
    public final MainActivity activity;
    /**
     * Holds a ChannelEntry in variant 0 and a String in variant 1; invoke casts it to match.
     */
    public final Object draft;
    public final Set hiddenGroups;
    public final CacheKey playlist;
    public final Set hiddenIds;
    /**
     * In variant 0 this is the scope passed to appSettings.hasCategory and put in front of
     * expanded group keys; in variant 1 it is the text searched for.
     */
    public final String scope;

    // Case 0: other visible entries of the same group and kind as the given entry.
    public EntryPredicate(ChannelEntry draft, CacheKey playlist, MainActivity activity, String str, Set seen, Set dup) {
        this.caseIndex = 0;
        this.draft = draft;
        this.hiddenGroups = seen;
        this.hiddenIds = dup;
        this.activity = activity;
        this.playlist = playlist;
        this.scope = str;
    }

    // Case 1: visible entries whose name contains the query, or, for live content, whose number equals it.
    public EntryPredicate(Set seen, Set dup, MainActivity activity, CacheKey playlist, String str, String query) {
        this.caseIndex = 1;
        this.hiddenGroups = seen;
        this.hiddenIds = dup;
        this.activity = activity;
        this.playlist = playlist;
        this.scope = str;
        this.draft = query;
    }

    @Override
    public final Object invoke(Object obj) {
        ChannelEntry channel = (ChannelEntry) obj;
        int i = caseIndex;
        Boolean matches = false;
        if (i == 0) {
            Set set = MainActivity.contentTypes;
            Object draft = this.draft;
            Intrinsics.checkNotNullParameter(channel, "it");
            // The reference entry itself is left out by its id; the other entries must share its
            // series flag and have exactly the same group.
            if (!Intrinsics.areEqual(channel.id, ((ChannelEntry) draft).id)
                    && channel.series == ((ChannelEntry) draft).series
                    && Intrinsics.areEqual(channel.group, ((ChannelEntry) draft).group)
                    && !hiddenGroups.contains(channel.group)) {
                if (activity.libraryPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                    throw null;
                }
                if (!hiddenIds.contains(LibraryStore.cacheKey(playlist, channel))) {
                    PinManager appSettings = activity.appSettings;
                    if (appSettings == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                        throw null;
                    }
                    // An entry is kept when appSettings.hasCategory(scope, group) is false, or
                    // when its group is listed as expanded; with scope "live" and group "News" the
                    // key looked up is "live/News".
                    if (!appSettings.hasCategory(scope, channel.group) || activity.expandedGroups.contains(scope + "/" + channel.group)) {
                        matches = true;
                    }
                }
            }
            return matches;
        }
        Set set2 = MainActivity.contentTypes;
        Intrinsics.checkNotNullParameter(channel, "it");
        if (!hiddenGroups.contains(channel.group)) {
            if (activity.libraryPreferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                throw null;
            }
            // Name matching ignores case, so "bbc" matches "BBC One". The channel number must
            // equal the text exactly, and it is only tried when draft is "live".
            if (!hiddenIds.contains(LibraryStore.cacheKey(playlist, channel))
                    && (StringsKt.contains(channel.name, scope, true)
                    || (Intrinsics.areEqual((String) draft, "live") && Intrinsics.areEqual(channel.channelNumber, scope)))) {
                matches = true;
            }
        }
        return matches;
    }
}
