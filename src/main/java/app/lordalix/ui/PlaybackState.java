package app.lordalix.ui;

import kotlin.jvm.functions.Function1;

/**
 * The action that opens an entry (a ChannelEntry) for playback or details, handed by the activity
 * to the pages that show entries (My List, the guide). It is the onPosterClick of the catalog
 * views those pages build; invoke returns Unit.
 */
public interface PlaybackState extends Function1<Object, Object> {
}
