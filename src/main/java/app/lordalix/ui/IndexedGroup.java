package app.lordalix.ui;

public final class IndexedGroup extends NamedItem2 {
    public final int index;

    /**
     * Pairs the group name with its position index.
     */
    public IndexedGroup(int index, String group) {
        super(group);
        k1.f_2.e(group, "group");
        this.index = index;
    }
}
