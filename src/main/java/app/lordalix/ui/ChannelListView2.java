/*
 * Shows items as a vertical list of buttons whose keys, titles, states and values come from
 * caller-supplied functions, and lets the user reorder unlocked items with a remote or keyboard.
 * setItems diffs each new list against items and sends batched updates to the adapter, while
 * bindButton restyles a button from its item's focus, enabled, locked and moving state. Reordering
 * runs as a small state machine: handleCenterKey saves a snapshot in savedList and sets movingKey,
 * onKeyMove shifts that item one step per key press, and finishMove either reports the new order
 * through onReorder or restores the snapshot. focusItem scrolls to and focuses the first matching
 * item, and waits on a layout listener when the views are not yet bound.
 */
package app.lordalix.ui;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lordalix.MainActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ChannelListView2 extends RecyclerView {
   public final Function1 keySelector;
   public final boolean hasDivider;
   public final Function2 onItemBind;
   public final float density = this.getResources().getDisplayMetrics().density;
   public final Function0 onItemLongPress;
   public final Function1 isEnabledItem;
   public final Function1 titleSelector;
   public final Function1 valueSelector;
   public final Function1 onReorder;
   public final Function1 onItemSelected;
   public final Function1 onItemUnbind;
   public final Function1 isLocked;
   /**
    * Current list in display order; onKeyMove edits it in place, while setItems and a cancelled
    * move replace it with a new list.
    */
   public ArrayList items = new ArrayList();
   /**
    * Maps each key to its valueSelector result; setItems only adds or overwrites entries, so a key
    * that leaves the list keeps its last value.
    */
   public final LinkedHashMap itemValues = new LinkedHashMap();
   public final LiveChannelAdapter adapter;
   public List savedList;
   /**
    * Button height and text size, applied in pixels by setTextStyle.
    */
   public int buttonHeight = 24;
   public float textSize = 14.0F;
   public final GradientDrawable selectedBackground;
   public final GradientDrawable normalBackground;
   public final GradientDrawable movingBackground;
   /**
    * Remembers, per view, the key it shows; focusItem reads it to tell whether a laid-out view
    * still holds a stale item, and weak keys let dropped views be collected.
    */
   public final WeakHashMap viewKeys;
   /**
    * The one deferred focus listener; focusItem removes it before it registers another.
    */
   public View.OnLayoutChangeListener pendingLayoutListener;
   /**
    * Key of the item being moved; non-null exactly while savedList holds the pre-move snapshot,
    * since handleCenterKey sets both and finishMove clears both.
    */
   public String movingKey;

   public ChannelListView2(MainActivity activity, Function1 keySelector, Function1 titleSelector, Function1 isEnabledItem, Function1 onItemSelected, Function1 onReorder, Function1 isLocked, Function2 onItemBind, Function1 onItemUnbind, Function0 onItemLongPress, Function1 fingerprint, boolean hasDivider) {

      super(activity, null);
      this.keySelector = keySelector;
      this.titleSelector = titleSelector;
      this.isEnabledItem = isEnabledItem;
      this.onItemSelected = onItemSelected;
      this.onReorder = onReorder;
      this.isLocked = isLocked;
      this.onItemBind = onItemBind;
      this.onItemUnbind = onItemUnbind;
      this.onItemLongPress = onItemLongPress;
      this.valueSelector = fingerprint;
      this.hasDivider = hasDivider;
      int startColor = ShellLayout.ACCENT_COLOR;
      int endColor = ShellLayout.BACKGROUND_COLOR;
      // Template for a selected button: a left-to-right fade from the accent colour to the
      // background, with square corners.
      GradientDrawable selected = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
      selected.setCornerRadius(0.0F);
      selectedBackground = selected;
      GradientDrawable normal = new GradientDrawable();
      normal.setColor(endColor);
      // 8 dp corners, e.g. 16 px at density 2.
      normal.setCornerRadius(8 * this.density);
      normalBackground = normal;
      GradientDrawable moving = new GradientDrawable();
      // Template for the moving item; bindButton uses the same colour for its stroke.
      moving.setColor(-59580);
      moving.setCornerRadius(8 * this.density);
      movingBackground = moving;
      adapter = new LiveChannelAdapter(this, activity);
      // Orientation 1 is vertical, not reversed.
      this.setLayoutManager(new LinearLayoutManager(activity, 1, false));
      this.setAdapter(adapter);
      // With no animator, each notifyItemMoved during a move shows at once.
      this.setItemAnimator(null);
      this.setItemViewCacheSize(6);
      // Keeps up to 16 spare views of view type 0, besides the 6 cached off screen.
      this.getRecycledViewPool().setMaxRecycledViews(0, 16);


      this.setFocusable(false);
      // The list itself never takes focus; 262144 is FOCUS_AFTER_DESCENDANTS, so focus goes to the
      // item buttons.
      this.setDescendantFocusability(262144);
      new ItemTouchHelper(new ItemTouchCallback(this)).attachToRecyclerView(this);
      if (hasDivider) {
         this.addItemDecoration(new ItemSpacingDecoration());
      }

      this.viewKeys = new WeakHashMap();
   }

   /**
    * Consumes the centre key while the list has focus: during a move it commits, otherwise it
    * starts moving the focused item unless isLocked rejects it. Returns true whenever a focused
    * item's holder is found, even for a locked item, and false when the list is unfocused or no
    * item holds focus, so the key goes on.
    */
   public final boolean handleCenterKey() {
      if (this.hasFocus()) {
         if (this.movingKey != null) {
            this.finishMove(true);
            return true;
         }

         View focusedChild = this.getFocusedChild();
         if (focusedChild != null) {
            // The focused view may sit inside an item, so climb to the item view before asking for
            // its holder.
            View itemView = this.findContainingItemView(focusedChild);
            RecyclerView.ViewHolder holder;
            if (itemView == null) {
               holder = null;
            } else {
               holder = this.getChildViewHolder(itemView);
            }

            if (holder != null) {
               int position = holder.getBindingAdapterPosition();
               // Rejects -1 (no binding position) and positions outside items.
               if (position >= 0 && position < this.items.size()) {
                  if (!(Boolean) isLocked.invoke(items.get(position))) {
                     // This copy is what a cancelled move restores and what a committed one is
                     // compared against.
                     savedList = CollectionsKt.toList(items);
                     movingKey = (String) keySelector.invoke(items.get(position));
                     // Rebinds visible buttons so the chosen item shows the moving background.
                     this.refreshButtons();
                  }
               }

               return true;
            }
         }
      }

      return false;
   }

   /**
    * Ends a move and does nothing when none is active. With commit true it reports the new order
    * only if it differs from the snapshot; with commit false it puts the snapshot back.
    */
   public final void finishMove(boolean commit) {
      List saved = this.savedList;
      if (saved != null) {
         // State is cleared before onReorder runs, so a finishMove reached from that callback, for
         // example through setItems, finds savedList null and returns.
         this.savedList = null;
         this.movingKey = null;
         if (commit && !saved.equals(items)) {
            List snapshot = CollectionsKt.toList(items);
            // onReorder gets a copy, so later edits to items do not alter it; items itself stays
            // in the new order.
            onReorder.invoke(snapshot);
         } else if (!commit) {
            items = (ArrayList) CollectionsKt.toMutableList(saved);
            // The moves were reported one step at a time, so restoring the whole list needs a full
            // refresh.
            this.adapter.notifyDataSetChanged();
         }

         this.refreshButtons();
      }
   }

   /**
    * Focuses the first item matching predicate, scrolling if needed. Returns false only when
    * nothing matches or the layout manager is not linear; true also covers the cases where focus
    * is left to a layout listener.
    */
   public final boolean focusItem(Function1 predicate) {
      View.OnLayoutChangeListener previous = this.pendingLayoutListener;
      if (previous != null) {
         // Drops any earlier deferred request so only the latest one acts.
         this.removeOnLayoutChangeListener(previous);
      }

      LinearLayoutManager manager = null;
      this.pendingLayoutListener = null;
      Iterator iterator = items.iterator();
      int index = 0;

      while (true) {
         if (!iterator.hasNext()) {
            index = -1;
            break;
         }

         if ((Boolean) predicate.invoke(iterator.next())) {
            break;
         }

         ++index;
      }

      if (index < 0) {
         return false;
      }

      RecyclerView.LayoutManager layoutManager = this.getLayoutManager();
      if (layoutManager instanceof LinearLayoutManager) {
         manager = (LinearLayoutManager) layoutManager;
      }

      if (manager == null) {
         return false;
      }

      View view = manager.findViewByPosition(index);
      if (view != null) {
         Object boundKey = this.viewKeys.get(view);
         Object item = items.get(index);
         // The visible view still shows another item; retry once the layout has settled
         if (!Intrinsics.areEqual(boundKey, keySelector.invoke(item)) && this.hasPendingAdapterUpdates()) {
            // LayoutListenerOnce keeps the predicate, so the search runs again on items as they
            // stand after the layout.
            View.OnLayoutChangeListener listener = new LayoutListenerOnce(this, predicate);
            this.pendingLayoutListener = listener;
            this.addOnLayoutChangeListener(listener);
            this.requestLayout();
            return true;
         }
      }

      View target = manager.findViewByPosition(index);
      // Only a view wholly inside the list's bounds is focused directly; a clipped one is scrolled
      // first.
      if (target != null && target.getTop() >= 0 && target.getBottom() <= this.getHeight()) {
         target.requestFocus();
         return true;
      }

      // Places the item a third of the way down, e.g. 300 px from the top in a list 900 px tall.
      manager.scrollToPositionWithOffset(index, this.getHeight() / 3);
      if (this.getWidth() > 0 && this.getHeight() > 0) {
         // Forces a measure and layout at the current size so the scroll takes effect now and the
         // holder for index exists at once; skipped before the list has a size.
         this.measure(View.MeasureSpec.makeMeasureSpec(this.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(this.getHeight(), View.MeasureSpec.EXACTLY));
         this.layout(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
         RecyclerView.ViewHolder holder = this.findViewHolderForAdapterPosition(index);
         if (holder != null) {
            View holderView = holder.itemView;
            if (holderView != null && holderView.requestFocus()) {
               return true;
            }
         }
      }

      // Not laid out yet, or focus refused: FocusRestoreLayoutListener carries the index to a
      // later layout.
      View.OnLayoutChangeListener restoreListener = new FocusRestoreLayoutListener(this, index);
      this.pendingLayoutListener = restoreListener;
      this.addOnLayoutChangeListener(restoreListener);
      return true;
   }

   /**
    * Handles keys only while a move is active and returns false otherwise, so normal navigation
    * applies. Each key it acts on is consumed on both press and release, so no half of a press
    * reaches other handlers.
    */
   public final boolean onKeyMove(KeyEvent event) {
      String movingKey = this.movingKey;
      if (movingKey != null) {
         switch(event.getKeyCode()) {
         // Back and Escape cancel the move on release (action 1), unless the event was cancelled.
         case 4:
         case 111:
            if (event.getAction() == 1 && !event.isCanceled()) {
               this.finishMove(false);
            }

            return true;
         // Centre, Enter, numpad Enter and code 183 commit the move on release.
         case 23:
         case 66:
         case 160:
         case 183:
            if (event.getAction() == 1 && !event.isCanceled()) {
               this.finishMove(true);
            }

            return true;
         // D-pad up and down and channel up and down move the item one step on each press (action
         // 0), so a held key repeats the move.
         case 19:
         case 20:
         case 166:
         case 167:
            if (event.getAction() == 0) {
               Iterator iterator = items.iterator();
               int oldIndex = 0;

               while(true) {
                  if (!iterator.hasNext()) {
                     oldIndex = -1;
                     break;
                  }

                  Object element = iterator.next();
                  if (Intrinsics.areEqual(keySelector.invoke(element), movingKey)) {
                     break;
                  }

                  ++oldIndex;
               }

               // Keys 19 and 166 go up. Example: items A, B, C with B moving at index 1; down
               // gives newIndex 2, and if C is unlocked the list becomes A, C, B with
               // notifyItemMoved(1, 2).
               int newIndex = oldIndex + (event.getKeyCode() == 19 || event.getKeyCode() == 166 ? -1 : 1);
               // Steps past either end or onto a locked item are ignored, so locked items stay
               // fixed and block the way.
               if (oldIndex >= 0 && oldIndex < items.size() && newIndex >= 0 && newIndex < items.size() && !(Boolean) isLocked.invoke(items.get(newIndex))) {
                  ArrayList list = items;
                  // Removing and then inserting shifts the neighbour into the freed slot, which
                  // for a one-step move is a swap.
                  list.add(newIndex, list.remove(oldIndex));
                  this.adapter.notifyItemMoved(oldIndex, newIndex);
                  this.scrollToPosition(newIndex);
               }
            }

            return true;
         // Left and right are swallowed so focus cannot leave the list during a move.
         case 21:
         case 22:
            return true;
         default:
            return false;
         }
      } else {
         return false;
      }
   }

   public final boolean isMoving() {
      return this.movingKey != null;
   }

   /**
    * Restyles the attached item buttons for the current items and move state without a full
    * adapter refresh; cached or pooled views are not touched.
    */
   public final void refreshButtons() {
      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         View child = this.getChildAt(i);
         Button button;
         if (child instanceof Button) {
            button = (Button) child;
         } else {
            button = null;
         }

         if (button != null) {
            RecyclerView.ViewHolder holder = this.getChildViewHolder(button);
            int position;
            if (holder != null) {
               position = holder.getAbsoluteAdapterPosition();
            } else {
               position = -1;
            }

            // Skips buttons with no adapter position (-1) or a position beyond items.
            if (position >= 0 && position < items.size()) {
               this.bindButton(button, items.get(position));
            }
         }
      }

   }

   /**
    * Applies a new button height and text size, both in pixels, and does nothing if neither
    * changed.
    */
   public final void setTextStyle(float textSize, int buttonHeight) {
      if (this.buttonHeight != buttonHeight || this.textSize != textSize) {
         this.buttonHeight = buttonHeight;
         this.textSize = textSize;
         int childCount = this.getChildCount();

         for(int i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            Button button;
            if (child instanceof Button) {
               button = (Button) child;
            } else {
               button = null;
            }

            if (button != null) {
               button.getLayoutParams().height = buttonHeight;
               // Unit 0 is pixels.
               button.setTextSize(0, textSize);
            }
         }

         // The loop reached only attached children, so pooled views are dropped and every position
         // is reported as changed so the adapter rebinds it.
         this.getRecycledViewPool().clear();
         int size = items.size();
         adapter.notifyItemRangeChanged(0, size, null);
      }
   }

   @Override
   public final void onDetachedFromWindow() {
      // Commits any move in progress so a reorder is not lost when the list leaves the window.
      this.finishMove(true);
      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         View child = this.getChildAt(i);
         Button button;
         if (child instanceof Button) {
            button = (Button) child;
         } else {
            button = null;
         }

         if (button != null) {
            // Hands each attached button to onItemUnbind before detaching.
            onItemUnbind.invoke(button);
         }
      }

      super.onDetachedFromWindow();
   }

   /**
    * Styles one button. It counts as selected when it has focus, or when its item is enabled while
    * the list has no focus, so the enabled item stays highlighted while focus is elsewhere. Moving
    * takes priority over selected; locked items get their own text colour, others white.
    */
   public final void bindButton(Button button, Object item) {
      boolean buttonFocused = button.hasFocus();
      boolean selected = buttonFocused || (Boolean) isEnabledItem.invoke(item) && !this.hasFocus();
      boolean moving = Intrinsics.areEqual(keySelector.invoke(item), movingKey);
      boolean locked = (Boolean) isLocked.invoke(item);
      GradientDrawable backgroundSource = moving ? movingBackground : (selected ? selectedBackground : normalBackground);
      button.setTextColor(locked ? -3758003 : -1);
      button.setTypeface(Typeface.create("sans-serif", 0));

      Drawable.ConstantState state = backgroundSource.getConstantState();
      GradientDrawable bkg = null;
      if (state != null) {
         // A new drawable from the template's constant state, once mutated, has its own state, so
         // the stroke set below changes neither the template nor other buttons.
         Drawable drawable = state.newDrawable();
         if (drawable != null) {
            Drawable mutated = drawable.mutate();
            if (mutated instanceof GradientDrawable) {
               bkg = (GradientDrawable) mutated;
            }
         }
      }

      // Fallback when the template cannot be copied: the plain background with the same 8 dp
      // corners.
      if (bkg == null) {
         bkg = new GradientDrawable();
         bkg.setColor(ShellLayout.BACKGROUND_COLOR);
         bkg.setCornerRadius(8 * this.density);
      }

      if (!buttonFocused && !moving) {
         bkg.setStroke(0, 0);
      } else {
         // A 1 px stroke, white on focus and otherwise the moving colour.
         int strokeColor = buttonFocused ? -1 : -59580;
         bkg.setStroke(1, strokeColor);
      }

      button.setBackground(bkg);
   }

   /**
    * Replaces the list with values and updates the adapter with the smallest set of changes. Any
    * move in progress is committed first, so onReorder sees it before the new list lands.
    */
   public final void setItems(List values) {
      this.finishMove(true);
      ArrayList oldItems = items;
      ArrayList newItems = (ArrayList) CollectionsKt.toMutableList(values);
      // Capacity follows the item count with a floor of 16; e.g. 30 items give 41. With duplicate
      // keys the last item's value wins.
      int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(newItems, 10));
      LinkedHashMap newValues = new LinkedHashMap(capacity < 16 ? 16 : capacity);

      for (Object item : newItems) {
         newValues.put(keySelector.invoke(item), valueSelector.invoke(item));
      }

      // Compares old and new items along with the new key-to-value map; the anonymous callback
      // below delegates to it, and its true argument asks DiffUtil to detect moves.
      GroupListSource diffCallback = new GroupListSource(oldItems, newItems, this, newValues);

      // Myers diff between the old and the new list
      DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
         @Override
         public int getOldListSize() {
            return oldItems.size();
         }

         @Override
         public int getNewListSize() {
            return newItems.size();
         }

         @Override
         public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return diffCallback.areItemsTheSame(oldItemPosition, newItemPosition);
         }

         @Override
         public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return diffCallback.areContentsTheSame(oldItemPosition, newItemPosition);
         }
      }, true);
      // items is swapped after the diff is computed from both lists and before dispatch, so
      // positions reported to the adapter match the new list.
      this.items = newItems;

      // Dispatch the result to the adapter as batched updates
      diffResult.dispatchUpdatesTo(adapter);

      // Copies the new values into itemValues, writing only where they differ.
      for (Map.Entry entry : (Set<Map.Entry>) newValues.entrySet()) {
         String key = (String) entry.getKey();
         Object value = entry.getValue();
         LinkedHashMap values1 = this.itemValues;
         if (!Intrinsics.areEqual(values1.get(key), value)) {
            values1.put(key, value);
         }
      }
   }

}
