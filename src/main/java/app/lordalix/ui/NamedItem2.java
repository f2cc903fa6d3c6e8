/*
 * Abstract base that only stores a name for its subclasses.
 */
package app.lordalix.ui;

public abstract class NamedItem2 {
    public final String name;

    public NamedItem2(String name) {
        this.name = name;
    }
}
