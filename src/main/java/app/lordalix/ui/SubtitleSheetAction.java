/*
 * Packs one action of the subtitle sheet as a Kotlin no-argument function, picking its effect on
 * the shared dialog from kind.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SubtitleSheetAction implements Function0 {
    public final int kind;
    public final SubtitleSheetDialog dialog;

    public SubtitleSheetAction(SubtitleSheetDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    /**
     * 0 and 5 act as back. 1 and 2 change the subtitle size. 3 closes. 4 returns the dismissed
     * value. Any other kind (6, the "Off" row) turns subtitles off and closes.
     */
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // While a language is open, back first clears it and rebuilds the subtitle list;
                // only at the top level does it close the dialog.
                if (this.dialog.languageCode != null) {
                    this.dialog.languageCode = null;
                    this.dialog.populateSubtitles();
                } else {
                    this.dialog.dismiss();
                }
                return Unit.INSTANCE;
            case 1:
                // The size is changed by one step with no bound here; any limit is left to
                // setSubSize.
                this.dialog.settings.setSubSize(this.dialog.settings.getSubSize() - 1);
                return Unit.INSTANCE;
            case 2:
                this.dialog.settings.setSubSize(this.dialog.settings.getSubSize() + 1);
                return Unit.INSTANCE;
            case 3:
                this.dialog.dismiss();
                return Unit.INSTANCE;
            case 4:
                // Returns the dialog's dismissed value, not Unit, so this kind also serves as a
                // getter.
                return this.dialog.dismissed;
            case 5:
                if (this.dialog.languageCode != null) {
                    this.dialog.languageCode = null;
                    this.dialog.populateSubtitles();
                } else {
                    // Kind 5 differs from kind 0 only at the top level, where it calls
                    // onBackPressed instead of dismiss.
                    this.dialog.onBackPressed();
                }
                return Unit.INSTANCE;
            default:
                // Calls openPanel on the player's primary activity, which must be a MainActivity
                // for this cast, and then closes the sheet.
                MainActivity.openPanel((MainActivity) this.dialog.player.primary, 3, null, 0, 6);
                this.dialog.dismiss();
                return Unit.INSTANCE;
        }
    }
}
