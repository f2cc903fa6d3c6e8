/*
 * Actions for the playlist panel, picked by mode. Mode 0 ends editing. Mode 1 toggles the add
 * form, opening it with the Xtream type selected and trying to focus that type's button. Mode 2,
 * and any mode above 3, refresh through the host. Mode 3 builds and returns the "+ Add Playlist"
 * button wired to a mode 1 action. So invoke returns Unit in every mode except 3, which returns a
 * TextView.
 */
package app.lordalix.ui;

import android.view.View;
import android.widget.TextView;

import app.lordalix.MainActivity;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PlaylistTypeAction implements Function0 {
    public final int mode;
    public final PlaylistPanel playlistForm;

    public PlaylistTypeAction(PlaylistPanel playlistPanel, int mode) {
        this.mode = mode;
        this.playlistForm = playlistPanel;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        PlaylistPanel playlistPanel = this.playlistForm;
        switch (this.mode) {
            case 0:
                playlistPanel.clearEditing();
                return unit;
            case 1:
                // Pressing the button again while editing closes the form instead of reopening it.
                if (playlistPanel.editing) {
                    playlistPanel.clearEditing();
                } else {
                    // The type and the editing flag are set before refreshForm runs. Focus is then
                    // requested on the view tagged "playlist-type-" plus the selected type, only
                    // if one is found.
                    playlistPanel.selectedType = "xtream";
                    playlistPanel.editing = true;
                    playlistPanel.refreshForm();
                    View viewFindViewWithTag = playlistPanel.formContainer.findViewWithTag("playlist-type-" + playlistPanel.selectedType);
                    if (viewFindViewWithTag != null) {
                        viewFindViewWithTag.requestFocus();
                    }
                }
                return unit;
            case 2:
                playlistPanel.host.refresh();
                return unit;
            case 3: {
                MainActivity mainActivity = playlistPanel.host.activity;
                Set set = MainActivity.contentTypes;
                TextView viewCreateDialogButton = playlistPanel.createDialogButton(LocalizedStrings.translate(mainActivity, "+ Add Playlist"), "playlist-open-add", true, new PlaylistTypeAction(playlistPanel, 1));
                // Fill and stroke use the same color, and a FocusBackgroundListener2 is attached
                // to react to focus changes on the button.
                viewCreateDialogButton.setBackground(playlistPanel.createBackground(-5038036, 8, -5038036, 1));
                viewCreateDialogButton.setOnFocusChangeListener(new FocusBackgroundListener2(viewCreateDialogButton, playlistPanel, 0));
                return viewCreateDialogButton;
            }
            default:
                playlistPanel.host.refresh();
                return unit;
        }
    }
}
