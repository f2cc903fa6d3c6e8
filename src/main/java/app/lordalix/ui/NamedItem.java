/*
 * A LookupResult variant that carries only a name string.
 */
package app.lordalix.ui;

public final class NamedItem extends LookupResult
{
    public final String name;

    public NamedItem(String s)
    {
        name = s;
    }
}
