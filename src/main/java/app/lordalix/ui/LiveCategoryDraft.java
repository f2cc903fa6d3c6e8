/*
 * Holds, in final fields, an edit of live categories: a group list, a channel map, and sets of
 * hidden groups and hidden channels. Equality, hashing and printing are by value over those four
 * fields.
 */
package app.lordalix.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public final class LiveCategoryDraft {
	public final ArrayList groups;
	public final LinkedHashMap channels;
	public final Set hiddenGroups;
	public final Set hiddenChannels;
	/** The group keys in their saved order (RefreshActions reset); the same list as groups. */
	public final ArrayList orderedGroupIds;

	public LiveCategoryDraft(ArrayList groups, LinkedHashMap channels,
												Set hiddenGroups, Set hiddenChannels) {
		this.groups = groups;
		this.channels = channels;
		this.hiddenGroups = hiddenGroups;
		this.hiddenChannels = hiddenChannels;
		// This is the same object as groups, not a copy, so changes to either list show through
		// both. equals, hashCode and toString leave it out.
		this.orderedGroupIds = groups;
	}

	public String toString() {
		return "LiveCategoryDraft(groups=" + groups + ", channels=" + channels + ", hiddenGroups=" + hiddenGroups + ", hiddenChannels=" + hiddenChannels + ")";
	}

	public int hashCode() {
		// Combines the four field hashes with multiplier 31 in field order. Every field must be
		// non-null here and in equals, because methods are called on each one.
		return ((groups.hashCode() * 31 + channels.hashCode()) * 31 + hiddenGroups.hashCode()) * 31 + hiddenChannels.hashCode();
	}

	public boolean equals(Object obj) {
		if (this != obj) return ((obj instanceof LiveCategoryDraft) && groups.equals(((LiveCategoryDraft) obj).groups) && channels.equals(((LiveCategoryDraft) obj).channels) && hiddenGroups.equals(((LiveCategoryDraft) obj).hiddenGroups) && hiddenChannels.equals(((LiveCategoryDraft) obj).hiddenChannels));
		return true;
	}
}
