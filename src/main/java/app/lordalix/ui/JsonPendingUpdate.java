/*
 * A one-argument callback bound to a key, whose kind picks the action. Kind 0 tests whether a
 * given string equals the key. The other kinds edit the entry under that key inside the pending
 * object of a JSON state: kind 1 resets its failure count to 0, kind 2 removes the entry, and any
 * other kind increments the count.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.Set;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
public final class JsonPendingUpdate implements Function1 {
    public final int kind;
    public final String key;

    public JsonPendingUpdate(int i, String str) {
        this.kind = i;
        this.key = str;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            Unit unit = Unit.INSTANCE;
            String str = this.key;
            switch (this.kind) {
                case 0: {
                    String value = (String) obj;
                    Set set = MainActivity.contentTypes;
                    Intrinsics.checkNotNullParameter(value, "it");
                    return Boolean.valueOf(value.equals(str));
                }
                case 1: {
                    Intrinsics.checkNotNullParameter((JSONObject) obj, "it");
                    // getJSONObject throws if pending is missing, while a missing entry under the
                    // key is skipped without error.
                    JSONObject optJSONObject = ((JSONObject) obj).getJSONObject("pending").optJSONObject(str);
                    if (optJSONObject != null) {
                        optJSONObject.put("failures", 0);
                    }
                    return unit;
                }
                case 2: {
                    Intrinsics.checkNotNullParameter((JSONObject) obj, "it");
                    ((JSONObject) obj).getJSONObject("pending").remove(str);
                    return unit;
                }
                default: {
                    Intrinsics.checkNotNullParameter((JSONObject) obj, "state");
                    JSONObject optJSONObject2 = ((JSONObject) obj).getJSONObject("pending").optJSONObject(str);
                    if (optJSONObject2 != null) {
                        // optInt yields 0 when failures is absent, so the first recorded failure
                        // stores 1.
                        optJSONObject2.put("failures", optJSONObject2.optInt("failures") + 1);
                    }
                    return unit;
                }
            }
        } catch (Throwable undeclared) {
            // Rethrows JSONException and any other failure unchecked, because invoke declares
            // none.
            throw sneakyThrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
