package app.audio;

import android.app.Dialog;

import app.lordalix.ui.DeferredAction4;
import app.lordalix.ui.SubtitleSearchDialog;
import app.lordalix.ui.SubtitleSheetDialog;
import app.lordalix.ui.TranslationProgressTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Progress of an AI subtitle translation, called from worker threads with (done, total) lines.
 * The status update is posted to the main thread and applied only while the dialog still shows
 * the request of this generation. Kind 1: SubtitleSearchDialog; kind 2: SubtitleSheetDialog.
 */
public final class ProgressCallback implements Function2<Integer, Integer, Unit> {
    public final int kind;
    public final Dialog dialog;
    public final int generation;
    public final String language;

    public ProgressCallback(Dialog dialog, int generation, String language, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.generation = generation;
        this.language = language;
    }

    @Override
    public Unit invoke(Integer done, Integer total) {
        switch (this.kind) {
            case 1: {
                SubtitleSearchDialog search = (SubtitleSearchDialog) this.dialog;
                search.postOnMain(this.generation, new TranslationProgressTask(search, this.language, done, total, 0));
                break;
            }
            default: {
                SubtitleSheetDialog sheet = (SubtitleSheetDialog) this.dialog;
                sheet.mainHandler.post(new DeferredAction4(this.generation, sheet,
                        new TranslationProgressTask(sheet, this.language, done, total, 1), 2));
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
