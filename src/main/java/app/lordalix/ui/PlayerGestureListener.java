/*
 * Turns touch gestures on a player into playback actions and keeps its state in a shared
 * BrightnessGestureController. onDown records where a touch starts, along with the starting volume
 * and brightness, and onScroll measures each vertical swipe against that start. A double tap
 * passes -10000 or 10000 to seekListener depending on the half of the screen tapped, and a
 * confirmed single tap invokes fullscreenCheck. While multiTouch is set, double tap, scroll and
 * single tap do nothing.
 */
package app.lordalix.ui;

import android.media.AudioManager;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import kotlin.Pair;
import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final BrightnessGestureController playerState;

    public PlayerGestureListener(BrightnessGestureController playerState) {
        this.playerState = playerState;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        BrightnessGestureController playerState = this.playerState;
        // The x coordinate goes into swipeOffsetY and the y coordinate into swipeOffsetX; onScroll
        // reads them back the same way.
        playerState.swipeOffsetY = event.getX();
        playerState.swipeOffsetX = event.getY();
        AudioManager audioManager = playerState.audioManager;
        // gestureMode holds the starting level of stream 3 (STREAM_MUSIC), or 0 when there is no
        // AudioManager, and serves as the base for volume swipes.
        playerState.gestureMode = audioManager != null ? audioManager.getStreamVolume(3) : 0;
        float f = playerState.window().getAttributes().screenBrightness;
        // A negative or NaN window brightness falls back to the system setting scaled from 0–255
        // to 0–1, e.g. 128 gives about 0.50; if reading it fails, 0.5 is used.
        if (!(f >= 0.0f)) {
            Object systemBrightness = null;
            try {
                systemBrightness = Float.valueOf(Settings.System.getInt(playerState.activity.getContentResolver(), "screen_brightness") / 255.0f);
            } catch (Throwable th) {
                systemBrightness = new Result.Failure(th);
            }
            Float f2 = 0.5f;
            if (systemBrightness instanceof Result.Failure) {
                systemBrightness = f2;
            }
            f = ((Number) systemBrightness).floatValue();
        }
        playerState.initialBrightness = f;
        return true;
    }

    @Override // android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTap(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        BrightnessGestureController playerState = this.playerState;
        if (!playerState.multiTouch) {
            // enabledCheck supplies (width, height); a tap left of the midline, e.g. x 400 on a
            // view 1080 wide, passes -10000, and any other tap passes 10000.
            playerState.seekListener.invoke(event.getX() < ((Number) ((Pair) playerState.enabledCheck.invoke()).getFirst()).floatValue() / 2.0f ? -10000L : 10000L);
        }
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onScroll(MotionEvent e1, MotionEvent current, float distanceX, float distanceY) {
        int maxVolume;
        int volume;
        Intrinsics.checkNotNullParameter(current, "current");
        BrightnessGestureController playerState = this.playerState;
        if (playerState.multiTouch) {
            return false;
        }
        Pair screenSize = (Pair) playerState.enabledCheck.invoke();
        int width = ((Number) screenSize.getFirst()).intValue();
        int height = ((Number) screenSize.getSecond()).intValue();
        if (width <= 0 || height <= 0) {
            return false;
        }
        float deltaX = current.getX() - playerState.swipeOffsetY;
        float y = playerState.swipeOffsetX - current.getY();
        // A swipe must travel at least twice the touch slop vertically and at least 1.3 times as
        // far vertically as horizontally; y is positive when the finger moves up.
        if (Math.abs(y) < playerState.touchSlop * 2 || Math.abs(y) < Math.abs(deltaX) * 1.3f) {
            return false;
        }
        // A swipe over the full height changes the level by 1.4 times its range; e.g. 500 px up on
        // a view 1000 px high gives 0.7.
        float delta = (y / height) * 1.4f;
        // Only swipes starting in the left quarter (brightness) or the right quarter (volume) act;
        // swipes from the middle half are consumed with no effect.
        boolean leftEdge = playerState.swipeOffsetY < ((float) width) * 0.25f;
        PlaybackHud playbackHud = playerState.hud;
        if (!leftEdge) {
            if (playerState.swipeOffsetY > ((float) width) * 0.75f) {
                AudioManager audioManager = playerState.audioManager;
                if (audioManager == null || audioManager.isVolumeFixed()) {
                    return false;
                }
                maxVolume = audioManager.getStreamMaxVolume(3);
                // Kept at 1 or more so the percentage below never divides by zero.
                if (maxVolume < 1) {
                    maxVolume = 1;
                }
                // Measured from the level at touch down, not the current level; e.g. a start of 5
                // of 15 with delta 0.7 gives round(15.5) = 16, clamped to 15 and shown as 100%.
                volume = RangesKt.coerceIn(MathKt.roundToInt(((float) playerState.gestureMode) + (delta * maxVolume)), 0, maxVolume);
                try {
                    // Any failure from setStreamVolume is swallowed, and the HUD is then not
                    // updated.
                    audioManager.setStreamVolume(3, volume, 0);
                    playbackHud.showProgress(MathKt.roundToInt((100.0f * volume) / maxVolume), "Volume");
                } catch (Throwable unused) {
                }
            }
        } else if (!playerState.enableBrightness) {
            // The window brightness from before the first change is saved once and left alone by
            // later swipes.
            if (playerState.savedBrightness == null) {
                playerState.savedBrightness = playerState.window().getAttributes().screenBrightness;
            }
            // Kept between 0.02 and 1; e.g. 0.5 plus 0.7 becomes 1.0 and shows as 100.
            float brightness = RangesKt.coerceIn(playerState.initialBrightness + delta, 0.02f, 1.0f);
            Window window = playerState.window();
            WindowManager.LayoutParams attributes = playerState.window().getAttributes();
            attributes.screenBrightness = brightness;
            window.setAttributes(attributes);
            playbackHud.showProgress(MathKt.roundToInt(brightness * 100), "Brightness");
        }
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        BrightnessGestureController playerState = this.playerState;
        if (!playerState.multiTouch) {
            playerState.fullscreenCheck.invoke();
        }
        return true;
    }
}
