package app.audio;

import androidx.media3.exoplayer.analytics.AnalyticsCollector;
import app.lordalix.ui.ListEditorDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.media3.common.util.Log;
import androidx.media3.exoplayer.ExoPlayer;

import android.view.View;

/**
 * Runs one of three actions chosen by kind, using code as a focus-change value, a renderer index
 * or a list position.
 */
public final class FocusTask implements Runnable {
  public final int kind;
  public final Object owner;
  public final int code;
  /** Kind 1: whether the renderer now allows playback (reported to the analytics collector). */
  public final boolean ready;

  public FocusTask(int code, int kind, Object owner) {
    this.kind = kind;
    this.owner = owner;
    this.code = code;
    this.ready = false;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0 ->{
        // Media3's AudioFocusManager (package-private) and its player control are out of reach of
        // app code, and no public call does the same (ExoPlayer handles focus itself when built
        // with setAudioAttributes(attributes, true)); only the unknown-type warning is kept.
        int i = this.code;
        // -3 and -2 are transient focus losses, -1 a permanent loss, 1 a gain
        if ((i == -3) || (i == -2)) {
          // A -3 loss only sets state 4 unless the attributes have usage 1; a -2 loss, or a -3
          // loss with usage 1, first informs the player and then sets state 3.
        } else {
          switch (i) {
            case 1 ->{
              // State is set before the player is informed.
              return;
            }
            case -1 ->{
                // The player is informed first, then focus is abandoned, and the state becomes 1
                // last.
              return;
            }
            default ->Log.w(
                    "AudioFocusManager",
                    "Unknown focus change type: " + i);
          }
        }
        return;
      }
      case 1 ->{
        ExoPlayer listener = (ExoPlayer) this.owner;
        // An index outside the renderers array throws here, before any event is sent.
        int trackType = listener.getRenderer(this.code).getTrackType();
        AnalyticsCollector eventDispatcher = listener.getAnalyticsCollector();
        eventDispatcher.onRendererReadyChanged(this.code, trackType, this.ready);
      }
      default ->{
        // Nothing is focused when no holder or view exists at that position.
        RecyclerView.ViewHolder holder = ((ListEditorDialog) this.owner).list.findViewHolderForAdapterPosition(this.code);
        if (holder != null) {
          View view = holder.itemView;
          if (view != null) {
            view.requestFocus();
          }
        }
      }
    }
  }

  /**
   * Always builds a kind 1 task with index as code.
   */
  public FocusTask(ExoPlayer owner, int index, boolean effect) {
      kind = 1;
      this.owner = owner;
      this.code = index;
      this.ready = effect;
  }
}
