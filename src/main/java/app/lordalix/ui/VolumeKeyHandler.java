/*
 * Returns true when a volume key event is consumed: key-down moves the music stream one step and
 * reports the new level, and key-up is swallowed. Other keys, a missing AudioManager or fixed
 * volume return false so the system can handle the event.
 */
package app.lordalix.ui;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

/** Handles the volume keys on the media stream and shows the level on the HUD. */
public final class VolumeKeyHandler {
  public final AudioManager audio;
  public final PlaybackHud hud;

  public VolumeKeyHandler(Context context, PlaybackHud hud) {
    Intrinsics.checkNotNullParameter(hud, "hud");
    this.hud = hud;
    // getSystemService may return null, and handleVolumeKey then handles no keys.
    this.audio = context.getSystemService(AudioManager.class);
  }

  public final boolean handleVolumeKey(KeyEvent event) {
    if (event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP && event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN) {
      return false;
    }
    AudioManager am = this.audio;
    if (am != null && !am.isVolumeFixed()) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        int direction = event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
            ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
        Object result;
        try {
          am.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
          int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
          // Clamped to at least 1 so the percentage never divides by zero.
          if (max < 1) {
            max = 1;
          }
          // For example volume 7 of max 15 gives 46.67, shown as 47.
          int pct = MathKt.roundToInt(
              (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100.0f / (float) max);
          this.hud.showProgress(pct, "Volume");
          result = Boolean.TRUE;
        } catch (Throwable e) {
          result = new Result.Failure(e);
        }
        // If adjusting or reading the volume throws, the key-down is reported as not handled.
        Object fallback = Boolean.FALSE;
        return (Boolean) (result instanceof Result.Failure ? fallback : result);
      }
      // Consume the matching key-up as well.
      return event.getAction() == KeyEvent.ACTION_UP;
    }
    return false;
  }
}
