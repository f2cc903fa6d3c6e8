package app.lordalix.ui;

import app.audio.ResultFormatter;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * kind selects the ordering. Kinds 8 and 9, 10 and 11, and 12 and 13 behave the same. Kinds 3 and
 * any unknown kind order by position with Long.compare.
 */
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
        // A null string throws here instead of being ordered.
        Intrinsics.checkNotNull(first);
        Integer firstNumber = q1.r_2.e0(first);
        // When e0 gives null, the value 0 is used, so such strings rank with "0".
        int firstValue = firstNumber != null ? firstNumber : 0;
        String second = (String) b;
        Intrinsics.checkNotNull(second);
        Integer secondNumber = q1.r_2.e0(second);
        return Y0.m_2.o(Integer.valueOf(firstValue), secondNumber != null ? secondNumber : 0);
      }
      case 1: {
        ChannelEntry firstEntry = (ChannelEntry) a;
        Integer firstNumber = q1.r_2.e0(firstEntry.channelNumber);
        // A number that e0 cannot give becomes Integer.MAX_VALUE.
        Comparable firstValue = firstNumber != null ? firstNumber : Integer.MAX_VALUE;
        ChannelEntry secondEntry = (ChannelEntry) b;
        Integer secondNumber = q1.r_2.e0(secondEntry.channelNumber);
        Integer secondValue = secondNumber != null ? secondNumber : Integer.MAX_VALUE;
        return Y0.m_2.o(firstValue, secondValue);
      }
      case 2: {
        Map.Entry firstGroup = (Map.Entry) a;
        // Each group is ranked by the categoryOrder of the entry that v0 returns from its list.
        // The list must not be empty for that.
        int firstOrder = ((ChannelEntry) Y0.l_2.v0((List) firstGroup.getValue())).categoryOrder;
        Map.Entry secondGroup = (Map.Entry) b;
        int secondOrder = ((ChannelEntry) Y0.l_2.v0((List) secondGroup.getValue())).categoryOrder;
        return Y0.m_2.o(firstOrder, secondOrder);
      }
      case 3: {
        IndexEntry first = (IndexEntry) a;
        IndexEntry second = (IndexEntry) b;
        return Long.compare(first.position, second.position);
      }
      case 4:
        return Y0.m_2.o(((IndexEntry) a).position, ((IndexEntry) b).position);
      case 5:
        return Y0.m_2.o(((Program) a).startEpochSeconds, ((Program) b).startEpochSeconds);
      case 6: {
        CacheKey first = (CacheKey) a;
        k1.l_2 pattern = MacFormat.PATTERN;
        Integer firstNumber = MacFormat.parseNumber(first.macAddress);
        // A null from parseNumber becomes Integer.MAX_VALUE on both sides.
        Integer firstValue = firstNumber == null ? Integer.valueOf(Integer.MAX_VALUE) : firstNumber;
        Integer secondNumber = MacFormat.parseNumber(((CacheKey) b).macAddress);
        return Y0.m_2.o(firstValue, secondNumber == null ? Integer.valueOf(Integer.MAX_VALUE) : secondNumber);
      }
      case 7:
        // The arguments are passed in the order (b, a), the reverse of the other cases.
        return Y0.m_2.o(((ChannelEntry) b).added, ((ChannelEntry) a).added);
      case 8:
      case 9: {
        // Hash matches rank first.
        SubtitleResult first = (SubtitleResult) a;
        byte firstMatch = first.hashMatch ? (byte) 1 : (byte) 0;
        SubtitleResult second = (SubtitleResult) b;
        byte secondMatch = second.hashMatch ? (byte) 1 : (byte) 0;
        return Y0.m_2.o(secondMatch, firstMatch);
      }
      case 10: {
        RankedEntry first = (RankedEntry) a;
        byte firstGroup = first.group;
        RankedEntry second = (RankedEntry) b;
        byte secondGroup = second.group;
        return Y0.m_2.o(firstGroup, secondGroup);
      }
      case 11: {
        RankedEntry first = (RankedEntry) a;
        byte firstGroup = first.group;
        RankedEntry second = (RankedEntry) b;
        byte secondGroup = second.group;
        return Y0.m_2.o(firstGroup, secondGroup);
      }
      case 12:
        // The arguments are passed in the order (b, a), as in case 7.
        return Y0.m_2.o(((File) b).lastModified(), ((File) a).lastModified());
      case 13:
        return Y0.m_2.o(((File) b).lastModified(), ((File) a).lastModified());
      case 14: {
        // Names are lowercased with Locale.ROOT so the order does not depend on the device
        // language.
        String firstName = ResultFormatter.lowercase(Locale.ROOT, "ROOT", ((ChannelEntry) a).name, Locale.ROOT, "toLowerCase(...)");
        String secondName = ResultFormatter.lowercase(Locale.ROOT, "ROOT", ((ChannelEntry) b).name, Locale.ROOT, "toLowerCase(...)");
        return Y0.m_2.o(firstName, secondName);
      }
      default: {
        IndexEntry first = (IndexEntry) a;
        IndexEntry second = (IndexEntry) b;
        return Long.compare(first.position, second.position);
      }
    }
  }
}
