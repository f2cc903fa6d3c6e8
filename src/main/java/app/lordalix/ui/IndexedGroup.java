/*
 * Pairs a group name, handed to NamedItem2 and then checked non-null, with an integer index.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;

public final class IndexedGroup extends NamedItem2 {
    public final int index;

    public IndexedGroup(int index, String group) {
        super(group);
        Intrinsics.checkNotNullParameter(group, "group");
        this.index = index;
    }
}
