/*
 * Runs one of three deferred actions chosen by action. Actions 0 and 1 add value to, or remove it
 * from, a CategoryPanel's expandedKeys, depending on flag. The MainActivity constructor always
 * picks action 2, which posts a device-link decision to the portal and then hands the outcome to
 * the UI thread. Any throwable, checked ones included, leaves invoke unchanged through
 * sneakyThrow.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import app.subtitles.LinkConfirmedRunnable;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeviceLinkTask implements Function0 {
    /**
     * 0 and 1 change panel expansion, and any other value sends the link confirmation; target must
     * have the type the branch casts to, or invoke fails with a ClassCastException.
     */
    public final int action;
    public final Object target;
    public final String value;
    public final boolean flag;

    /**
     * Fixes action to 2, so target is always read as a MainActivity.
     */
    public DeviceLinkTask(MainActivity mainActivity, String str, boolean z) {
        this.action = 2;
        this.target = mainActivity;
        this.value = str;
        this.flag = z;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.action) {
                case 0: {
                    boolean z = this.flag;
                    CategoryPanel panel = (CategoryPanel) this.target;
                    String entryKey = this.value;
                    // A true flag marks the key expanded and a false flag collapses it.
                    if (z) {
                        panel.expandedKeys().add(entryKey);
                    } else {
                        panel.expandedKeys().remove(entryKey);
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    boolean z2 = this.flag;
                    CategoryPanel panel2 = (CategoryPanel) this.target;
                    String subKey = this.value;
                    if (z2) {
                        panel2.expandedKeys().add(subKey);
                    } else {
                        panel2.expandedKeys().remove(subKey);
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    MainActivity activity = (MainActivity) this.target;
                    String url = activity.portalUrl + "/api/device/links/confirm";
                    // The body carries request_id from value and approve from flag, e.g.
                    // {"request_id": value, "approve": true}, and footerText is passed as
                    // request's fourth argument.
                    JSONObject json = new JSONObject().put("request_id", this.value);
                    boolean z3 = this.flag;
                    JSONObject body = json.put("approve", z3);
                    String str = activity.footerText;
                    // The response is parsed only to check that it is JSON; a failed request or a
                    // parse error throws here, so LinkConfirmedRunnable is never posted.
                    new JSONObject(PlaylistUtil.request(url, "POST", body, str));
                    activity.runOnUiThread(new LinkConfirmedRunnable(activity, z3));
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * i becomes action; with a CategoryPanel target only 0 and 1 are usable, since the default
     * branch casts target to MainActivity.
     */
    public DeviceLinkTask(boolean z, CategoryPanel categoryPanel, String str, int i) {
        this.action = i;
        this.flag = z;
        this.target = categoryPanel;
        this.value = str;
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
