/*
 * Immutable value holding a title and a text; equality, hashing and the string form all use both
 * fields.
 */
package app.lordalix.ui;

import java.util.Objects;

public final class Problem {
    public final String title;
    public final String text;

    public Problem(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String toString() {
        return "Problem(title=" + this.title + ", text=" + this.text + ')';
    }

    public int hashCode() {
        // hashCode calls hashCode on each field, so a null title or text throws here, although
        // equals copes with nulls through Objects.equals.
        return this.title.hashCode() * 31 + this.text.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Problem)) return false;
        Problem o = (Problem) other;
        if (!Objects.equals(this.title, o.title)) return false;
        return Objects.equals(this.text, o.text);
    }
}
