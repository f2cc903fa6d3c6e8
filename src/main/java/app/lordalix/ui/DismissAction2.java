/*
 * A no-argument callback that runs the track's onSelect action and then acts on the subtitle
 * sheet. Kind 0 posts a ProgressUpdateTask with code 15 to the dialog's main handler, to run 350
 * ms later. Any other kind dismisses the dialog at once.
 */
package app.lordalix.ui;

import app.lordalix.ui.ProgressUpdateTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DismissAction2 implements Function0 {
    public final int kind;
    public final Track controller;
    public final SubtitleSheetDialog dialog;

    public DismissAction2(Track controller, SubtitleSheetDialog dialog, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0:
                this.controller.onSelect.invoke();
                SubtitleSheetDialog dialog = this.dialog;
                dialog.mainHandler.postDelayed(new ProgressUpdateTask(15, dialog), 350L);
                break;
            default:
                this.controller.onSelect.invoke();
                this.dialog.dismiss();
                break;
        }
        // Unit is returned because Function0 must produce a value.
        return unit;
    }
}
