package app.lordalix.ui;

import java.util.Collections;
import java.util.List;

/**
 * A list page whose items come from a repository for one source. After a successful PIN or edit
 * (SettingCallback kind 1) the items are loaded again, the named item is selected and the list is
 * redrawn. The concrete page supplies the selection and the drawing.
 */
public abstract class ListPanel {
    /** Loads the items of a source. */
    public interface Repository {
        List loadItems(Object source);
    }

    public final Repository repository;
    public final Object source;
    public List items;

    protected ListPanel(Repository repository, Object source) {
        this.repository = repository;
        this.source = source;
        this.items = Collections.emptyList();
    }

    /** Selects the item with this key, if present. */
    public abstract void select(String key);

    /** Redraws the list from items. */
    public abstract void refresh();
}
