/*
 * Handles the dismissal of two kinds of dialog, chosen by kind, and brings MainActivity state back
 * in line afterwards. Kind 0 ends a VOD details dialog and, if the catalog source has not changed
 * in the meantime, restores the list position saved in a SeriesReturn payload. Any other kind ends
 * a live category draft. It rebuilds the layout or reruns the search for the same source and
 * content type, then always releases a hold and moves focus to the playback settings view when no
 * loading dialog or active search holds it.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.lordalix.MainActivity;

import java.util.Map;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class DismissHandler2 implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final Ref.ObjectRef dialogRef;
    public final CacheKey source;
    public final Object payload;
    public final int kind;

    public DismissHandler2(MainActivity activity, Ref.ObjectRef ref, CacheKey key, Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialogRef = ref;
        this.source = key;
        this.payload = payload;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (this.kind) {
            case 0: {
                MainActivity a = this.activity;
                VodDetailsDialog current = a.episodeData;
                Object expected = this.dialogRef.element;
                // An unset dialogRef throws here rather than being treated as a mismatch.
                if (expected == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
                // Identity check: if a newer details dialog has replaced this one, the newer
                // dialog's state is left alone.
                if (current == (VodDetailsDialog) expected) {
                    a.episodeData = null;
                    a.currentChannel = null;
                    a.dialogMode++;
                    a.lastLoadTime = null;
                    a.isBackPressed = false;
                    a.currentVodDetails = null;
                    if (Intrinsics.areEqual(a.currentSource, this.source)) {
                        SeriesReturn snap = (SeriesReturn) this.payload;
                        // The snapshot is restored only if its scope equals the key rebuilt from
                        // the current source and the snapshot's own mode, so a snapshot from
                        // another listing is ignored.
                        if (Intrinsics.areEqual(snap.scope, a.buildSourceKey(a.currentSource, snap.mode))) {
                            a.contentType2 = snap.mode;
                            a.currentSelection = snap.selection;
                            a.selectedCategory2 = snap.category;
                            a.savedListState = snap.listState;
                            a.currentQuery = null;
                            a.pendingListState = null;
                            // pendingSeriesReturn is set only while rebuildLayout runs and is
                            // cleared as soon as it returns.
                            a.pendingSeriesReturn = snap;
                            a.rebuildLayout();
                            a.pendingSeriesReturn = null;
                        }
                    }
                }
                return;
            }
            default: {
                MainActivity a = this.activity;
                // Cleared on every non-zero kind dismissal, before any of the checks below.
                a.bufferingDialog = null;
                LiveCategoryDraft dialog2 = (LiveCategoryDraft) this.dialogRef.element;
                // The refresh runs only if the draft exists, no load is in progress, the activity
                // is not finishing, and both source and content type still match the ones captured
                // when the dialog was created.
                if (dialog2 != null && !a.isLoading2 && !a.isFinishing()
                    && Intrinsics.areEqual(a.currentSource, this.source)
                    && Intrinsics.areEqual(a.contentType2, (String) this.payload)) {
                    if (Intrinsics.areEqual(a.contentType2, "live")) {
                        String g = a.currentQuery;
                        Set h = dialog2.hiddenGroups;
                        // resolvePendingRequest is called only when the current query's group is
                        // now hidden. The layout is rebuilt unless that call returns true, and a
                        // selected category that has become hidden is cleared first.
                        if (!CollectionsKt.contains(h, g) || !a.resolvePendingRequest()) {
                            if (CollectionsKt.contains(h, a.selectedCategory2)) a.selectedCategory2 = null;
                            a.rebuildLayout();
                        }
                    }
                    SearchPage searchPage = a.searchView;
                    if (searchPage != null) {
                        // searchVersion is bumped before the results are shown again, from the
                        // trimmed field text and an empty map.
                        searchPage.searchVersion++;
                        Map constants = MapsKt.emptyMap();
                        EditText field = searchPage.searchField;
                        searchPage.showResults(StringsKt.trim(field.getText().toString()).toString(), constants);
                        searchPage.onQueryChanged(field.getText().toString());
                    }
                }
                // Runs whether or not the refresh above happened.
                a.decrementHold();
                Dialog loadingDialog = a.loadingDialog;
                if (loadingDialog == null || !loadingDialog.isShowing()) {
                    SearchPage searchPage2 = a.searchView;
                    if (searchPage2 == null || !searchPage2.isActive()) {
                        View root = a.rootLayout;
                        if (root == null) { Intrinsics.throwUninitializedPropertyAccessException("root"); throw null; }
                        View view = root.<View>findViewWithTag("playback-settings");
                        if (view != null) view.requestFocus();
                    }
                }
                return;
            }
        }
    }
}
