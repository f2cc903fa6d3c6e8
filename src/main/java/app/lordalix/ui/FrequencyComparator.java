/*
 * Orders items by counts looked up in a shared map. Mode 0 sorts File keys by descending Long
 * count. Any other mode sorts ChannelItem keys by ascending Integer count.
 */
package app.lordalix.ui;

import java.io.File;
import java.util.Comparator;
import java.util.LinkedHashMap;

import kotlin.comparisons.ComparisonsKt;
public final class FrequencyComparator implements Comparator {
    public final int mode;
    public final LinkedHashMap counts;

    public FrequencyComparator(LinkedHashMap linkedHashMap, int i) {
        this.mode = i;
        this.counts = linkedHashMap;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (mode) {
            case 0: {
                File file = (File) obj2;
                LinkedHashMap linkedHashMap = this.counts;
                // The arguments are swapped so that higher counts sort first. compareValues ranks
                // a missing count (null) below every count, so files without a count end up last.
                return ComparisonsKt.compareValues((Long) linkedHashMap.get(file), (Long) linkedHashMap.get((File) obj));
            }
            default: {
                String key = ((ChannelItem) obj).key;
                LinkedHashMap linkedHashMap2 = this.counts;
                // Unlike mode 0, the order here is ascending, so channels with a missing count
                // come first.
                return ComparisonsKt.compareValues((Integer) linkedHashMap2.get(key), (Integer) linkedHashMap2.get(((ChannelItem) obj2).key));
            }
        }
    }
}
