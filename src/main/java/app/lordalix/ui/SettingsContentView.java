/*
 * Builds a vertical settings screen. Cards and group headers are appended as children in call
 * order, and lengths go through dp, which multiplies by both the UI scale and the screen density.
 * Each card is returned wrapped in a ChannelRepository for filling. Initial focus is the
 * remembered focusedView, or else the first visible focusable view found depth-first. rerender
 * holds the callback rows invoke to redraw and starts as a StartupValueProvider.
 */
package app.lordalix.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

public final class SettingsContentView extends LinearLayout {
   /**
    * Extra UI scale applied to text sizes and every dp conversion.
    */
   public final float scale;
   public final float density;
   /**
    * Remembered focus target; when null, getDefaultFocus falls back to the first focusable
    * descendant.
    */
   public View focusedView;
   public Function0 rerender;
   public static final int DEFAULT_ROW = 0;

   public SettingsContentView(MainActivity activity, float scale) {
      super(activity);
      this.scale = scale;
      this.setOrientation(1);
      this.setTag("settings-content");
      this.density = activity.getResources().getDisplayMetrics().density;
      this.rerender = new StartupValueProvider(2);
   }

   public final View getDefaultFocus() {
      // Returns null when nothing is remembered and no visible focusable view exists.
      return (View)(this.focusedView != null ? this.focusedView : (View)CollectionsKt.firstOrNull(collectFocusable((View)this)));
   }

   public final Function0 getRerender() {
      return this.rerender;
   }

   public final ChannelRepository addCard() {
      LinearLayout card = new LinearLayout(this.getContext());
      card.setOrientation(1);
      // A defaults value of 8 leaves bit 4 clear, so the stroke colour is kept, with a 9dp corner
      // radius.
      card.setBackground(roundedBackground(this, -16119284, 9.0F, -14342869, 8));
      card.setTag("settings-card");
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
      lp.bottomMargin = dp(6.0F);
      this.addView((View)card, (ViewGroup.LayoutParams)lp);
      return new ChannelRepository(this, card);
   }

   public final void addGroupHeader(String value) {
      String upperCase = value.toUpperCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
      TextView header = createTextView(upperCase, 7.5F, Color.rgb(125, 125, 136), true);
      header.setLetterSpacing(0.12F);
      header.setTag("settings-group");
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
      lp.topMargin = dp(3.0F);
      lp.bottomMargin = dp(4.0F);
      lp.setMarginStart(dp(2.0F));
      this.addView((View)header, (ViewGroup.LayoutParams)lp);
   }

   public final int dp(float value) {
      // Truncates toward zero: with scale 1.5 and density 2.0, dp(6) is 18 and dp(0.3) is 0.
      return (int)(value * this.scale * this.density);
   }

   public final GradientDrawable createDrawable(int bg, float radius, int stroke, float strokeDp) {
      GradientDrawable drawable = new GradientDrawable();
      drawable.setColor(bg);
      drawable.setCornerRadius((float)this.dp(radius));
      // A zero stroke colour means no border. Otherwise the width is at least one pixel, even when
      // dp rounds to 0.
      if (stroke != 0) {
         drawable.setStroke(Math.max(1, this.dp(strokeDp)), stroke);
      }

      return drawable;
   }

   public final TextView createTextView(String text, float size, int color, boolean bold) {
      TextView view = new TextView(this.getContext());
      view.setText((CharSequence)text);
      // setTextSize(float) takes sp, which already follows screen density, so only the UI scale is
      // applied here.
      view.setTextSize(size * this.scale);
      view.setTextColor(color);
      view.setIncludeFontPadding(false);
      if (bold) {
         // Style 1 is Typeface.BOLD on the current typeface.
         view.setTypeface(null, 1);
      }

      return view;
   }

   public final void setRerender(Function0 rerender) {
      Intrinsics.checkNotNullParameter(rerender, "<set-?>");
      this.rerender = rerender;
   }

   // Bit 4 of defaults drops the stroke colour.
   public static GradientDrawable roundedBackground(SettingsContentView view, int color, float radius, int stroke, int defaults) {
      int strokeColor;
      if ((defaults & 4) != 0) {
         strokeColor = 0;
      } else {
         strokeColor = stroke;
      }

      // The stroke width is always 1dp before scaling.
      return view.createDrawable(color, radius, strokeColor, 1.0F);
   }

   public static List collectFocusable(View view) {
      // A visible focusable view is taken alone, without searching its children. A view that is
      // not taken is still searched if it is a ViewGroup, and each child is judged only by its own
      // visibility.
      if (view.isFocusable() && view.getVisibility() == 0) {
         return CollectionsKt.listOf(view);
      }
      if (view instanceof ViewGroup) {
         ViewGroup group = (ViewGroup)view;
         IntProgression indices = RangesKt.until(0, group.getChildCount());
         ArrayList focusable = new ArrayList<>();
         Iterator iterator = indices.iterator();
         while (((IntIterator)iterator).hasNext()) {
            View child = group.getChildAt(((IntIterator)iterator).nextInt());
            Intrinsics.checkNotNullExpressionValue(child, "getChildAt(...)");
            // Children are visited in index order, so the result lists views depth-first in layout
            // order.
            CollectionsKt.addAll(focusable, collectFocusable(child));
         }
         return focusable;
      }
      return EmptyList.INSTANCE;
   }
}
