/*
 * Runs one of four actions for a playlist row in PlaylistPanel, chosen by action. Action 2 and
 * every other value above 1 are the entry points. For local playlists they call
 * requestPlaylistUnlock with a follow-up PlaylistActions of action 1 (edit) or action 0 (delete
 * prompt); portal-managed playlists only get a message. Action 0 asks for delete confirmation, and
 * action 1 opens the playlist in the panel's form.
 */
package app.lordalix.ui;

import android.view.View;

import app.lordalix.MainActivity;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PlaylistActions implements Function0 {
    /**
     * 0 is the delete prompt, 1 the edit form, 2 the edit request, and any other value the delete
     * request.
     */
    public final int action;
    public final PlaylistItem item;
    public final PlaylistPanel owner;

    public PlaylistActions(PlaylistItem playlistItem, PlaylistPanel playlistPanel, int i) {
        this.action = i;
        this.item = playlistItem;
        this.owner = playlistPanel;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        PlaylistPanel panel = this.owner;
        PlaylistItem playlistItem = this.item;
        switch (this.action) {
            case 0:
                PlaylistManager playlistManager = panel.host;
                CacheKey playlist = playlistItem.source;
                playlistManager.getClass();
                Object[] formatArgs = new Object[]{playlist.name};
                Set set = MainActivity.SUPPORTED_TYPES;
                MainActivity mainActivity = playlistManager.activity;
                String formattedString = mainActivity.getFormattedString("Delete %1$s?", formatArgs);
                String string = LocalizedStrings.translate(mainActivity, "The playlist and its sign-in are removed from this device.");
                String string2 = LocalizedStrings.translate(mainActivity, "Cancel");
                String string3 = LocalizedStrings.translate(mainActivity, "Delete");
                // The dialog, tagged "playlist-delete-prompt", is given a mode 5 DeferredAction
                // carrying the playlist as its action; this class deletes nothing itself.
                DeferredAction deferredAction = new DeferredAction(mainActivity, playlist, 5);
                mainActivity.showDialog(new ConfirmExitDialog(mainActivity, "playlist-delete-prompt", formattedString, string, string2, string3, false, deferredAction));
                break;
            case 1:
                // Both refreshes run after editPlaylist is set, so they see the new value. The
                // name field, tagged "field-name", gets focus only if the rebuilt form contains
                // it.
                panel.editPlaylist = playlistItem.source;
                panel.refreshPlaylists();
                panel.refreshForm();
                View findViewWithTag = panel.formContainer.findViewWithTag("field-name");
                if (findViewWithTag != null) {
                    findViewWithTag.requestFocus();
                    break;
                }
                break;
            case 2:
                // Only local playlists reach the edit form, and only through the unlock step;
                // other playlists show the portal message.
                if (playlistItem.local) {
                    panel.requestPlaylistUnlock(playlistItem.source, new PlaylistActions(panel, playlistItem, 1));
                    break;
                } else {
                    PlaylistManager playlistManager2 = panel.host;
                    MainActivity mainActivity2 = playlistManager2.activity;
                    Set set2 = MainActivity.SUPPORTED_TYPES;
                    playlistManager2.showMessage(LocalizedStrings.translate(mainActivity2, "This playlist is managed on your portal."));
                    break;
                }
            default:
                if (!playlistItem.local) {
                    PlaylistManager playlistManager3 = panel.host;
                    MainActivity mainActivity3 = playlistManager3.activity;
                    Set set3 = MainActivity.SUPPORTED_TYPES;
                    playlistManager3.showMessage(LocalizedStrings.translate(mainActivity3, "This playlist is managed on your portal."));
                    break;
                } else {
                    panel.requestPlaylistUnlock(playlistItem.source, new PlaylistActions(panel, playlistItem, 0));
                    break;
                }
        }
        return unit;
    }

    /**
     * Sets the same fields as the other constructor, with the first two arguments swapped; it is
     * used for the follow-up tasks passed to requestPlaylistUnlock.
     */
    public PlaylistActions(PlaylistPanel playlistPanel, PlaylistItem playlistItem, int i) {
        this.action = i;
        this.owner = playlistPanel;
        this.item = playlistItem;
    }
}
