package app.lordalix.ui;

/**
 * Toggle callback for the subtitle sheet. Action 0 writes sub_bold; any other code writes
 * sub_background.
 */
public final class SubtitlePreferenceSetter implements j1.l_2 {
    public final int action;
    public final SubtitleSheetDialog dialog;

    public SubtitlePreferenceSetter(SubtitleSheetDialog subtitleSheetDialog, int action) {
        this.action = action;
        this.dialog = subtitleSheetDialog;
    }

    @Override
    public final Object a(Object obj) {
        int action = this.action;
        // The argument must be a Boolean. apply() saves asynchronously.
        boolean enabled = ((Boolean) obj).booleanValue();
        switch (action) {
            case 0:
                this.dialog.settings.prefs.edit().putBoolean("sub_bold", enabled).apply();
                return X0.g_2.a;
            default:
                this.dialog.settings.prefs.edit().putBoolean("sub_background", enabled).apply();
                return X0.g_2.a;
        }
    }
}
