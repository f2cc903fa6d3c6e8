package app.audio;

import analytics.EventDispatcher;
import app.lordalix.ui.ListEditorDialog;
import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

/**
 * Runs one of three actions chosen by kind, using code as a focus-change value, a renderer index
 * or a list position.
 */
public final class FocusTask implements Runnable {
  public final int kind;
  public final Object owner;
  public final int code;

  public FocusTask(int code, int kind, Object owner) {
    this.kind = kind;
    this.owner = owner;
    this.code = code;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0 ->{
        ActionClickListener2 manager = ((FocusChangeListener) this.owner).manager;
        manager.getClass();
        int i = this.code;
        // -3 and -2 are transient focus losses, -1 a permanent loss, 1 a gain
        if ((i == -3) || (i == -2)) {
          // A -3 loss only sets state 4 unless the attributes have usage 1; a -2 loss, or a -3
          // loss with usage 1, first informs the player and then sets state 3.
          if ((i != -2)
              && !(manager.attributes != null && manager.attributes.usage == 1)) {
            manager.setState(4);
          } else {
            DismissWrapper dismissWrapper = manager.controller;
            if (dismissWrapper != null) {
              Player player = dismissWrapper.player;
              player.updatePlayWhenReady(0, 1, player.getPlayWhenReady());
            }
            manager.setState(3);
          }
        } else {
          switch (i) {
            case 1 ->{
              // State is set before the player is informed.
              manager.setState(2);
              DismissWrapper dismissWrapper2 = manager.controller;
              if (dismissWrapper2 != null) {
                Player player2 = dismissWrapper2.player;
                player2.updatePlayWhenReady(1, 1, player2.getPlayWhenReady());
              }
              return;
            }
            case -1 ->{
              DismissWrapper dismissWrapper3 = manager.controller;
              if (dismissWrapper3 != null) {
                Player player3 = dismissWrapper3.player;
                // The player is informed first, then focus is abandoned, and the state becomes 1
                // last.
                player3.updatePlayWhenReady(-1, 2, player3.getPlayWhenReady());
              }
              manager.abandonFocus();
              manager.setState(1);
              return;
            }
            default ->ItemRowView.warn(
                    i,
                    "Unknown focus change type: ",
                    "AudioFocusManager");
          }
        }
        return;
      }
      case 1 ->{
        AspectClickListener listener = (AspectClickListener) this.owner;
        // An index outside the renderers array throws here, before any event is sent.
        listener.renderers[this.code].getTrackType();
        EventDispatcher eventDispatcher = listener.eventDispatcher;
        eventDispatcher.sendEvent(eventDispatcher.currentEventTime(), 1033, new Variant(25));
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
  public FocusTask(AspectClickListener owner, int index, boolean effect) {
      kind = 1;
      this.owner = owner;
      this.code = index;
  }
}
