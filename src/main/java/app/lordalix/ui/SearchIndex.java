/*
 * Looks up entries by ID first and by normalized name second, and writes both maps to a gzip
 * stream in a fixed binary layout. Keys in byName have to use the same normalization that find
 * applies, or name lookups miss.
 */
package app.lordalix.ui;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

/**
 * In-memory index with two maps: ID to entries, and normalized name to IDs.
 */
public final class SearchIndex
{
    /** ID to entries */
    public final Map byId;

    /** normalized name to IDs */
    public final Map byName;

    public SearchIndex (Map byId, Map byName)
    {
        this.byId = byId;
        this.byName = byName;
    }

    /**
     * Entries for the given ID; otherwise for the first of the two names whose normalized form maps
     * to exactly one ID. Empty when nothing matches.
     */
    public final List find (String id, String name, String altName)
    {
        Map byId = this.byId;
        // A known ID wins even if its list is empty; a null or empty ID falls through to the
        // names.
        if (id != null && !id.isEmpty() && byId.containsKey(id))
            return (List) byId.get(id);

        String[] names = new String[]{name, altName};
        for (int i = 0; i < 2; ++i)
        {
            String candidate = names[i];
            if (candidate == null)
                candidate = "";

            // The key is NFKC-normalized, trimmed, has whitespace runs collapsed to one space and
            // is lowercased in the root locale, so "  City   News " becomes "city news".
            String key = Normalizer.normalize(candidate, Normalizer.Form.NFKC).trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
            Set ids = (Set) this.byName.get(key);
            // A name shared by two or more IDs is ambiguous and is skipped, which gives altName
            // its turn.
            if (ids != null && ids.size() == 1)
            {
                // An ID found by name but absent from byId yields an empty list.
                return (List) byId.getOrDefault(ids.iterator().next(), Collections.emptyList());
            }
        }

        return Collections.emptyList();
    }

    /**
     * Writes the header (magic, version 1) and both maps to the stream. Write failures propagate
     * as IOException.
     */
    public final void write (GZIPOutputStream stream) throws IOException
    {
        // After the two header ints come the ID count and, for each ID, its UTF key, its entry
        // count and each entry's title, description, start and stop. Then come the name count and,
        // for each name, its UTF key, its ID count and the UTF IDs. A reader has to follow the
        // same order.
        DataOutputStream out = new DataOutputStream(stream);
        int version = 1;
        out.writeInt(1262833735);
        out.writeInt(version);
        Map byId = this.byId;
        out.writeInt(byId.size());
        Iterator idIterator = byId.entrySet().iterator();

        List entries;
        while (idIterator.hasNext())
        {
            Map.Entry entry = (Map.Entry) idIterator.next();
            // writeUTF fails with UTFDataFormatException for any string over 65535 encoded bytes.
            out.writeUTF((String) entry.getKey());
            entries = (List) entry.getValue();
            out.writeInt(entries.size());
            Iterator entryIterator = entries.iterator();

            while (entryIterator.hasNext())
            {
                IndexEntry item = (IndexEntry) entryIterator.next();
                out.writeUTF(item.title);
                out.writeUTF(item.description);
                out.writeLong(item.start);
                out.writeLong(item.stop);
            }
        }

        Map byName = this.byName;
        out.writeInt(byName.size());
        Iterator nameIterator = byName.entrySet().iterator();

        while (nameIterator.hasNext())
        {
            Map.Entry entry = (Map.Entry) nameIterator.next();
            out.writeUTF((String) entry.getKey());
            Set ids = (Set) entry.getValue();
            out.writeInt(ids.size());
            Iterator idsIterator = ids.iterator();

            while (idsIterator.hasNext())
            {
                String nm = (String) idsIterator.next();
                out.writeUTF(nm);
            }
        }

        // flush does not end the gzip data; the caller still has to finish or close the stream.
        out.flush();
    }
}
