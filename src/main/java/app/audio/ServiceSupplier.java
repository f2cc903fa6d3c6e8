/*
 * Builds Media3 playback components on demand from the stored context: type 0 the system audio
 * manager, 1 a media source factory using the default extractors, 2 a track selector with adaptive
 * selection, 3 the bandwidth meter singleton, and any other type a default renderers factory.
 * Types 1, 2 and the default create a new object on every call.
 */
package app.audio;

import com.google.common.base.Supplier;

import com.google.common.collect.ImmutableList;

import androidx.media3.extractor.DefaultExtractorsFactory;

import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.exoplayer.DefaultRenderersFactory;

import android.content.Context;
import android.media.AudioManager;

/** Creates the object chosen by {@code type} each time it is asked for. */
public final class ServiceSupplier implements Supplier {
  public final int type;
  public final Context context;

  public ServiceSupplier(Context context, int type) {
    this.type = type;
    this.context = context;
  }

  @Override
  public final Object get() {
    switch (type) {
      case 0 ->{
        // Looked up through the application context; getClass() then throws NullPointerException
        // if the service is unavailable.
        AudioManager service = (AudioManager) this.context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        service.getClass();
        return service;
      }
      case 1 ->{
        return new DefaultMediaSourceFactory(
                context,
                new DefaultExtractorsFactory());
      }
      case 2 ->{
        return new DefaultTrackSelector(
                context,
                new AdaptiveTrackSelection.Factory());
      }
      case 3 ->{
        Context context = this.context;
        ImmutableList defaultLanguages = DefaultBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATES_WIFI;
        // Locks on the meter class around the singleton lookup, so later calls get back the same
        // meter.
        synchronized (DefaultBandwidthMeter.class) {
          return DefaultBandwidthMeter.getSingletonInstance(context);
        }
      }
      // Reached by every type other than 0 to 3, negative values included.
      default ->{
        Context context = this.context;
        return new DefaultRenderersFactory(context);
      }
    }
  }
}
