package app.lordalix.ui;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import app.lordalix.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * Click listener chosen by kind. The three-argument form (first, second, kind):
 * 3 (Ref.ObjectRef selected, String format): the provider-format radio button stores its format.
 * 5 (SearchPage, String key): filter chip; selects the category and rebuilds chips and results.
 * 6 (SubtitleSearchDialog, SubtitleResult): downloads the chosen subtitle (translated when the
 *   dialog has a target language) on the dialog's worker.
 * 7 (Function0 step, SubtitleSheetDialog): size step; runs the step, then restyles the player's
 *   subtitles and the sheet's preview.
 * 8 (AppHost, ChannelEntry): poster tap; hands the entry to the host's onPosterClick.
 * 9 (AppHost, GroupItem): group heading of the paged grid; selects that group.
 * 10 (VodControls, TextView): picture-mode button; switches to the next mode and relabels.
 * 11 (VodDetailsDialog, VodDetails): trailer chip; opens the trailer.
 * 12 (MyListView, FilterType): filter button; applies the filter when it changes.
 * 13 (MyListView, MyListItem): card tap; downloads open their menu, other items their details.
 * The two-argument form (kind, target): 5 and 8 run a Function0 (voice search, download),
 * 6 toggles the Switch held by a Ref.ObjectRef, 9 dismisses a VodDetailsDialog (back button).
 */
public final class ClickListener implements View.OnClickListener {
    /** Offset that keeps the kinds of the two-argument form apart from the others. */
    public static final int TARGET_ONLY = 100;

    public final int kind;
    public final Object first;
    public final Object second;

    public ClickListener(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    public ClickListener(int kind, Object target) {
        this.kind = TARGET_ONLY + kind;
        this.first = target;
        this.second = null;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 3: {
                ((Ref.ObjectRef) this.first).element = this.second;
                return;
            }
            case 5: {
                SearchPage page = (SearchPage) this.first;
                page.selectedFilter = (String) this.second;
                page.rebuildChips();
                page.rebuildResults();
                return;
            }
            case 6: {
                downloadSubtitle((SubtitleSearchDialog) this.first, (SubtitleResult) this.second);
                return;
            }
            case 7: {
                SubtitleSheetDialog sheet = (SubtitleSheetDialog) this.second;
                ((Function0) this.first).invoke();
                MainActivity activity = sheet.activity;
                if (activity.video != null) {
                    PlaylistUtilsKt.applySubtitleStyle(activity.video.getSubtitleView(), new PlaybackSettings(activity));
                }
                sheet.applyPreviewStyle();
                return;
            }
            case 8: {
                ((AppHost) this.first).onPosterClick.invoke((ChannelEntry) this.second);
                return;
            }
            case 9: {
                ((AppHost) this.first).selectCategory(((GroupItem) this.second).name);
                return;
            }
            case 10: {
                VodControls controls = (VodControls) this.first;
                MainActivity activity = controls.host.activity;
                List modes = PictureModePrefs.modes;
                int next = (modes.indexOf(activity.pictureMode) + 1) % modes.size();
                String mode = (String) modes.get(next);
                activity.pictureMode = mode;
                activity.picturePreferences.setMode(mode);
                activity.applyPictureMode();
                ((TextView) this.second).setText("⛶  ".concat(activity.pictureModeLabel(mode)));
                controls.scheduleHide();
                return;
            }
            case 11: {
                VodDetailsDialog dialog = (VodDetailsDialog) this.first;
                dialog.historySource.invoke(((VodDetails) this.second).trailer);
                return;
            }
            case 12: {
                MyListView myList = (MyListView) this.first;
                FilterType filter = (FilterType) this.second;
                if (myList.selectedFilter != filter) {
                    myList.selectedFilter = filter;
                    myList.updateFilterStyles();
                    myList.renderShelves();
                }
                return;
            }
            case 13: {
                MyListView myList = (MyListView) this.first;
                MyListItem item = (MyListItem) this.second;
                if (!myList.active) {
                    return;
                }
                MainActivity activity = myList.activity;
                if (!StringsKt.isBlank(item.downloadId)) {
                    new ItemClickAction(activity, activity.currentSource, 0).invoke(item);
                } else {
                    activity.showDetails(item.channel);
                }
                return;
            }
            case TARGET_ONLY + 6: {
                ((Switch) ((Ref.ObjectRef) this.first).element).toggle();
                return;
            }
            case TARGET_ONLY + 9: {
                ((VodDetailsDialog) this.first).dismiss();
                return;
            }
            default: {
                // Two-argument kinds 5 (voice search) and 8 (download).
                ((Function0) this.first).invoke();
                return;
            }
        }
    }

    /**
     * Starts the download of result on the dialog's worker. The request gets a new generation, so
     * results of a search still running are dropped; the outcome comes back through postOnMain.
     */
    public static void downloadSubtitle(SubtitleSearchDialog dialog, SubtitleResult result) {
        String apiKey = dialog.settings.getOsApiKey();
        if (StringsKt.isBlank(apiKey)) {
            dialog.statusView.setText("Add an OpenSubtitles API key under Account first.");
            return;
        }
        int generation = dialog.searchGeneration + 1;
        dialog.searchGeneration = generation;
        dialog.statusView.setText("Downloading subtitles…");
        try {
            dialog.executor.execute(new DispatchRunnable(dialog, generation, apiKey, result));
        } catch (Throwable e) {
            // The executor refuses work after the dialog was dismissed.
            dialog.statusView.setText("Download could not start.");
        }
    }
}
