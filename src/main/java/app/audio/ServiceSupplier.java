package app.audio;

import supplier.Provider;

import collections.ImmutableList;

import bandwidth.BandwidthMeter;

import app.util.MediaSourceFactory;

import pendingReload.AdaptiveTrackSelectionFactory;
import pendingReload.TrackSelector;

import reloadCounter.AudioFocusManager;
import reloadCounter.AudioFocusManagerBuilder;

import android.content.Context;
import android.media.AudioManager;

/** Creates the object chosen by {@code type} each time it is asked for. */
public final class ServiceSupplier implements Provider {
  public final int type;
  public final Context context;

  public ServiceSupplier(Context context, int type) {
    this.type = type;
    this.context = context;
  }

  @Override
  public final Object get() {
    // Types 0 and 3 hand back a system-wide or shared object; types 1, 2 and any other value build
    // a new object on every call.
    switch (type) {
      case 0 ->{
        // The application context is used so the returned service holds no reference to a
        // shorter-lived context.
        AudioManager service = (AudioManager) this.context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Throws NullPointerException right here if the system returns no audio service.
        service.getClass();
        return service;
      }
      case 1 ->{
        return new MediaSourceFactory(
                context,
                new BandwidthMeter());
      }
      case 2 ->{
        return new TrackSelector(
                context,
                new AdaptiveTrackSelectionFactory(0.7f, 10000));
      }
      case 3 ->{
        Context context = this.context;
        ImmutableList defaultLanguages = AudioFocusManager.emptyList;
        // Locking on the class lets concurrent calls create at most one instance; it is also read
        // and returned under the same lock.
        synchronized (AudioFocusManager.class) {
          if (AudioFocusManager.instance == null) {
            AudioFocusManagerBuilder builder = new AudioFocusManagerBuilder(context);
            AudioFocusManager.instance =
                    new AudioFocusManager(
                            builder.context,
                            builder.values,
                            builder.count,
                            builder.clock,
                            builder.enabled);
          }
          return AudioFocusManager.instance;
        }
      }
      default ->{
        Context context = this.context;
        return new GroupComparator(context);
      }
    }
  }
}
