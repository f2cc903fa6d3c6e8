/*
 * Immutable value holding a cue's index, timing and text strings. Equality, hashing and printing
 * all use the three fields.
 */
package app.lordalix.ui;

import kotlin.jvm.internal.Intrinsics;

public final class SubtitleCue {
    public final String index;
    public final String timing;
    public final String text;

    public SubtitleCue(String index, String timing, String text) {
        this.index = index;
        this.timing = timing;
        this.text = text;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SubtitleCue)) {
            return false;
        }
        SubtitleCue other = (SubtitleCue) o;
        if (!Intrinsics.areEqual(this.index, other.index)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.timing, other.timing)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.text, other.text)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes (index*31 + timing)*31 + text over the same fields equals compares. Unlike
        // equals, it calls hashCode on each field, so all three must be non-null.
        return this.text.hashCode() + (this.index.hashCode() * 31 + this.timing.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        // Prints with the "Cue(" prefix rather than the class name.
        return "Cue(index=" + this.index + ", timing=" + this.timing + ", text=" + this.text + ")";
    }
}
