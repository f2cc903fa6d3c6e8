/*
 * Click handler that confirms a choice of live output format. It reads the format picked so far
 * from a shared holder and asks MainActivity.applyOutputMode whether to go on. Depending on the
 * answer, it either opens a second confirmation dialog that passes every captured value to
 * LiveFormatConfirmListener, or closes the picker dialog.
 */
package app.lordalix.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import app.lordalix.MainActivity;

public final class OutputFormatClickListener implements View.OnClickListener {
    public final Capabilities callback;
    public final AlertDialog alertDialog;
    public final MainActivity activity;
    public final CacheKey playlist;
    public final Dialog dialog;
    /**
     * Shared holder written elsewhere and read only at click time, so a format picked after this
     * listener was built is still seen.
     */
    public final kotlin.jvm.internal.Ref.ObjectRef formatHolder;
    public final int outputMode;

    public OutputFormatClickListener(kotlin.jvm.internal.Ref.ObjectRef ref, MainActivity mainActivity, int i, CacheKey episode, Dialog dialog, AlertDialog alertDialog, Capabilities capabilities) {
        this.formatHolder = ref;
        this.activity = mainActivity;
        this.outputMode = i;
        this.playlist = episode;
        this.dialog = dialog;
        this.alertDialog = alertDialog;
        this.callback = capabilities;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String format = (String) this.formatHolder.element;
        MainActivity mainActivity = this.activity;
        // With no format chosen, only a toast is shown and the picker stays open.
        if (format == null) {
            mainActivity.showToast(LocalizedStrings.translate(mainActivity, "Select a provider-advertised format first."));
        } else {
            int mode = this.outputMode;
            CacheKey episode = this.playlist;
            Dialog dialog = this.dialog;
            if (mainActivity.applyOutputMode(mode, episode, dialog)) {
                // The message names the format as Auto for "auto", MPEG-TS for "ts" and HLS for
                // any other value; Cancel only closes this confirmation.
                new AlertDialog.Builder(mainActivity).setTitle(LocalizedStrings.translate(mainActivity, "Change live output?")).setMessage(mainActivity.getFormattedString("This stops current playback and reloads live channels using %1$s. It does not add audio codecs or guarantee that the provider serves every channel in this format.", format.equals("auto") ? "Auto" : format.equals("ts") ? "MPEG-TS" : "HLS")).setPositiveButton(LocalizedStrings.translate(mainActivity, "Apply and reload"), new LiveFormatConfirmListener(mainActivity, mode, episode, dialog, this.callback, format, this.alertDialog)).setNegativeButton(LocalizedStrings.translate(mainActivity, "Cancel"), null).show();
            } else {
                // When applyOutputMode returns false, the picker is closed with no confirmation
                // step.
                this.alertDialog.dismiss();
            }
        }
    }
}
