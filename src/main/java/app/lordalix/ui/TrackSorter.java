/*
 * Gathers many orderings into one Comparator, picked by kind when the sorter is built; each branch
 * casts both arguments to the type it expects, so a sorter must only be used on matching elements.
 * Most branches sort ascending, while kinds 7, 8, 9, 12 and 13 swap the arguments to sort
 * descending.
 */
package app.lordalix.ui;

import app.audio.ResultFormatter;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class TrackSorter implements Comparator {
  public final int kind;

  public TrackSorter(int kind) {
    this.kind = kind;
  }

  @Override
  public final int compare(Object a, Object b) {
    switch (this.kind) {
      case 0: {
        String first = (String) a;
        Intrinsics.checkNotNull(first);
        Integer firstNumber = StringsKt.toIntOrNull(first);
        // Strings that are not integers count as 0, so "abc" ties with "0" and sorts before "5".
        int firstValue = firstNumber != null ? firstNumber : 0;
        String second = (String) b;
        Intrinsics.checkNotNull(second);
        Integer secondNumber = StringsKt.toIntOrNull(second);
        return ComparisonsKt.compareValues(Integer.valueOf(firstValue), secondNumber != null ? secondNumber : 0);
      }
      case 1: {
        ChannelEntry firstEntry = (ChannelEntry) a;
        Integer firstNumber = StringsKt.toIntOrNull(firstEntry.channelNumber);
        // A missing or non-numeric channel number becomes Integer.MAX_VALUE, which sends those
        // channels to the end.
        Comparable firstValue = firstNumber != null ? firstNumber : Integer.MAX_VALUE;
        ChannelEntry secondEntry = (ChannelEntry) b;
        Integer secondNumber = StringsKt.toIntOrNull(secondEntry.channelNumber);
        Integer secondValue = secondNumber != null ? secondNumber : Integer.MAX_VALUE;
        return ComparisonsKt.compareValues(firstValue, secondValue);
      }
      case 2: {
        Map.Entry firstGroup = (Map.Entry) a;
        // Groups follow the categoryOrder of their first channel; an empty group list throws
        // NoSuchElementException.
        int firstOrder = ((ChannelEntry) CollectionsKt.first((List) firstGroup.getValue())).categoryOrder;
        Map.Entry secondGroup = (Map.Entry) b;
        int secondOrder = ((ChannelEntry) CollectionsKt.first((List) secondGroup.getValue())).categoryOrder;
        return ComparisonsKt.compareValues(firstOrder, secondOrder);
      }
      case 3: {
        IndexEntry first = (IndexEntry) a;
        IndexEntry second = (IndexEntry) b;
        return Long.compare(first.start, second.start);
      }
      case 4:
        return ComparisonsKt.compareValues(((IndexEntry) a).start, ((IndexEntry) b).start);
      case 5:
        // Programmes by start time in epoch seconds, earliest first.
        return ComparisonsKt.compareValues(((Program) a).startEpochSeconds, ((Program) b).startEpochSeconds);
      case 6: {
        CacheKey first = (CacheKey) a;
        Regex pattern = MacFormat.PATTERN;
        Integer firstNumber = MacFormat.parseNumber(first.name);
        // Names that MacFormat.parseNumber cannot read become Integer.MAX_VALUE and sort last.
        Integer firstValue = firstNumber == null ? Integer.valueOf(Integer.MAX_VALUE) : firstNumber;
        Integer secondNumber = MacFormat.parseNumber(((CacheKey) b).name);
        return ComparisonsKt.compareValues(firstValue, secondNumber == null ? Integer.valueOf(Integer.MAX_VALUE) : secondNumber);
      }
      case 7:
        // The arguments are swapped, so the most recently added entries come first.
        return ComparisonsKt.compareValues(((ChannelEntry) b).added, ((ChannelEntry) a).added);
      case 8:
      case 9: {
        // Hash matches rank first.
        SubtitleResult first = (SubtitleResult) a;
        byte firstMatch = first.hashMatch ? (byte) 1 : (byte) 0;
        SubtitleResult second = (SubtitleResult) b;
        byte secondMatch = second.hashMatch ? (byte) 1 : (byte) 0;
        return ComparisonsKt.compareValues(secondMatch, firstMatch);
      }
      case 10: {
        RankedEntry first = (RankedEntry) a;
        int firstGroup = first.group;
        RankedEntry second = (RankedEntry) b;
        int secondGroup = second.group;
        return ComparisonsKt.compareValues(firstGroup, secondGroup);
      }
      case 11: {
        RankedEntry first = (RankedEntry) a;
        int firstGroup = first.group;
        RankedEntry second = (RankedEntry) b;
        int secondGroup = second.group;
        return ComparisonsKt.compareValues(firstGroup, secondGroup);
      }
      case 12:
        // Newest lastModified first, again by swapping the arguments.
        return ComparisonsKt.compareValues(((File) b).lastModified(), ((File) a).lastModified());
      case 13:
        return ComparisonsKt.compareValues(((File) b).lastModified(), ((File) a).lastModified());
      case 14: {
        // Names are compared in lowercase under the root locale, so "abc" and "ABC" tie.
        String firstName = ResultFormatter.lowerCase(Locale.ROOT, "ROOT", ((ChannelEntry) a).name, Locale.ROOT, "toLowerCase(...)");
        String secondName = ResultFormatter.lowerCase(Locale.ROOT, "ROOT", ((ChannelEntry) b).name, Locale.ROOT, "toLowerCase(...)");
        return ComparisonsKt.compareValues(firstName, secondName);
      }
      // Any kind above 14 orders IndexEntry values by start.
      default: {
        IndexEntry first = (IndexEntry) a;
        IndexEntry second = (IndexEntry) b;
        return Long.compare(first.start, second.start);
      }
    }
  }
}
