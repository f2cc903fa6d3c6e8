/*
 * Registers the device with the portal and stores the credentials that come back. invoke posts the
 * device model and a device code as JSON to the portal's register endpoint and reads the issued
 * token. It then saves token and code in the activity's vault, applies the code to the activity,
 * and hands off to a PlaylistConnectTask on the UI thread. On any failure it clears the activity's
 * portal-loading flag and posts a ProgressUpdateTask with the same completion callback instead;
 * the error is rethrown only when quiet is false.
 */
package app.lordalix.ui;

import android.os.Build;

import app.lordalix.MainActivity;
import net.HttpClient;

import java.util.Set;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
public final class DeviceRegistrar implements Function0 {
    public final String deviceCode;
    public final MainActivity activity;
    public final boolean quiet;
    public final Function0 onDone;

    public DeviceRegistrar(String deviceCode, MainActivity activity, boolean quiet, Function0 onDone) {
        this.deviceCode = deviceCode;
        this.activity = activity;
        this.quiet = quiet;
        this.onDone = onDone;
    }

    @Override
    public final Object invoke() {
        try {
            String code = this.deviceCode;
            MainActivity mainActivity = this.activity;
            boolean quiet = this.quiet;
            Function0 callback = this.onDone;
            Set set = MainActivity.contentTypes;
            try {
                JSONObject request = new JSONObject().put("name", Build.MODEL).put("device_code", code);
                JSONObject response = HttpClient.postJson(mainActivity.portalUrl + "/api/devices/register", request, null, 8);
                // getString throws when device_token is absent, which sends the call into the
                // failure branch instead of storing a token.
                String token = response.getString("device_token");
                String returnedCode = response.optString("device_code", code);
                String normalized = DeviceCodes.normalizeCode(returnedCode);
                // If normalizeCode returns null, the code sent in the request is stored unchanged.
                if (normalized != null) {
                    code = normalized;
                }
                mainActivity.vault.put("token", token);
                mainActivity.vault.put("code", code);
                mainActivity.applyDeviceCode(code);
                mainActivity.runOnUiThread(new PlaylistConnectTask(mainActivity, token, code, quiet, callback));
            } catch (Exception e6) {
                mainActivity.isLoadingPortal = false;
                mainActivity.runOnUiThread(new ProgressUpdateTask(9, callback));
                if (!quiet) {
                    throw e6;
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable t) {
            // Rethrows the non-quiet failure unchecked, since invoke cannot declare checked
            // exceptions.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
