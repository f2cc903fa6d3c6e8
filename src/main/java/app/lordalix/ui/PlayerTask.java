/*
 * Holds two actions on the settings screen, selected by kind, and each one works with the same
 * settings view. Kind 0 re-applies the current track preferences and subtitle style to the player,
 * then calls the view's rerender callback. Every other kind opens a dialog for an API key; its
 * Save listener receives the input field and the same view.
 */
package app.lordalix.ui;

import android.app.AlertDialog;
import android.widget.EditText;

import app.lordalix.MainActivity;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function0;
import androidx.media3.ui.PlayerView;
public final class PlayerTask implements Function0 {
    public final int kind;
    public final MainActivity activity;
    public final SettingsContentView state;

    public PlayerTask(MainActivity mainActivity, SettingsContentView focusState, int n) {
        this.kind = n;
        this.activity = mainActivity;
        this.state = focusState;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        SettingsContentView focusState = this.state;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0: {
                // Passes true only when a channel is current and contentType is not "live"; no
                // channel, or live content, passes false.
                boolean n = mainActivity.currentChannel != null && !Intrinsics.areEqual(mainActivity.contentType, "live");
                mainActivity.applyTrackPreferences(n);
                PlayerView videoView = mainActivity.videoView;
                // Reading the player view before it is assigned throws
                // UninitializedPropertyAccessException.
                if (videoView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("video");
                    throw null;
                }
                // A new PlaybackSettings is built from the activity on each run, not kept in this
                // task.
                PlaylistUtilsKt.applySubtitleStyle(videoView.getSubtitleView(), new PlaybackSettings(mainActivity));
                // Rerender comes last, after the player has been updated.
                focusState.getRerender().invoke();
                return unit;
            }
            default: {
                EditText editText = mainActivity.createInputField(LocalizedStrings.translate(mainActivity, "SubDL API key"), true);
                // Cancel has a null listener and only closes the dialog; only Save's listener
                // receives the field and the view.
                AlertDialog dialog = new AlertDialog.Builder(mainActivity).setTitle(LocalizedStrings.translate(mainActivity, "SubDL API key")).setView(editText).setPositiveButton(LocalizedStrings.translate(mainActivity, "Save"), new DialogClickListener(mainActivity, editText, focusState)).setNegativeButton(LocalizedStrings.translate(mainActivity, "Cancel"), null).create();
                Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");
                mainActivity.showDialog(dialog);
                return unit;
            }
        }
    }

    /** Re-renders the settings view (SettingCallback kind 2 calls it; same as invoke()). */
    public final void refresh() {
        // Same dispatch as invoke: kind 0 re-applies and rerenders, and any other kind opens the
        // key dialog again.
        invoke();
    }
}
