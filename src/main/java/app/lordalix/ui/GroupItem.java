/*
 * Named item that also records an integer position, set once at construction.
 */
package app.lordalix.ui;

public final class GroupItem extends NamedItem2 {
    public final int position;

    public GroupItem(int i6, String str) {
        super(str);
        this.position = i6;
    }
}
