/*
 * Long-press handler for a channel button. In touch mode it offers a menu to toggle the channel's
 * favourite status or to open channel and group editing, and hands the chosen index to
 * ChoiceDialogListener with code 1.
 */
package app.lordalix.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import app.lordalix.MainActivity;
import kotlin.jvm.internal.Intrinsics;

import java.util.Set;
import kotlin.text.StringsKt;

public final class ChannelLongClickListener implements View.OnLongClickListener {
    public final Button button;
    public final MainActivity activity;
    public final ChannelEntry channel;

    public ChannelLongClickListener(Button button, MainActivity activity, ChannelEntry channel) {
        this.button = button;
        this.activity = activity;
        this.channel = channel;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        Set set = MainActivity.contentTypes;
        // Outside touch mode the long press returns false and is not consumed, so the view's
        // default handling proceeds.
        if (!this.button.isInTouchMode()) {
            return false;
        }
        MainActivity activity = this.activity;
        // hiddenPicker is cleared before the title check, so it is reset even when the menu is
        // then skipped.
        activity.hiddenPicker = null;
        // A non-blank contentTitle suppresses the menu and leaves the event unconsumed.
        if (!StringsKt.isBlank(activity.contentTitle)) {
            return false;
        }
        ChannelEntry channel = this.channel;
        String[] items = {LocalizedStrings.translate(activity, activity.isFavorite(channel) ? "Remove from favorites" : "Add to favorites"), LocalizedStrings.translate(activity, "Edit channels & groups (move, hide, favourite)")};
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(channel.name).setItems((CharSequence[]) items, new ChoiceDialogListener(activity, channel, 1)).create();
        Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");
        activity.showDialog(dialog);
        return true;
    }
}
