/*
 * Builds composite orderings for cache keys, channel entries, subtitle results, ranked entries and
 * language codes. Kinds 0, 1, 3, 6, 9 and 11 wrap a TrackSorter; kinds 2, 4, 5, 7, 8, 10, 12 and
 * the default wrap another SortComparator. Each of these consults its extra key only when the base
 * returns 0. Kind 13 holds a target string instead and ranks matches first. Ties use Kotlin
 * compareValues, which puts null before any value. Each kind casts both arguments to the type it
 * expects, so mixing kinds and element types throws ClassCastException.
 */
package app.lordalix.ui;

import java.util.Comparator;
import java.util.List;

import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;

// Each kind extends a base comparator with one more tie-breaker.
public final class SortComparator implements Comparator {
    public final int kind;
    /**
     * A TrackSorter, a SortComparator or, for kind 13, a String; the type needed depends on kind.
     */
    public final Object base;

    public SortComparator(int n, Object object) {
        this.kind = n;
        this.base = object;
    }

    @Override
    public final int compare(Object object, Object object2) {
        Object object3 = this.base;
        switch (this.kind) {
            case 0: {
                int n = ((TrackSorter) object3).compare(object, object2);
                // Ties are broken by name, ascending.
                return n == 0 ? ComparisonsKt.compareValues(((CacheKey) object).name, ((CacheKey) object2).name) : n;
            }
            case 1: {
                int n = ((TrackSorter) object3).compare(object, object2);
                if (n == 0) {
                    // object2 is compared before object, so larger ids come first: for ids "12"
                    // and "7", 12 comes first. Blank or non-numeric ids count as 0.
                    Long l = StringsKt.toLongOrNull(StringsKt.trim((CharSequence) ((ChannelEntry) object2).id).toString());
                    Long l2 = l != null ? l.longValue() : 0L;
                    Long l3 = StringsKt.toLongOrNull(StringsKt.trim((CharSequence) ((ChannelEntry) object).id).toString());
                    n = ComparisonsKt.compareValues(l2, l3 != null ? l3.longValue() : 0L);
                }
                return n;
            }
            case 2: {
                int n = ((SortComparator) object3).compare(object, object2);
                // Raw id strings in reverse, so order follows text rather than value: "9" sorts
                // before "10".
                return n == 0 ? ComparisonsKt.compareValues(((ChannelEntry) object2).id, ((ChannelEntry) object).id) : n;
            }
            case 3: {
                int n = ((TrackSorter) object3).compare(object, object2);
                // false sorts before true, so unflagged results come first.
                return n == 0 ? ComparisonsKt.compareValues(Boolean.valueOf(((SubtitleResult) object).flagged), Boolean.valueOf(((SubtitleResult) object2).flagged)) : n;
            }
            case 4: {
                int n = ((SortComparator) object3).compare(object, object2);
                // Arguments are swapped, so preferred results come before the others.
                return n == 0 ? ComparisonsKt.compareValues(Boolean.valueOf(((SubtitleResult) object2).preferred), Boolean.valueOf(((SubtitleResult) object).preferred)) : n;
            }
            case 5: {
                int n = ((SortComparator) object3).compare(object, object2);
                // Swapped again, so higher scores come first: 80 before 45.
                return n == 0 ? ComparisonsKt.compareValues(Integer.valueOf(((SubtitleResult) object2).score), Integer.valueOf(((SubtitleResult) object).score)) : n;
            }
            // Kinds 6, 7 and 8 apply the same rules as kinds 3, 4 and 5.
            case 6: {
                int n = ((TrackSorter) object3).compare(object, object2);
                return n == 0 ? ComparisonsKt.compareValues(Boolean.valueOf(((SubtitleResult) object).flagged), Boolean.valueOf(((SubtitleResult) object2).flagged)) : n;
            }
            case 7: {
                int n = ((SortComparator) object3).compare(object, object2);
                return n == 0 ? ComparisonsKt.compareValues(Boolean.valueOf(((SubtitleResult) object2).preferred), Boolean.valueOf(((SubtitleResult) object).preferred)) : n;
            }
            case 8: {
                int n = ((SortComparator) object3).compare(object, object2);
                return n == 0 ? ComparisonsKt.compareValues(Integer.valueOf(((SubtitleResult) object2).score), Integer.valueOf(((SubtitleResult) object).score)) : n;
            }
            case 9: {
                int n = ((TrackSorter) object3).compare(object, object2);
                // Lower priority values come first.
                return n == 0 ? ComparisonsKt.compareValues(Integer.valueOf(((RankedEntry) object).priority), Integer.valueOf(((RankedEntry) object2).priority)) : n;
            }
            case 10: {
                int n = ((SortComparator) object3).compare(object, object2);
                // Ties of the base then order by sortKey ascending, so 100 comes before 250.
                return n == 0 ? ComparisonsKt.compareValues(Long.valueOf(((RankedEntry) object).sortKey), Long.valueOf(((RankedEntry) object2).sortKey)) : n;
            }
            // Kinds 11 and 12 apply the same rules as kinds 9 and 10.
            case 11: {
                int n = ((TrackSorter) object3).compare(object, object2);
                return n == 0 ? ComparisonsKt.compareValues(Integer.valueOf(((RankedEntry) object).priority), Integer.valueOf(((RankedEntry) object2).priority)) : n;
            }
            case 12: {
                int n = ((SortComparator) object3).compare(object, object2);
                return n == 0 ? ComparisonsKt.compareValues(Long.valueOf(((RankedEntry) object).sortKey), Long.valueOf(((RankedEntry) object2).sortKey)) : n;
            }
            case 13: {
                // Entries matching the base string come first.
                String string = (String) object;
                String target = (String) object3;
                boolean matches = LanguageCodes.matchesLanguage(string, target);
                // Each side maps to 0 on a match and 1 otherwise, so two matches, or two
                // non-matches, compare equal.
                Integer one = 1;
                Integer zero = 0;
                return ComparisonsKt.compareValues(matches ? zero : one, LanguageCodes.matchesLanguage((String) object2, target) ? zero : one);
            }
            default: {
                // Every kind not listed above lands here and expects a SortComparator base and
                // String elements.
                int n = ((SortComparator) object3).compare(object, object2);
                if (n == 0) {
                    // Unlisted entries sort after every listed one.
                    String string = (String) object;
                    List order = LanguageCodes.SUPPORTED_LANGUAGES;
                    // Codes are normalized before the lookup, so spellings that normalize alike
                    // share a position; a code at index 2 sorts before one at index 5, and two
                    // unlisted codes tie at Integer.MAX_VALUE.
                    int index = order.indexOf(LanguageCodes.normalizeLanguage(string));
                    Integer first = index < 0 ? Integer.MAX_VALUE : index;
                    int index2 = order.indexOf(LanguageCodes.normalizeLanguage((String) object2));
                    n = ComparisonsKt.compareValues(first, index2 >= 0 ? index2 : Integer.MAX_VALUE);
                }
                return n;
            }
        }
    }
}
