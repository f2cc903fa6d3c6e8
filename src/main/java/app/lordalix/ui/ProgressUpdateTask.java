package app.lordalix.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import java.net.HttpURLConnection;
import java.util.Collection;

import kotlin.jvm.functions.Function0;

/**
 * Runnable chosen by kind, each posted by the class named in its case:
 * 8 (CategoryPanel): after a move, keeps the focus on the panel's list so the moved row stays
 *   selected.
 * 9 (Function0): the callback of a failed device registration, run on the UI thread.
 * 11 (Collection of HttpURLConnection): disconnects each connection (run in the background).
 * 14 (SearchPage): focuses the search field and shows the keyboard.
 * 15 (SubtitleSheetDialog): after an audio track was chosen, rebuilds the audio rows so the new
 *   selection shows, while the sheet is still open.
 * 16 (AppHost): after a width change in row mode, binds the rows again for the new width.
 * 17 (VodControls): auto-hide of the bars, 4 s after the last interaction.
 * Any other kind with a View target invalidates the view.
 */
public final class ProgressUpdateTask implements Runnable {
    public final int kind;
    public final Object target;

    public ProgressUpdateTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 8: {
                CategoryPanel panel = (CategoryPanel) this.target;
                ChannelListView list = panel.list;
                // The move rebuilt the rows; the pane that made it keeps the focus.
                if (panel.host.activePane == panel && !list.hasFocus()) {
                    list.requestFocus();
                }
                return;
            }
            case 9: {
                Function0 callback = (Function0) this.target;
                if (callback != null) {
                    callback.invoke();
                }
                return;
            }
            case 11: {
                for (Object connection : (Collection) this.target) {
                    try {
                        ((HttpURLConnection) connection).disconnect();
                    } catch (Throwable ignored) {
                        // The request is being cancelled; a failing disconnect changes nothing.
                    }
                }
                return;
            }
            case 14: {
                SearchPage page = (SearchPage) this.target;
                View field = page.searchField;
                if (field.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                return;
            }
            case 15: {
                SubtitleSheetDialog dialog = (SubtitleSheetDialog) this.target;
                if (!dialog.dismissed && dialog.isShowing()) {
                    dialog.populateAudioTracks();
                }
                return;
            }
            case 16: {
                AppHost host = (AppHost) this.target;
                RecyclerView.Adapter adapter = host.groupView.getAdapter();
                if (adapter != null && adapter == host.rowAdapter) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            case 17: {
                VodControls controls = (VodControls) this.target;
                if (!controls.controlsShown) {
                    return;
                }
                // Not while the user drags the seek bar: try again later.
                if (controls.seeking) {
                    controls.scheduleHide();
                    return;
                }
                if (controls.topBar.getVisibility() == View.VISIBLE) {
                    controls.topBar.setVisibility(View.GONE);
                    controls.bottomBar.setVisibility(View.GONE);
                    controls.handler.removeCallbacks(controls.hideControlsTask);
                    controls.requestFocus();
                }
                return;
            }
            default: {
                // The view's invalidate as a Runnable (media3 PlayerView's surface-sync callback
                // in ActionRunnable).
                if (this.target instanceof View) {
                    ((View) this.target).invalidate();
                }
                return;
            }
        }
    }
}
