/*
 * Feeds a RecyclerView of live channels from a ChannelListView2: the panel owns the item list, the
 * selectors for title, key and value, the sizes, and the bind and unbind hooks. onCreateViewHolder
 * builds one plain single-line Button per row, and onBindViewHolder fills it for the item at the
 * given position. Rows are recycled, so each bind first runs the unbind hook and then resets text,
 * key, size, drawables and listeners before the panel's own bind hooks run. onViewRecycled runs
 * the unbind hook again and drops the focus listener.
 */
package app.lordalix.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import app.lordalix.MainActivity;

import java.util.WeakHashMap;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class LiveChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final MainActivity activity;
    public final ChannelListView2 panel;

    public LiveChannelAdapter(ChannelListView2 panel, MainActivity activity) {
        this.panel = panel;
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        // Counts the panel's live list on each call, so the panel must notify this adapter
        // whenever that list changes.
        return this.panel.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ButtonViewHolder btnHolder = (ButtonViewHolder) holder;
        ChannelListView2 overlayPanel = this.panel;
        Object item = overlayPanel.items.get(position);
        Button recycledButton = btnHolder.button;
        // The recycled button may still show a previous item, so the unbind hook runs before any
        // new state is applied.
        overlayPanel.onItemUnbind.invoke(recycledButton);
        Function1 labelSelector = overlayPanel.titleSelector;
        recycledButton.setText((CharSequence) labelSelector.invoke(item));
        recycledButton.setContentDescription((CharSequence) labelSelector.invoke(item));
        WeakHashMap viewKeys = overlayPanel.viewKeys;
        Function1 keySelector = overlayPanel.keySelector;
        // viewKeys is a WeakHashMap, so this button-to-key entry does not keep a discarded button
        // alive.
        viewKeys.put(recycledButton, keySelector.invoke(item));
        recycledButton.setTag("live-recycled-row");
        // An id is generated only when the button has none (-1), so a recycled row keeps the id it
        // was given first.
        if (recycledButton.getId() == -1) {
            recycledButton.setId(View.generateViewId());
        }
        // Height and text size are read from the panel on every bind, so changing them takes
        // effect as rows are rebound.
        recycledButton.getLayoutParams().height = overlayPanel.buttonHeight;
        recycledButton.setTextSize(0, overlayPanel.textSize);
        recycledButton.setCompoundDrawablesRelative(null, null, null, null);
        // Fresh click and focus listeners are set on every bind because the button may have served
        // another item.
        recycledButton.setOnClickListener(new HolderClickListener(btnHolder, overlayPanel, 2));
        recycledButton.setOnFocusChangeListener(new FocusChangeHandler(2, overlayPanel));
        overlayPanel.bindButton(recycledButton, item);
        overlayPanel.onItemBind.invoke(item, recycledButton);
        // Stores the item's value under its key in the panel's itemValues on each bind.
        overlayPanel.itemValues.put(keySelector.invoke(item), overlayPanel.valueSelector.invoke(item));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Button button = new Button(this.activity);
        // 8388627 is Gravity.START combined with CENTER_VERTICAL, so the label sits at the start
        // edge, centered vertically.
        button.setGravity(8388627);
        button.setIncludeFontPadding(false);
        button.setAllCaps(false);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setSingleLine(true);
        button.setEllipsize(TextUtils.TruncateAt.END);
        ChannelListView2 overlayPanel = this.panel;
        // Padding of 6 and 10 dp is scaled by density; at density 2.0 that gives 12 px at the
        // start and 20 px at the end.
        button.setPadding((int) (((float) 6) * overlayPanel.density), 0, (int) (((float) 10) * overlayPanel.density), 0);
        button.setLetterSpacing(0.03f);
        button.setTextDirection(1);
        button.setFocusable(true);
        button.setFocusableInTouchMode(false);
        button.setStateListAnimator(null);
        button.setElevation(0.0f);
        // Width -1 is MATCH_PARENT; the height is the panel's row height, which each bind sets
        // again.
        button.setLayoutParams(new RecyclerView.LayoutParams(-1, overlayPanel.buttonHeight));
        return new ButtonViewHolder(button);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        ButtonViewHolder btnHolder = (ButtonViewHolder) holder;
        Intrinsics.checkNotNullParameter(btnHolder, "holder");
        Button recycledButton = btnHolder.button;
        ChannelListView2 overlayPanel = this.panel;
        overlayPanel.onItemUnbind.invoke(recycledButton);
        // Clearing the focus listener keeps a recycled row from reacting to focus changes until it
        // is bound again.
        recycledButton.setOnFocusChangeListener(null);
    }
}
