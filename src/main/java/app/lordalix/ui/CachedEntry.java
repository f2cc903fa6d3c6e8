/*
 * Wraps a ChannelEntry and passes its group string to the NamedItem2 constructor.
 */
package app.lordalix.ui;

public final class CachedEntry extends NamedItem2 {
    public final ChannelEntry entry;

    public CachedEntry(ChannelEntry channelEntry) {
        super(channelEntry.group);
        this.entry = channelEntry;
    }
}
