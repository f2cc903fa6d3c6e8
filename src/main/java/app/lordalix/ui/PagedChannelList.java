/*
 * Presents a fixed number of entries as a read-only list while holding only one page of them in
 * memory, fetching pages of 200 through source.invoke(start, 200) on demand. get is synchronized
 * so that the page and its start always change together.
 */
package app.lordalix.ui;

import java.util.List;

import kotlin.collections.AbstractList;
import kotlin.collections.EmptyList;

public final class PagedChannelList extends AbstractList
{
    public int pageStart;
    public List page;
    public final CatalogItemQuery source;
    public final int size;

    public PagedChannelList(int size, CatalogItemQuery source)
    {
        super();
        this.size = size;
        this.source = source;
        // A start of -1 with an empty page makes the first get always fetch.
        this.pageStart = -1;
        this.page = EmptyList.INSTANCE;
    }

    /** Loads the page of 200 entries holding the index when it is not the current page. */
    @Override
    public final Object get(int index)
    {
        synchronized (this)
        {
            int start;
            if (index >= 0)
            {
                int count = this.size;
                if (index < count)
                {
                    start = this.pageStart;
                    if (index >= this.page.size() + start || start > index)
                    {
                        // Example: index 437 loads the page starting at 400 and returns that
                        // page's element 37. Reading back and forth across pages fetches them
                        // again each time.
                        start = index / 200 * 200;
                        this.pageStart = start;
                        this.page = (List)this.source.invoke(start, 200);
                    }

                    return this.page.get(index - this.pageStart);
                }
            }

            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public final int getSize()
    {
        return this.size;
    }

    /**
     * A non-ChannelEntry argument answers false or -1 at once. Any other argument is scanned
     * through get, which may fetch every page.
     */
    public final boolean contains(Object o)
    {
        return o instanceof ChannelEntry ? super.contains((ChannelEntry)o) : false;
    }

    public final int indexOf(Object o)
    {
        return o instanceof ChannelEntry ? super.indexOf((ChannelEntry)o) : -1;
    }

    public final int lastIndexOf(Object o)
    {
        return o instanceof ChannelEntry ? super.lastIndexOf((ChannelEntry)o) : -1;
    }
}
