package app.audio;

import android.app.AlertDialog;

import java.util.Iterator;

import org.json.JSONObject;

import app.lordalix.MainActivity;
import app.lordalix.ui.DialogChoiceListener;
import app.lordalix.ui.HomeData;
import app.lordalix.ui.LocalizedStrings;
import app.lordalix.ui.MyListView;

/**
 * UI-thread update chosen by kind.
 * Kind 11 (MainActivity, pending link JSONObject from GET /api/device): asks whether to approve
 * the device-link request; Approve and Reject send the answer through DialogChoiceListener.
 * Kind 16 (MyListView, HomeData): stores the loaded home sections and, while the view is active,
 * renders its shelves (which also removes the loading overlay).
 */
public final class ActivityUpdater implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public ActivityUpdater(Object target, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 11: {
                MainActivity activity = (MainActivity) this.target;
                JSONObject link = (JSONObject) this.arg;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(LocalizedStrings.translate(activity, "Confirm device linking"))
                        .setMessage(describe(link))
                        .setPositiveButton(LocalizedStrings.translate(activity, "Approve"), new DialogChoiceListener(activity, link, 0))
                        .setNegativeButton(LocalizedStrings.translate(activity, "Reject"), new DialogChoiceListener(activity, link, 1))
                        .create();
                activity.showDialog(dialog);
                return;
            }
            default: {
                MyListView view = (MyListView) this.target;
                view.state = (HomeData) this.arg;
                if (view.active) {
                    view.renderShelves();
                }
                return;
            }
        }
    }

    /**
     * Lists the request's own fields (all but request_id) as "name: value" lines, so the user sees
     * who asks to link this device.
     */
    public static String describe(JSONObject link) {
        StringBuilder text = new StringBuilder("A portal account asks to link this device.");
        Iterator<String> keys = link.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals("request_id")) {
                continue;
            }
            Object value = link.opt(key);
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                String shown = String.valueOf(value);
                if (!shown.trim().isEmpty()) {
                    text.append('\n').append(key.replace('_', ' ')).append(": ").append(shown);
                }
            }
        }
        return text.toString();
    }
}
