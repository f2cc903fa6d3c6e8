/*
 * Routes touch events on an activity's window through a GestureDetector backed by a
 * PlayerGestureListener, and puts the window brightness back on reset. onTouch decides at each
 * ACTION_DOWN, from the caller's flag, whether the whole gesture is handled. It then forwards
 * every event of that gesture to the detector until ACTION_UP or ACTION_CANCEL. reset cancels the
 * detector's current gesture with a synthetic ACTION_CANCEL, restores any brightness held in
 * savedBrightness, clears it, and hides the HUD.
 */
package app.lordalix.ui;

import android.app.Activity;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BrightnessGestureController {
   /**
    * Brightness value to restore; when non-null, reset writes it into the window attributes and
    * then sets it back to null.
    */
   public Float savedBrightness;
   public boolean gestureActive;
   /**
    * Set as soon as a second pointer appears; cleared at each new ACTION_DOWN and by reset.
    */
   public boolean multiTouch;
   public float swipeOffsetX;
   public float swipeOffsetY;
   public int gestureMode;
   public final Activity activity;
   public final PlaybackHud hud;
   public final Function0 enabledCheck;
   public final boolean enableBrightness;
   public final Function1 seekListener;
   public final Function0 fullscreenCheck;
   public final AudioManager audioManager;
   public float initialBrightness;
   public final int touchSlop;
   public final GestureDetector gestureDetector;

   public BrightnessGestureController(Activity activity, PlaybackHud playbackHud, Function0 callback, boolean z, Function1 callback2, Function0 callback3) {
      this.activity = activity;
      this.hud = playbackHud;
      this.enabledCheck = callback;
      this.enableBrightness = z;
      this.seekListener = callback2;
      this.fullscreenCheck = callback3;
      this.audioManager = activity.getSystemService(AudioManager.class);
      this.initialBrightness = 0.5f;
      this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
      this.gestureDetector = new GestureDetector(activity, new PlayerGestureListener(this));
   }

   public final Window window() {
      Window window = this.activity.getWindow();
      return window;
   }

   public final boolean onTouch(MotionEvent motionEvent, boolean z) {
      // Action 0 is ACTION_DOWN: the flag z passed with it decides whether this whole gesture is
      // consumed, and the multi-touch state starts fresh.
      if (motionEvent.getActionMasked() == 0) {
         this.gestureActive = z;
         this.multiTouch = false;
      }
      if (!this.gestureActive) {
         return false;
      }
      if (motionEvent.getPointerCount() > 1) {
         this.multiTouch = true;
      }
      this.gestureDetector.onTouchEvent(motionEvent);
      // Actions 1 and 3 are ACTION_UP and ACTION_CANCEL; the detector has already seen this event,
      // so it gets the release before the gesture is marked over.
      if (motionEvent.getActionMasked() == 1 || motionEvent.getActionMasked() == 3) {
         this.gestureActive = false;
      }
      // Returns true for every event of an accepted gesture and false for every event of a
      // rejected one, since gestureActive holds until the next ACTION_DOWN.
      return true;
   }

   public final void reset() {
      MotionEvent obtain;
      long uptimeMillis;
      uptimeMillis = SystemClock.uptimeMillis();
      // Cancels any gesture still in progress
      obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
      // Feeding the detector an ACTION_CANCEL at position 0,0 ends any scroll or long-press it is
      // still tracking.
      this.gestureDetector.onTouchEvent(obtain);
      obtain.recycle();
      this.gestureActive = false;
      this.multiTouch = false;
      Float f = this.savedBrightness;
      if (f != null) {
         float floatValue = f.floatValue();
         Window window = window();
         WindowManager.LayoutParams attributes = window().getAttributes();
         attributes.screenBrightness = floatValue;
         window.setAttributes(attributes);
      }
      this.savedBrightness = null;
      this.hud.hide();
   }
}
