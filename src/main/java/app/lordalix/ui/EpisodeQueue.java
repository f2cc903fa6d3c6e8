/*
 * Builds a play-next queue of episodes around a selected one. enqueueAfter clears the state,
 * removes duplicate episodes by key keeping first occurrences, rotates the list so episodes after
 * the selection come before those before it, drops the selection itself, and fills the queue;
 * reset empties it again. keyOf supplies the identity used in every comparison.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class EpisodeQueue
{
    public final ArrayDeque queue = new ArrayDeque();
    public final LinkedHashSet seen = new LinkedHashSet();
    public String lastKey = "";
    /**
     * Written last in enqueueAfter, after the queue is filled, and cleared by reset.
     */
    public volatile boolean ready;

    // Falls back to provider/type/id when the item carries no key of its own.
    public static String keyOf(CacheKey w)
    {
        String key = w.id;
        // When id is blank the key is url, type and id joined with slashes, so the id part is
        // empty.
        return StringsKt.isBlank(key) ? (new StringBuilder()).append(w.url).append("/").append(w.type).append("/").append(w.id).toString() : key;
    }

    public final void enqueueAfter(CacheKey selected, ArrayList allEpisodes)
    {
        queue.clear();
        seen.clear();
        lastKey = keyOf(selected);
        // seen starts out holding only the selected key.
        seen.add(lastKey);
        Collection collection = new HashSet();
        Collection arraylist = new ArrayList();
        Iterator iterator = allEpisodes.iterator();
        do
        {
            Object obj;
            if (!iterator.hasNext())
            {
                break;
            }
            obj = iterator.next();
            if (collection.add(keyOf((CacheKey)obj)))
            {
                arraylist.add(obj);
            }
        } while (true);
        collection = arraylist;
        iterator = ((Iterable) (arraylist)).iterator();
        int i = 0;
        do
        {
            if (iterator.hasNext())
            {
                if (!Intrinsics.areEqual(keyOf((CacheKey)iterator.next()), keyOf(selected)))
                {
                    i++;
                    continue;
                }
            } else
            {
                // When the selection is not in the list, i becomes -1 and the list is not rotated.
                i = -1;
            }
            break;
        } while (true);
        arraylist = collection;
        // Example: keys A, B, C, D with C selected give i = 2, so drop(3) plus take(2) yields D,
        // A, B.
        if (i >= 0)
        {
            // Episodes after the selected one first, then the ones before it.
            arraylist = ((ArrayList) (CollectionsKt.plus(CollectionsKt.drop((List) (collection), i + 1), CollectionsKt.take((List) (collection), i))));
        }
        collection = new ArrayList();
        iterator = ((Iterable) (arraylist)).iterator();
        do
        {
            Object obj1;
            if (!iterator.hasNext())
            {
                break;
            }
            obj1 = iterator.next();
            // Any entry still carrying the selected key is removed, which matters when the
            // selection was not found.
            if (!Intrinsics.areEqual(keyOf((CacheKey)obj1), keyOf(selected)))
            {
                collection.add(obj1);
            }
        } while (true);
        iterator = ((Collection)collection).iterator();
        while (iterator.hasNext()) 
        {
            queue.add((CacheKey)iterator.next());
        }
        ready = true;
    }

    public final void reset()
    {
        // seen and lastKey are left as they were.
        queue.clear();
        ready = false;
    }

    public EpisodeQueue()
    {
    }
}
