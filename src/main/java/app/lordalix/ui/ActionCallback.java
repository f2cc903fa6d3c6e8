/*
 * Runs one of four actions when invoked, chosen by mode: open a catalogue entry with its saved
 * playback position, save hidden groups, add a plan with its episodes to a JSON object, or restyle
 * a settings switch. The five captured fields are untyped, and each mode casts them to its own
 * types, so a constructor must store values in the slots its mode reads. The first constructor
 * fixes mode 1 and the third fixes mode 2. The second takes the mode as an argument, which is how
 * mode 0 and modes 3 and above are built.
 */
package app.lordalix.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.lordalix.MainActivity;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
public final class ActionCallback implements Function1 {
    public final int mode;
    public final Object owner;
    public final Object item;
    public final Object activity;
    public final Serializable key;
    public final Object extra;

    /**
     * Mode 1: invoke later passes these arguments unchanged, together with its own argument, to
     * GroupListSource.saveHiddenGroups.
     */
    public ActionCallback(GroupListSource owner, SettingCallback item, MainActivity activity, String key, Set extra) {
        this.mode = 1;
        this.owner = owner;
        this.item = item;
        this.activity = activity;
        this.key = key;
        this.extra = extra;
    }

    public ActionCallback(KeyEvent.Callback activity, Object owner, Serializable key, Object item, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.owner = owner;
        this.key = key;
        this.item = item;
        this.extra = extra;
    }

    /**
     * Mode 2: key names the plan, activity, owner and item become its scope, kind and category
     * fields, and extra holds the episode entries.
     */
    public ActionCallback(String key, String activity, String owner, String item, List extra) {
        this.mode = 2;
        this.key = key;
        this.activity = activity;
        this.owner = owner;
        this.item = item;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                boolean resume = (Boolean) obj;
                MainActivity mainActivity = (MainActivity) this.activity;
                // Nothing is opened when the activity's current source no longer equals the
                // captured one.
                if (!Intrinsics.areEqual(mainActivity.currentSource, (CacheKey) this.owner)) {
                    return Unit.INSTANCE;
                }
                // The saved position is read from the vod_details preferences and is 0 when none
                // is stored.
                long position = mainActivity.getSharedPreferences("vod_details", 0).getLong("position_" + ((String) this.key), 0L);
                ChannelEntry entry = (ChannelEntry) this.item;
                if (entry.series || mainActivity.trackSelection().equals("internal")) {
                    Object reference = ((Ref.ObjectRef) this.extra).element;
                    ((VodDetailsDialog) reference).hide();
                }
                mainActivity.isBackPressed = !entry.series && mainActivity.trackSelection().equals("internal");
                // Only non-series entries with internal track selection get a start time: 0 when
                // resume is true, otherwise the saved position, so a stored 90000 stays 90000.
                // Every other entry gets null.
                mainActivity.lastLoadTime = (entry.series || !mainActivity.trackSelection().equals("internal")) ? null : resume ? 0L : Long.valueOf(position);
                mainActivity.openChannel(entry);
                return Unit.INSTANCE;
            case 1:
                String value = (String) obj;
                GroupListSource.saveHiddenGroups((GroupListSource) this.owner, (SettingCallback) this.item, (MainActivity) this.activity, (String) this.key, (Set) this.extra, value);
                return Unit.INSTANCE;
            case 2:
                try {
                    JSONObject jSONObject = (JSONObject) obj;
                    JSONObject jSONObject2 = jSONObject.getJSONObject("plans");
                    JSONObject category = new JSONObject().put("scope", (String) this.activity).put("kind", (String) this.owner).put("category", (String) this.item);
                    JSONArray jSONArray = new JSONArray();
                    Iterator episodeEntry = ((List) this.extra).iterator();
                    while (episodeEntry.hasNext()) {
                        jSONArray.put(PlaylistUtilsKt.episodeToJson((ChannelEntry) episodeEntry.next()));
                    }
                    jSONObject2.put((String) this.key, category.put("episodes", jSONArray));
                } catch (JSONException e) {
                    // JSONException is checked and invoke cannot declare it, so it is rethrown
                    // unchanged.
                    throw sneakyThrow(e);
                }
                return Unit.INSTANCE;
            default:
                ((Boolean) obj).booleanValue();
                ChannelRepository.styleSwitch((FrameLayout) this.activity, (SettingsContentView) this.owner, (Ref.BooleanRef) this.key, (LinearLayout) this.item, (View) this.extra);
                return Unit.INSTANCE;
        }
    }

    // Rethrows a checked exception unchanged through a method that cannot declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
