/*
 * Holds an immutable description of one media period: its id, start, requested content and end
 * positions, duration, and flags for being last in its period or window, having a postroll and
 * being final. The constructor rejects bad flag combinations with IllegalArgumentException. The
 * two with-methods return the same instance when the value is unchanged, else a copy with that one
 * field replaced, so the flag checks run again. Equality and hashing cover all nine fields.
 */
package app.audio;

import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;

import java.util.Objects;

public final class MediaPeriodInfo {

  /**
   * The media period identifier.
   */
  public final MediaPeriodId periodId;
  public final long startPositionUs;
  public final long requestedContentPositionUs;
  public final long endPositionUs;
  public final long durationUs;
  public final boolean isLastInPeriod;
  public final boolean isLastInWindow;
  public final boolean hasPostroll;
  public final boolean isFinal;

  /** Creates a new {@link MediaPeriodInfo} instance. */
  public MediaPeriodInfo(
      MediaPeriodId id,
      long startPositionUs,
      long requestedContentPositionUs,
      long endPositionUs,
      long durationUs,
      boolean isLastInPeriod,
      boolean isLastInWindow,
      boolean hasPostroll,
      boolean isFinal) {
    // Flag rules: isFinal and hasPostroll each need isLastInWindow, and isLastInPeriod excludes
    // hasPostroll; an instance may be last in both its period and its window.
    Assertions.checkArgument(
        !isFinal || isLastInWindow);
    Assertions.checkArgument(
        !hasPostroll || isLastInWindow);
    Assertions.checkArgument(
        !isLastInPeriod || !hasPostroll);
    this.periodId = id;
    this.startPositionUs = startPositionUs;
    this.requestedContentPositionUs = requestedContentPositionUs;
    this.endPositionUs = endPositionUs;
    this.durationUs = durationUs;
    this.isLastInPeriod = isLastInPeriod;
    this.isLastInWindow = isLastInWindow;
    this.hasPostroll = hasPostroll;
    this.isFinal = isFinal;
  }

  /**
   * Returns a copy with the specified requested content start position see {@link
   * #requestedContentPositionUs}.
   */
  public final MediaPeriodInfo withRequestedContentPositionUs(long requestedContentPositionUs) {
    // Returns this itself when the value is equal, so no object is made; passing the current value
    // yields the same reference.
    return requestedContentPositionUs == this.requestedContentPositionUs
        ? this
        : new MediaPeriodInfo(
            periodId,
            startPositionUs,
            requestedContentPositionUs,
            endPositionUs,
            durationUs,
            isLastInPeriod,
            isLastInWindow,
            hasPostroll,
            isFinal);
  }

  /** Returns a copy with the specified start position see {@link #startPositionUs}. */
  public final MediaPeriodInfo withStartPositionUs(long startPositionUs) {
    return startPositionUs == this.startPositionUs
        ? this
        : new MediaPeriodInfo(
            periodId,
            startPositionUs,
            requestedContentPositionUs,
            endPositionUs,
            durationUs,
            isLastInPeriod,
            isLastInWindow,
            hasPostroll,
            isFinal);
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Requires an exact class match rather than instanceof; because the class is final the outcome
    // is the same.
    if (obj == null || MediaPeriodInfo.class != obj.getClass()) {
      return false;
    }
    MediaPeriodInfo that = (MediaPeriodInfo) obj;
    int sdkInt = Util.SDK_INT;
    // The eight primitive fields are compared first; the id is compared last with Objects.equals,
    // which treats two null ids as equal.
    return startPositionUs == that.startPositionUs
        && requestedContentPositionUs == that.requestedContentPositionUs
        && endPositionUs == that.endPositionUs
        && durationUs == that.durationUs
        && isLastInPeriod == that.isLastInPeriod
        && isLastInWindow == that.isLastInWindow
        && hasPostroll == that.hasPostroll
        && isFinal == that.isFinal
        && Objects.equals(periodId, that.periodId);
  }

  @Override
  public final int hashCode() {
    // Starts at 17 and folds in each of the nine fields with multiplier 31.
    int result = 17;
    result = 31 * result + periodId.hashCode();
    // The cast keeps only the low 32 bits of each long, so 4294967296 and 0 contribute the same
    // amount; equal objects still hash alike.
    result = 31 * result + (int) startPositionUs;
    result = 31 * result + (int) requestedContentPositionUs;
    result = 31 * result + (int) endPositionUs;
    result = 31 * result + (int) durationUs;
    // Each flag adds 1 when true and 0 when false.
    result = 31 * result + (isLastInPeriod ? 1 : 0);
    result = 31 * result + (isLastInWindow ? 1 : 0);
    result = 31 * result + (hasPostroll ? 1 : 0);
    result = 31 * result + (isFinal ? 1 : 0);
    return result;
  }
}
