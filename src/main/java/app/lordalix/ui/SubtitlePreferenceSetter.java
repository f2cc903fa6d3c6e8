/*
 * Switch callback for SubtitleSheetDialog that writes the received boolean to shared preferences.
 * Code 0 sets "sub_bold" and any other code sets "sub_background".
 */
package app.lordalix.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SubtitlePreferenceSetter implements Function1 {
    public final int action;
    public final SubtitleSheetDialog dialog;

    public SubtitlePreferenceSetter(SubtitleSheetDialog subtitleSheetDialog, int action) {
        this.action = action;
        this.dialog = subtitleSheetDialog;
    }

    @Override
    public final Object invoke(Object obj) {
        int action = this.action;
        boolean enabled = ((Boolean) obj).booleanValue();
        switch (action) {
            case 0:
                // apply() commits asynchronously, so the new value is visible to preference
                // readers at once but may reach disk later.
                this.dialog.settings.prefs.edit().putBoolean("sub_bold", enabled).apply();
                return Unit.INSTANCE;
            default:
                this.dialog.settings.prefs.edit().putBoolean("sub_background", enabled).apply();
                return Unit.INSTANCE;
        }
    }
}
