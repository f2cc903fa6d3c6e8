/*
 * Thin static wrappers over platform calls: building and copying audio focus requests, abandoning
 * a focus request, and giving a TextView uniform auto-size text measured in sp.
 */
package app.audio;


import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.util.TypedValue;
import android.widget.TextView;

public abstract class ApiHelper {

  public static AudioFocusRequest.Builder newFocusRequestBuilder(int focusGain) {
    return new AudioFocusRequest.Builder(focusGain);
  }
  public static AudioFocusRequest.Builder copyFocusRequestBuilder(AudioFocusRequest request) {
    return new AudioFocusRequest.Builder(request);
  }
  public static void abandonAudioFocus(AudioManager audioManager, AudioFocusRequest request) {
    audioManager.abandonAudioFocusRequest(request);
  }

  public static void applyCompactAutoSize(TextView tv) {
    // Text shrinks or grows in 1 sp steps between 8 and 13 sp to fit the view.
    tv.setAutoSizeTextTypeUniformWithConfiguration(8, 13, 1, TypedValue.COMPLEX_UNIT_SP);
  }

  public static void applyLargeAutoSize(TextView tv) {
    // Same 1 sp stepping, over a wider range of 10 to 24 sp.
    tv.setAutoSizeTextTypeUniformWithConfiguration(10, 24, 1, TypedValue.COMPLEX_UNIT_SP);
  }

  public static void noOp() {
    // Do nothing.
  }
}
