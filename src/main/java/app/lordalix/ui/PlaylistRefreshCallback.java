/*
 * A Function1 that, given an accept callback, asks the XtreamClient to load streams for the stored
 * playlist id and JSON items, and returns Unit.
 */
package app.lordalix.ui;

import app.lordalix.PlaylistRefreshJob;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

import kotlin.Unit;

public final class PlaylistRefreshCallback implements Function1 {
    public final XtreamClient client;
    public final String playlistId;
    public final JSONArray items;
    public final PlaylistRefreshJob job;
    public final long refreshTime;

    public PlaylistRefreshCallback(XtreamClient client, String playlistId, JSONArray items, PlaylistRefreshJob job, long refreshTime) {
        this.client = client;
        this.playlistId = playlistId;
        this.items = items;
        this.job = job;
        this.refreshTime = refreshTime;
    }

    @Override
    public final Object invoke(Object p) {
        Function1 accept = (Function1) p;
        Intrinsics.checkNotNullParameter(accept, "accept");

        // accept is not called here; it is passed with the job and refresh time into a
        // RefreshEntryHandler (mode 0), which is given to loadStreams with a null third argument.
        this.client.loadStreams(this.playlistId, this.items, null, new RefreshEntryHandler(this.job, this.refreshTime, accept, 0));
        return Unit.INSTANCE;
    }
}
