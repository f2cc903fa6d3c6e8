package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.Set;

import org.json.JSONObject;

public final class JsonPendingUpdate implements j1.l_2 {
    public final int kind;
    public final String key;

    public JsonPendingUpdate(int i, String str) {
        this.kind = i;
        this.key = str;
    }

    /**
     * Kind 0 tests whether a string equals the key. Kind 1 resets that pending entry's failures to
     * 0, kind 2 removes the entry, and any other kind adds 1 to its failures.
     */
    @Override
    public final Object a(Object obj) {
        try {
            X0.g_2 unit = X0.g_2.a;
            String str = this.key;
            switch (this.kind) {
                case 0: {
                    String value = (String) obj;
                    Set set = MainActivity.contentTypes;
                    k1.f_2.e(value, "it");
                    return Boolean.valueOf(value.equals(str));
                }
                case 1: {
                    k1.f_2.e((JSONObject) obj, "it");
                    // A missing entry is ignored, but a missing "pending" object throws
                    // JSONException, which is rethrown unchecked.
                    JSONObject optJSONObject = ((JSONObject) obj).getJSONObject("pending").optJSONObject(str);
                    if (optJSONObject != null) {
                        optJSONObject.put("failures", 0);
                    }
                    return unit;
                }
                case 2: {
                    k1.f_2.e((JSONObject) obj, "it");
                    ((JSONObject) obj).getJSONObject("pending").remove(str);
                    return unit;
                }
                default: {
                    k1.f_2.e((JSONObject) obj, "state");
                    JSONObject optJSONObject2 = ((JSONObject) obj).getJSONObject("pending").optJSONObject(str);
                    if (optJSONObject2 != null) {
                        // optInt defaults to 0, so an entry without a counter goes to 1.
                        optJSONObject2.put("failures", optJSONObject2.optInt("failures") + 1);
                    }
                    return unit;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
