/*
 * Clears the activity's reference to a dialog when that dialog is dismissed, with kind choosing
 * which field and which follow-up work applies. Each branch nulls the field only if it still
 * points at this dialog, so a newer dialog opened in between keeps its reference. Kind 3 also
 * releases a hold and, while the activity is still active, records the scroll position of the
 * selected category before rebuilding the layout. Any kind above 3 handles the loading dialog and
 * resumes the category view and live playback.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ScrollView;

import app.lordalix.MainActivity;

import java.util.Iterator;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    /**
     * Values 0 to 3 pick a specific dialog field; any other value handles the loading dialog.
     */
    public final int kind;
    public final MainActivity activity;
    public final Dialog dialog;

    public DismissHandler(final MainActivity activity, Dialog dialog, int i) {
        this.kind = i;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                if (mainActivity.bottomSheet2 == ((SubtitleSheetDialog) this.dialog)) {
                    mainActivity.bottomSheet2 = null;
                }
                break;
            case 1:
                MainActivity mainActivity2 = this.activity;
                if (mainActivity2.activationInfo == ((SubtitleSearchDialog) this.dialog)) {
                    mainActivity2.activationInfo = null;
                }
                break;
            case 2:
                MainActivity mainActivity3 = this.activity;
                if (mainActivity3.optionsDialog == ((TrailerView) this.dialog)) {
                    mainActivity3.optionsDialog = null;
                }
                break;
            case 3:
                MainActivity mainActivity4 = this.activity;
                if (mainActivity4.settingsStore == ((ListEditorDialog) this.dialog)) {
                    mainActivity4.settingsStore = null;
                }
                // Runs on every dismissal of this kind, even when the field pointed at another
                // dialog.
                mainActivity4.decrementHold();
                if (!mainActivity4.isLoading2 && !mainActivity4.isFinishing()) {
                    // Finds the button paired with the selected category, or null when none
                    // matches.
                    Iterator it = mainActivity4.rightButtons.iterator();
                    Object obj;
                    while (true) {
                        if (!it.hasNext()) {
                            obj = null;
                            break;
                        }
                        obj = it.next();
                        if (Intrinsics.areEqual(((Pair) obj).getFirst(), mainActivity4.selectedCategory2)) {
                            break;
                        }
                    }
                    Pair pair = (Pair) obj;
                    View button = pair != null ? (Button) pair.getSecond() : null;
                    ViewParent parent = button != null ? button.getParent() : null;
                    // Walks up from the button to the nearest ScrollView ancestor, ending at null
                    // when there is none.
                    while (true) {
                        if (parent == null || (parent instanceof ScrollView)) {
                            break;
                        } else {
                            parent = parent.getParent();
                        }
                    }
                    ViewParent parent2 = parent;
                    // Remember the selected category's offset so the list can be restored
                    if (button != null && parent2 != null) {
                        String str = mainActivity4.selectedCategory2;
                        Intrinsics.checkNotNull(str);
                        // Offset of the button from the visible top of the scroll view, e.g. top
                        // 480 with scrollY 300 gives 180.
                        mainActivity4.playbackController = new GroupRestore(button.getTop() - ((ScrollView) parent2).getScrollY(), str, false);
                    }
                    mainActivity4.refreshSelectedCategory();
                    mainActivity4.rebuildLayout();
                    mainActivity4.scheduleAutoHide();
                    break;
                }
                break;
            default:
                MainActivity mainActivity5 = this.activity;
                if (mainActivity5.loadingDialog == this.dialog) {
                    mainActivity5.loadingDialog = null;
                    mainActivity5.applyPendingSpeed();
                    mainActivity5.dataSource = null;
                    // Releases the hold only when one was taken for this dialog, and clears the
                    // flag first so a second dismissal cannot release it twice.
                    if (mainActivity5.dialogPending) {
                        mainActivity5.dialogPending = false;
                        mainActivity5.decrementHold();
                    }
                    // Favorites-only mode applies the empty category; otherwise the current
                    // content type is applied.
                    mainActivity5.applyCategory(mainActivity5.favoritesOnly ? "" : mainActivity5.contentType2);
                    // Only a live list with a current source schedules PlayerTask2 on the main
                    // handler.
                    if (mainActivity5.currentSource != null && Intrinsics.areEqual(mainActivity5.contentType2, "live")) {
                        mainActivity5.mainHandler.post(new PlayerTask2(mainActivity5, 3));
                        break;
                    }
                }
                break;
        }
    }
}
