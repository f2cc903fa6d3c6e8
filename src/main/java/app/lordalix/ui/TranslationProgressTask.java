/*
 * A Function0 that writes a translation progress message into one of two dialog types, chosen by
 * mode. Mode 0 casts the dialog to SubtitleSearchDialog and sets its status view, naming the
 * language through SubtitleTranslator.languageNames and ending with "lines". Any other mode casts
 * to SubtitleSheetDialog, stores the text, which has no "lines" suffix, in statusText and calls
 * populateSubtitles.
 */
package app.lordalix.ui;

import android.app.Dialog;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class TranslationProgressTask implements Function0 {
    public final int mode;
    public final Dialog dialog;
    public final String language;
    public final int done;
    public final int total;

    public TranslationProgressTask(Dialog dialog, String language, int done, int total, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.language = language;
        this.done = done;
        this.total = total;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            // The dialog passed in must match the mode, or the cast throws ClassCastException; for
            // example, done 12 and total 40 show "… 12 / 40 lines".
            case 0: {
                ((SubtitleSearchDialog) this.dialog).statusView.setText("AI translating to " + SubtitleTranslator.languageNames.get(this.language) + "… " + this.done + " / " + this.total + " lines");
                return Unit.INSTANCE;
            }
            default: {
                ((SubtitleSheetDialog)this.dialog).statusText = "AI translating to " + PlaylistUtilsKt.languageLabel(this.language) + "… " + this.done + " / " + this.total;
                ((SubtitleSheetDialog)this.dialog).populateSubtitles();
                return Unit.INSTANCE;
            }
        }
    }
}
