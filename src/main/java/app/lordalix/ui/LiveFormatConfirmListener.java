/*
 * Handles the confirm button of a dialog that picks the live-stream output format for a source.
 * Once the activity validates the source, and only while it is still the current source, the
 * choice is either auto-detected or saved through the activity's liveFormats helper, with any
 * exception caught into a Result.Failure. A successful call that returns a format resets the live
 * section: counters are raised, expanded groups are cleared, running tasks are cancelled, the list
 * cache is invalidated, the player is stopped and emptied, and the live section is reopened. The
 * alert dialog is dismissed whenever validation passes.
 */
package app.lordalix.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import app.lordalix.MainActivity;
import app.subtitles.SubtitleSourceHelper;

import java.util.Set;
import java.util.concurrent.Future;

import kotlin.Result.Failure;

import kotlin.jvm.internal.Intrinsics;

public final class LiveFormatConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int sourceIndex;
    public final CacheKey source;
    public final Dialog dialog;
    public final Capabilities request;
    public final String format;
    public final AlertDialog alertDialog;

    public LiveFormatConfirmListener(MainActivity activity, int sourceIndex, CacheKey source, Dialog dialog, Capabilities request, String format, AlertDialog alertDialog) {
        this.activity = activity;
        this.sourceIndex = sourceIndex;
        this.source = source;
        this.dialog = dialog;
        this.request = request;
        this.format = format;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        String format = this.format;
        Set contentTypes = MainActivity.contentTypes;
        // If validateSource returns false, nothing else happens here, and the alert dialog is not
        // dismissed either.
        if (this.activity.validateSource(this.sourceIndex, this.source, this.dialog)) {
            // When another source has become current, the choice is dropped, but the dialog still
            // closes below.
            if (Intrinsics.areEqual(this.activity.currentSource, this.source)) {
                Object result;
                try {
                    // The literal "auto" asks the helper to detect the format; any other value is
                    // stored as the chosen format.
                    if (Intrinsics.areEqual(format, "auto")) {
                        SubtitleSourceHelper liveFormats = this.activity.liveFormats;
                        if (liveFormats != null) {
                            result = liveFormats.autoDetectFormat(this.source, this.request);
                        }
                        else {
                            // This call throws, so the throw null after it is never reached.
                            Intrinsics.throwUninitializedPropertyAccessException("liveFormats");
                            throw null;
                        }
                    }
                    else {
                        SubtitleSourceHelper liveFormats = this.activity.liveFormats;
                        if (liveFormats != null) {
                            result = liveFormats.saveFormat(this.source, this.request, format);
                        }
                        else {
                            Intrinsics.throwUninitializedPropertyAccessException("liveFormats");
                            throw null;
                        }
                    }
                }
                catch (Throwable t) {
                    // Wrapping the error as a Failure lets one check below tell success from
                    // failure, and no exception escapes the click handler.
                    result = new Failure(t);
                }
                if ((result instanceof Failure ? ((Failure) result).exception : null) == null) {
                    // A null format in the returned FormatSelection means the provider did not
                    // declare it, so the user is told and no state changes.
                    if (((FormatSelection)result).format == null) {
                        this.activity.showToast(LocalizedStrings.translate(this.activity, "The provider did not declare that supported format. Nothing changed."));
                    }
                    else {
                        // The steps from here to changeSection drop what was built for the old
                        // format before the live section is shown again.
                        this.activity.errorCount2 = this.activity.errorCount2 + 1;
                        this.activity.resetCount = this.activity.resetCount + 1;
                        this.activity.expandedGroups.clear();
                        // cancel(true) allows a running task to be interrupted, so it stops rather
                        // than finishing after the change.
                        if (this.activity.refreshTask != null) {
                            Future future = this.activity.refreshTask;
                            if (future != null) future.cancel(true);
                        }
                        ListCache clock = this.activity.clock;
                        // invalidateAll runs under the cache's own lock, so it cannot overlap
                        // other code that holds that lock.
                        synchronized (clock.lock) {
                            clock.invalidateAll();
                        }
                        if (this.activity.pendingTask != null) {
                            Future future2 = this.activity.pendingTask;
                            if (future2 != null) future2.cancel(true);
                        }
                        this.activity.reloadGeneration++;

                        // The player is stopped and its media items cleared before the section
                        // reloads; a missing player throws as an uninitialized property.
                        androidx.media3.exoplayer.ExoPlayer player3 = this.activity.player;
                        if (player3 != null) {
                            player3.stop();
                        } else Intrinsics.throwUninitializedPropertyAccessException("player");

                        androidx.media3.exoplayer.ExoPlayer player4 = this.activity.player;
                        if (player4 != null) {
                            player4.clearMediaItems();
                        } else Intrinsics.throwUninitializedPropertyAccessException("player");

                        this.activity.currentChannel2 = null;
                        this.activity.isSeeking = false;
                        if (this.activity.loadingDialog != null) {
                            Dialog loadingDialog2 = this.activity.loadingDialog;
                            if (loadingDialog2 != null) loadingDialog2.dismiss();
                        }
                        this.activity.changeSection("live", false);
                    }
                }
                else this.activity.showToast(LocalizedStrings.translate(this.activity, "Could not save the output format. Nothing changed."));
            }
            // Reached once validation passes, whether the save failed, returned no format,
            // succeeded, or the source was no longer current.
            this.alertDialog.dismiss();
        }
    }
}
