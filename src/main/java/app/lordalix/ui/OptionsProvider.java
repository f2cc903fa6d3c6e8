/*
 * Action-coded callback bound to a VodControls and run through Kotlin's no-argument function
 * interface. Action 0 returns the controls' current width and height as a Pair, and the other
 * actions return Unit when they complete. Actions 1 and 2 leave or enter fullscreen through the
 * host's activity, 3 opens a player options dialog, and 4 and 5 seek backwards and forwards.
 * Action 6 simulates a click on the controls, and any other value refreshes the channel row.
 */
package app.lordalix.ui;

import android.app.AlertDialog;

import app.lordalix.MainActivity;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

public final class OptionsProvider implements Function0 {
    public final int action;

    public final VodControls controls;

    public OptionsProvider(VodControls controls, int action) {
        this.action = action;
        this.controls = controls;
    }

    @Override
    public final Object invoke() {
        switch (this.action) {
            case 0: {
                Integer width = Integer.valueOf(this.controls.getWidth());
                return new Pair(width, Integer.valueOf(this.controls.getHeight()));
            }
            case 1: {
                MainActivity hostActivity = this.controls.host.activity;
                Set<String> set = MainActivity.contentTypes;
                hostActivity.setFullscreen(false);
                return Unit.INSTANCE;
            }
            case 2: {
                PlaylistManager manager = this.controls.host;
                Objects.requireNonNull(manager);
                Set<String> set2 = MainActivity.contentTypes;
                manager.activity.setFullscreen(true);
                return Unit.INSTANCE;
            }
            case 3: {
                MainActivity activity = this.controls.host.activity;
                androidx.media3.exoplayer.ExoPlayer player = activity.player;
                if (player != null) {
                    float speed = player.getPlaybackParameters().speed;
                    // Each entry shows its current value after a middle dot. For example,
                    // sleepMinutes 30 gives "30 min", while 0 or less shows the translated Off.
                    // Item order matters because the AlertDialog passes the tapped index to
                    // PlayerOptionsListener, together with the speed read here.
                    Collection options = kotlin.collections.ArraysKt.asList(new String[]{LocalizedStrings.translate(activity, "Playback speed") + " · " + MainActivity.formatScale(speed), LocalizedStrings.translate(activity, "Picture") + " · " + activity.formatPictureMode(activity.apiKey), LocalizedStrings.translate(activity, "Sleep timer") + " · " + (activity.sleepMinutes > 0 ? activity.sleepMinutes + " min" : LocalizedStrings.translate(activity, "Off")), LocalizedStrings.translate(activity, "Video info")});
                    AlertDialog create = new AlertDialog.Builder(activity).setTitle(LocalizedStrings.translate(activity, "Options")).setItems((CharSequence[]) options.toArray(new String[0]), new PlayerOptionsListener(activity, speed)).setNegativeButton(LocalizedStrings.translate(activity, "Close"), null).create();
                    Intrinsics.checkNotNullExpressionValue(create, "create(...)");
                    activity.showDialog(create);
                    return Unit.INSTANCE;
                }
                // Reached only when the lateinit player is unset. The Kotlin helper throws, so the
                // following throw never executes.
                Intrinsics.throwUninitializedPropertyAccessException("player");
                throw null;
            }
            case 4:
                // The backward and forward seeks use the same 10000 magnitude with opposite signs.
                this.controls.seekBy(-10000L);
                return Unit.INSTANCE;
            case 5:
                this.controls.seekBy(10000L);
                return Unit.INSTANCE;
            case 6:
                this.controls.performClick();
                return Unit.INSTANCE;
            default:
                this.controls.host.activity.refreshChannelRow();
                return Unit.INSTANCE;
        }
    }
}
