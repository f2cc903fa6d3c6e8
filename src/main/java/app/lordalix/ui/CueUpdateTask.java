/*
 * Delivers the entries loaded for one section to the host, after checking that the result still
 * belongs to the current load. It then updates the host's bounded section cache, its section list
 * and its flattened visible entries, binds the view holder, and resolves any pending focus request
 * for that section. The fields are a snapshot taken when the load began, and run compares them
 * with the host's current state.
 */
package app.lordalix.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class CueUpdateTask implements Runnable {
    /**
     * Load counter captured at start; it must still equal the host's loadGeneration when run
     * executes.
     */
    public final long generation;
    public final AppHost owner;
    public final SectionViewHolder target;
    public final String key;
    /**
     * Compared with the holder's lastUpdated to detect a holder that was rebound after the load
     * started.
     */
    public final long version;
    /**
     * Compared by identity with the host's catalog.
     */
    public final SubtitleDao session;
    /**
     * Loaded entries, which run treats as ChannelEntry items.
     */
    public final List cues;

    public CueUpdateTask(long generation, AppHost owner, SectionViewHolder target, String key, long version, SubtitleDao session, List cues) {
        this.generation = generation;
        this.owner = owner;
        this.target = target;
        this.key = key;
        this.version = version;
        this.session = session;
        this.cues = cues;
    }

    @Override
    public final void run() {
        AppHost catalogView = this.owner;
        SectionViewHolder holder = this.target;
        String sectionKey = this.key;
        List entries = this.cues;
        // Ignore results that belong to an outdated load.
        if (this.generation != catalogView.loadGeneration || !Intrinsics.areEqual(holder.summary, sectionKey) || holder.lastUpdated != this.version || catalogView.catalog != this.session) {
            return;
        }
        catalogView.lruCache.put(sectionKey, entries);
        // Records the keys removed by the loop below, so their sections can be emptied in the
        // rebuilt list.
        Set evictedKeys = new LinkedHashSet();
        // Keep at most 8 cached sections, evicting the oldest first.
        while (catalogView.lruCache.size() > 8) {
            Set keys = catalogView.lruCache.keySet();
            String oldestKey = (String) CollectionsKt.first(keys);
            catalogView.lruCache.remove(oldestKey);
            evictedKeys.add(oldestKey);
        }
        // Rebuilds the section list rather than editing it in place, keeping section order. The
        // loaded key gets the new entries, evicted keys get an empty list, and the rest keep what
        // they had.
        Iterable sections = (Iterable) catalogView.sections;
        ArrayList updatedSections = new ArrayList(CollectionsKt.collectionSizeOrDefault(sections, 10));
        Iterator iterator = sections.iterator();
        while (iterator.hasNext()) {
            Pair section = (Pair) iterator.next();
            String name = (String) section.getFirst();
            List sectionEntries = (List) section.getSecond();
            if (Intrinsics.areEqual(name, sectionKey)) {
                sectionEntries = entries;
            } else if (evictedKeys.contains(name)) {
                sectionEntries = EmptyList.INSTANCE;
            }
            updatedSections.add(new Pair(name, sectionEntries));
        }
        catalogView.sections = updatedSections;
        Collection cachedValues = catalogView.lruCache.values();
        // visibleEntries follows the cache's value order, not the order of the section list.
        catalogView.visibleEntries = CollectionsKt.flatten(cachedValues);
        LiveGuideAdapter.bindItems(holder, catalogView, sectionKey, entries);
        ChannelEntry focus = catalogView.focusEntry;
        // A pending focus for a different group stays pending. A focus for this group is cleared
        // whether or not an entry with the same id is found, and only a match is revealed.
        if (focus != null) {
            if (!Intrinsics.areEqual(focus.group, sectionKey)) {
                focus = null;
            }
            if (focus != null) {
                catalogView.focusEntry = null;
                Object match = null;
                Iterator entryIterator = entries.iterator();
                while (entryIterator.hasNext()) {
                    Object entry = entryIterator.next();
                    if (Intrinsics.areEqual(((ChannelEntry) entry).id, focus.id)) {
                        match = entry;
                        break;
                    }
                }
                ChannelEntry matchedEntry = (ChannelEntry) match;
                if (matchedEntry != null) {
                    catalogView.revealEntry(matchedEntry);
                }
            }
        }
    }
}
