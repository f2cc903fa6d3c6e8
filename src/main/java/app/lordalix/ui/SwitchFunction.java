/*
 * Packs eleven one-argument callbacks into one Function1: caseId picks the branch in invoke, and
 * target is the captured object that branch works on. Each branch casts both target and the
 * argument to its own types. Some branches change the captured object or post work and return
 * Unit. Others compute a value: a Boolean match test, a display string, a JSON lookup or a MatchGroupCollection
 * result. Any throwable raised inside a branch leaves invoke unchanged through sneakyThrow.
 */
package app.lordalix.ui;

import android.graphics.Bitmap;

import app.audio.ActivityUpdater;
import app.lordalix.MainActivity;
import androidx.media3.exoplayer.offline.Download;

import java.util.ArrayList;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;
import kotlin.jvm.internal.Ref;
import kotlin.text.MatchGroupCollection;

public final class SwitchFunction implements Function1 {
    /**
     * Values 0 to 10 select their own case; any other value falls to the default branch, which
     * needs an Integer argument.
     */
    public final int caseId;
    public final Object target;

    public SwitchFunction(int i, Object value) {
        caseId = i;
        target = value;
    }

    @Override
    public final Object invoke(Object it) {
        try {
            boolean result = true;
            Unit unit = Unit.INSTANCE;
            Object key = target;
            switch (caseId) {
                // Appends the argument to the captured list; a non-String argument throws
                // ClassCastException.
                case 0:
                    ((ArrayList) key).add((String) it);
                    return unit;
                case 1: {
                    ChannelEntry lastEntry = (ChannelEntry) it;
                    Set supported = MainActivity.contentTypes;
                    ChannelEntry other = (ChannelEntry) key;
                    String id = other.id;
                    // True only when both id and url match the captured entry; Intrinsics.areEqual
                    // treats two nulls as equal, so entries with null ids still match on url.
                    return !Intrinsics.areEqual(lastEntry.id, id) || !Intrinsics.areEqual(lastEntry.url, other.url) ? false : result;
                }
                case 2:
                    ((Ref.ObjectRef) key).element = (String) it;
                    return unit;
                case 3: {
                    JSONObject response = (JSONObject) it;
                    Download task = (Download) key;
                    // getJSONObject throws JSONException when "pending" is absent or not an
                    // object, and that exception passes out through sneakyThrow.
                    response.getJSONObject("pending").remove(task.request.id);
                    return unit;
                }
                case 4: {
                    Pair pair = (Pair) it;
                    String name = (String) pair.getFirst();
                    String mimeType = (String) pair.getSecond();
                    // Example: the pair ("Main", "video/avc") with "video/avc" in the captured set
                    // yields "Main: device decoder available".
                    return name + ": " + (((Set) key).contains(mimeType) ? "device decoder available" : "no device decoder reported");
                }
                case 5: {
                    long millis = (Long) it;
                    VodControls vodControls = (VodControls) key;
                    // Seeks by the signed millisecond delta before show(false), so the controls
                    // appear after the position has already moved.
                    vodControls.seekBy(millis);
                    vodControls.show(false);
                    return unit;
                }
                case 6:
                    // opt returns null for a missing key instead of throwing.
                    return ((JSONObject) key).opt((String) it);
                case 7: {
                    ChannelEntry startEntry = (ChannelEntry) it;
                    VodDetailsDialog dialog = (VodDetailsDialog) key;
                    String id = dialog.item.id;
                    // Matches entries other than the shown one that have the same series flag.
                    if (!Intrinsics.areEqual(startEntry.id, id)) {
                        boolean series = dialog.item.series;
                        if (startEntry.series != series) {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                    return result;
                }
                case 8: {
                    Bitmap bmp = (Bitmap) it;
                    FadeEdgeImageView imageView = (FadeEdgeImageView) key;
                    imageView.setImageBitmap(bmp);
                    return unit;
                }
                case 9: {
                    HomeData data = (HomeData) it;
                    MyListView instance = (MyListView) key;
                    // Posting to mainHandler runs the update on that handler's thread instead of
                    // the caller's.
                    instance.mainHandler.post(new ActivityUpdater(instance, data, 16));
                    return unit;
                }
                case 10:
                    // The identity test keeps a collection that contains itself from recursing
                    // through its own toString.
                    return it == key ? "(this Collection)" : String.valueOf(it);
                default: {
                    int intValue = (Integer) it;
                    return ((MatchGroupCollection) key).get(intValue);
                }
            }
        } catch (Throwable thrown) {
            // Also catches ClassCastException and NullPointerException raised when a caseId is
            // paired with the wrong argument type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
