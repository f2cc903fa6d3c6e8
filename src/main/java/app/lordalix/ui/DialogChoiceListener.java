/*
 * Handles a button click on a device-link dialog by submitting a DeviceLinkTask for the dialog's
 * request_id. The choice fixed at construction decides the task's flag, not the index of the
 * clicked button: choice 0 gives true and any other choice gives false.
 */
package app.lordalix.ui;

import android.content.DialogInterface;

import app.lordalix.MainActivity;

import java.util.Set;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public final JSONObject request;

    public final int choice;

    public DialogChoiceListener(MainActivity mainActivity, JSONObject jSONObject, int i) {
        this.choice = i;
        this.activity = mainActivity;
        this.request = jSONObject;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int i) {
        try {
            int i2 = this.choice;
            JSONObject jSONObject = this.request;
            MainActivity mainActivity = this.activity;
            switch (i2) {
                case 0:
                    Set contentTypes = MainActivity.contentTypes;
                    // getString throws JSONException when request_id is missing; the catch below
                    // passes it on unchanged.
                    String requestId = jSONObject.getString("request_id");
                    Intrinsics.checkNotNullExpressionValue(requestId, "getString(...)");
                    mainActivity.submitTask(new DeviceLinkTask(mainActivity, requestId, true));
                    return;
                default:
                    Set contentTypes2 = MainActivity.contentTypes;
                    String requestId2 = jSONObject.getString("request_id");
                    Intrinsics.checkNotNullExpressionValue(requestId2, "getString(...)");
                    mainActivity.submitTask(new DeviceLinkTask(mainActivity, requestId2, false));
                    return;
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw only tells the compiler that this path ends.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is neither checked nor wrapped.
        throw (T) thrown;
    }
}
