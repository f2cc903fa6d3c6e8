package app.lordalix.ui;

import tasks.ProgressUpdateTask;

public final class DismissAction2 implements j1.a_2 {
    public final int kind;
    public final Track controller;
    public final SubtitleSheetDialog dialog;

    public DismissAction2(Track controller, SubtitleSheetDialog dialog, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.dialog = dialog;
    }

    /**
     * Both kinds run the selection callback first. Kind 0 keeps the dialog open and posts a
     * progress update on the main handler 350 ms later. Other kinds dismiss at once.
     */
    @Override
    public final Object b() {
        X0.g_2 unit = X0.g_2.a;
        switch (kind) {
            case 0:
                this.controller.onSelect.b();
                SubtitleSheetDialog dialog = this.dialog;
                dialog.mainHandler.postDelayed(new ProgressUpdateTask(15, dialog), 350L);
                break;
            default:
                this.controller.onSelect.b();
                this.dialog.dismiss();
                break;
        }
        return unit;
    }
}
