/*
 * Runnable bound to a channel entry: mode 0 toggles its favorite state, and any other mode opens a
 * reorder editor. Reordering is refused with a toast while contentTitle is not blank, and does
 * nothing without a current source. Otherwise it replaces any open settings dialog with a
 * ListEditorDialog backed by a save-order GroupListSource, then posts PlayerTask2 mode 16.
 */
package app.lordalix.ui;

import android.app.Dialog;

import app.lordalix.MainActivity;

import java.util.Set;
import kotlin.text.StringsKt;

public final class PostedCallback implements Runnable {

    public final int mode;
    public final MainActivity activity;
    public final ChannelEntry entry;

    public PostedCallback(MainActivity activity, ChannelEntry entry, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void run() {

        ChannelEntry entry = this.entry;

        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                Set contentTypes = MainActivity.contentTypes;

                activity.toggleFavorite(entry);
                break;
            default:
                if (!StringsKt.isBlank(activity.contentTitle)) {
                    String message = LocalizedStrings.translate(activity, "Clear search before reordering.");
                    activity.showToast(message);
                } else {
                    String listKey = activity.listKeyFor(entry);
                    if (activity.currentSource != null) {
                        String groupsKey = activity.currentKey();
                        String entryId = activity.currentChannelKey();
                        activity.prepareReorder();
                        ActivityTask menuItemPlayer = new ActivityTask(activity, 6);
                        // These four arguments fill the slots that saveGroups casts: the
                        // MainActivity, the groups key, and extra as an ActivityTask whose result
                        // names the order when not all groups are shown.
                        GroupListSource source = new GroupListSource(activity, groupsKey, entryId, menuItemPlayer);
                        Dialog previous;
                        // settingsStore holds one dialog at a time, so the previous one is
                        // dismissed before the editor takes its place.
                        if ((previous = activity.settingsStore) != null) {
                            previous.dismiss();
                        }

                        ListEditorDialog editor = new ListEditorDialog(activity, source, listKey);
                        activity.settingsStore = editor;
                        activity.onDialogOpened();
                        editor.setOnDismissListener(new DismissHandler(activity, editor, 3));
                        editor.show();
                        activity.mainHandler.post(new PlayerTask2(activity, 16));
                        break;
                    }
                }
        }
    }
}
