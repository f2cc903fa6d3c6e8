/*
 * Click handler that acts on a fixed action code: 0 refreshes the activity's panels, 1 opens the
 * subtitle menu, and any other code shows the description of the programme now airing on the
 * current channel in a dialog. The dialog path returns silently at each missing piece: no current
 * channel, guide data loaded for a different channel, no current programme, or no usable
 * description.
 */
package app.lordalix.ui;

import android.app.AlertDialog;
import android.view.View;

import app.lordalix.MainActivity;
import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

import kotlin.text.StringsKt;
public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public ActionClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                Set set = MainActivity.contentTypes;
                activity.refreshPanels();
                return;
            }
            case 1: {
                Set set = MainActivity.contentTypes;
                activity.showSubtitleMenu();
                return;
            }
            default:
                ChannelEntry channelEntry = activity.currentChannel;
                if (channelEntry == null) {
                    return;
                }
                // activeEpg is used only when epgChannel equals the current channel, so guide data
                // still held for a previously viewed channel is not shown under the new one.
                GuidePair epgList = Intrinsics.areEqual(activity.epgChannel, channelEntry) ? activity.activeEpg : null;
                if (epgList == null) {
                    return;
                }
                Program program = epgList.now;
                if (program != null) {
                    String description = program.description;
                    // A description for which StringsKt.isBlank is true is treated as missing, and no
                    // dialog opens.
                    if (StringsKt.isBlank(description)) {
                        description = null;
                    }
                    if (description == null) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String title = program.title;
                    // Close has a null listener, so clicking it just closes the dialog. The
                    // neutral TV guide button hands off to DialogClickHandler2 with code 0. Both
                    // labels go through LocalizedStrings.translate.
                    AlertDialog guideDialog = builder.setTitle(title).setMessage(description).setPositiveButton(LocalizedStrings.translate(activity, "Close"), null).setNeutralButton(LocalizedStrings.translate(activity, "TV guide"), new DialogClickHandler2(activity, 0)).create();
                    Intrinsics.checkNotNullExpressionValue(guideDialog, "create(...)");
                    activity.showDialog(guideDialog);
                    return;
                }
                return;
        }
    }
}
