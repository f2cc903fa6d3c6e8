/*
 * Click handler for a playlist type tab that sets PlaylistPanel.selectedType to value and rebuilds
 * the form; clicking the type already selected does nothing.
 */
package app.lordalix.ui;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
public final class PlaylistTypeClickListener implements View.OnClickListener {
    public final int mode;
    public final PlaylistPanel owner;
    public final String value;
    public final TextView label;

    public PlaylistTypeClickListener(PlaylistPanel syncController, String str, TextView textView, int i) {
        this.mode = i;
        this.owner = syncController;
        this.value = str;
        this.label = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Mode 0 refocuses the clicked label after refreshForm; any other mode looks the tab up by
        // its tag instead.
        switch (this.mode) {
            case 0:
                PlaylistPanel syncController = this.owner;
                if (!Intrinsics.areEqual(syncController.selectedType, this.value)) {
                    syncController.selectedType = this.value;
                    syncController.refreshForm();
                    // Focus goes to this same label object, so it takes hold only while that view
                    // is still attached and focusable after refreshForm.
                    this.label.requestFocus();
                    break;
                }
                break;
            default:
                PlaylistPanel syncController2 = this.owner;
                if (!Intrinsics.areEqual(syncController2.selectedType, this.value)) {
                    syncController2.selectedType = this.value;
                    // The root is read before refreshForm rebuilds the form, so the tag lookup
                    // does not depend on where the label sits afterward.
                    View root = this.label.getRootView();
                    syncController2.refreshForm();
                    // Searches the whole view tree the label was in. If no tab carries the tag, focus
                    // stays where it is.
                    View viewFindViewWithTag = root.findViewWithTag("playlist-type-" + this.value);
                    if (viewFindViewWithTag != null) {
                        viewFindViewWithTag.requestFocus();
                    }
                    break;
                }
                break;
        }
    }
}
