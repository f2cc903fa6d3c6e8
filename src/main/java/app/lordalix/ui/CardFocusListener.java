/*
 * Passes focus changes on a settings card to ChannelRepository.applyFocusStyle. Each call sends
 * the layout, settings view, frame, title and callback captured at construction, along with the
 * new focus flag. The fields are final, so one instance always styles the same card views.
 */
package app.lordalix.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;
public final class CardFocusListener implements View.OnFocusChangeListener {
   public final LinearLayout layout;
   public final SettingsContentView settingsView;
   public final FrameLayout frame;
   public final TextView titleView;
   public final Function1 callback;

   public CardFocusListener(LinearLayout linearLayout, SettingsContentView settingsContentView, FrameLayout frameLayout, TextView textView, Function1 callback2) {
      this.layout = linearLayout;
      this.settingsView = settingsContentView;
      this.frame = frameLayout;
      this.titleView = textView;
      this.callback = callback2;
   }

   @Override
   public final void onFocusChange(View view, boolean z) {
      SettingsContentView settingsView2 = this.settingsView;
      ChannelRepository.applyFocusStyle(this.layout, settingsView2, this.frame, this.titleView, this.callback, z);
   }
}
