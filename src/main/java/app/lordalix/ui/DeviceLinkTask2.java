/*
 * Background job that syncs a device with a server. It reads the device record from baseUrl +
 * "/api/device" using token, forwards the first pending link and the unlinked state to the
 * activity, and, when the device is linked, fetches and parses every playlist record and posts
 * them for display. All UI work is posted with runOnUiThread. On every exit, whether normal or
 * failing, it clears activity.isCancelled and posts callback to the UI thread. generation is
 * passed to the playlist task unchanged.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;
import app.audio.ActivityUpdater;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

public final class DeviceLinkTask2 implements Function0 {
    public final String baseUrl;
    public final String token;
    public final MainActivity activity;
    public final boolean notifyOnError;
    public final int generation;
    public final Function0 callback;

    public DeviceLinkTask2(String baseUrl, String token, MainActivity activity, boolean notifyOnError, int generation, Function0 callback) {
        this.baseUrl = baseUrl;
        this.token = token;
        this.activity = activity;
        this.notifyOnError = notifyOnError;
        this.generation = generation;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        try {
            String baseUrl = this.baseUrl;
            String token = this.token;
            MainActivity activity = this.activity;
            boolean notifyOnError = this.notifyOnError;
            int generation = this.generation;
            Function0 callback = this.callback;
            Set types = MainActivity.contentTypes;

            try {
                try {
                    JSONObject deviceResponse;
                    try {
                        // Only HTTP 401 is handled here; any other HttpFailureException is
                        // rethrown to the general handler below.
                        deviceResponse = PlaylistUtil.requestJson(baseUrl + "/api/device", "GET", null, token);
                    } catch (HttpFailureException httpError) {
                        if (httpError.statusCode != 401) {
                            throw httpError;
                        }

                        // On 401, ClearTokenTask is posted with the token and URL, the flag is
                        // reset, callback is posted, and the job returns without reading any
                        // device data.
                        activity.runOnUiThread(new ClearTokenTask(activity, token, baseUrl, notifyOnError));
                        activity.isCancelled = false;
                        activity.runOnUiThread(callback::invoke);
                        return Unit.INSTANCE;
                    }

                    JSONArray pendingLinks = deviceResponse.optJSONArray("pending_links");
                    // Only the first pending link is forwarded; a missing or empty array skips
                    // this step.
                    if (pendingLinks != null && pendingLinks.length() > 0) {
                        JSONObject linkObject = pendingLinks.getJSONObject(0);
                        activity.runOnUiThread(new ActivityUpdater(activity, linkObject, 11));
                    }

                    // optBoolean yields false when the key is missing, so a response without
                    // "linked" takes the unlinked branch and loads no playlists.
                    if (!deviceResponse.optBoolean("linked")) {
                        activity.runOnUiThread(new PlayerTask2(activity, 5));
                    }

                    if (deviceResponse.optBoolean("linked")) {
                        JSONObject playlistsPayload = PlaylistUtil.requestJson(baseUrl + "/api/device/playlists", "GET", null, token);
                        JSONArray playlistRecords = playlistsPayload.getJSONArray("playlists");
                        // Indexes run from 0 up to length, exclusive, so an empty array gives an
                        // empty list and the PlaylistTask is still posted.
                        IntProgression range = RangesKt.until(0, playlistRecords.length());

                        // The size argument is only a capacity hint; the loop below appends one
                        // parsed playlist per record, in array order.
                        ArrayList playlists = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));

                        Iterator iterator = range.iterator();
                        while (((IntIterator) iterator).hasNext()) {
                            JSONObject playlistRecord = playlistRecords.getJSONObject(((IntIterator) iterator).nextInt());
                            playlists.add(PlaylistUtilsKt.parsePlaylist(playlistRecord));
                        }

                        // Both the raw payload and the parsed list are handed to the UI thread,
                        // along with token, URL and generation.
                        activity.runOnUiThread(new PlaylistTask(activity, token, baseUrl, playlistsPayload, playlists, generation, 0));
                    }
                } catch (Exception error) {
                    // With notifyOnError false, any Exception is swallowed: the job resets the
                    // flag, posts callback and returns normally. Otherwise the exception is
                    // rethrown, and the outer handler resets the flag and passes it on.
                    if (!notifyOnError) {
                        activity.isCancelled = false;
                        activity.runOnUiThread(callback::invoke);
                        return Unit.INSTANCE;
                    }

                    throw error;
                }
            } catch (Throwable failure) {
                // The flag is reset and callback is posted before rethrowing, so the caller's
                // completion step still runs on failure.
                activity.isCancelled = false;
                activity.runOnUiThread(callback::invoke);
                throw failure;
            }

            activity.isCancelled = false;
            activity.runOnUiThread(callback::invoke);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Passes on checked exceptions from requestJson and org.json unchanged, because
            // Function0.invoke declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
