/*
 * Holds the current and the following programme as a value object, with equality, hashing and text
 * all built from both fields and tolerant of nulls.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;

public final class GuidePair {
  public final Program now;
  public final Program next;

  public GuidePair(Program now, Program next) {
    this.now = now;
    this.next = next;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof GuidePair)) return false;
    GuidePair otherPair = (GuidePair) other;
    if (!Intrinsics.areEqual(this.now, otherPair.now)) return false;
    if (!Intrinsics.areEqual(this.next, otherPair.next)) return false;
    return true;
  }

  @Override
  public final int hashCode() {
    Program program = this.now;
    // Null fields hash as 0, so a pair of two nulls hashes to 0.
    int result = program == null ? 0 : program.hashCode();
    program = this.next;
    return result * 31 + (program == null ? 0 : program.hashCode());
  }

  @Override
  public final String toString() {
    return "Guide(now=" + this.now + ", next=" + this.next + ")";
  }
}
