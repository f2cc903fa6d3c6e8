/*
 * Orders items by a key that the given function takes from each item, in one of two modes. Mode 0
 * treats keys as a LinkedHashMap from key to position and sorts by that position, placing keys
 * missing from the map after all present ones. Any other mode uses keys as a SortComparator and
 * breaks its ties by the natural order of the extracted keys.
 */
package app.lordalix.ui;

import java.util.Comparator;
import java.util.LinkedHashMap;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;

public final class KeyedComparator implements Comparator {
    public final int mode;
    public final Object keys;
    public final Function1 keyExtractor;

    public KeyedComparator(Object obj, Function1 function1, int mode) {
        this.mode = mode;
        this.keys = obj;
        this.keyExtractor = function1;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0: {
                Function1 extractor = this.keyExtractor;
                Object key = extractor.invoke(obj);
                LinkedHashMap positions = (LinkedHashMap) this.keys;
                Integer num = (Integer) positions.get(key);
                // A missing key counts as Integer.MAX_VALUE. For example, with positions {a=0,
                // b=1}, items keyed a and c compare as 0 against MAX, so a sorts first; two
                // missing keys compare equal.
                Integer first = num != null ? num.intValue() : Integer.MAX_VALUE;
                Integer num2 = (Integer) positions.get(extractor.invoke(obj2));
                return ComparisonsKt.compareValues(first, num2 != null ? num2.intValue() : Integer.MAX_VALUE);
            }
            default: {
                int result = ((SortComparator) this.keys).compare(obj, obj2);
                if (result == 0) {
                    // In this mode items must be Strings and the extracted keys Comparable, or the
                    // casts throw ClassCastException.
                    String first = (String) obj;
                    Function1 extractor = this.keyExtractor;
                    result = ComparisonsKt.compareValues((Comparable) extractor.invoke(first), (Comparable) extractor.invoke((String) obj2));
                }
                return result;
            }
        }
    }
}
