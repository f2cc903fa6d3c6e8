/*
 * RecyclerView adapter serving two dialogs, chosen by mode. Mode 0 shows TimelineView rows for a
 * ChannelDialog's channels; any other mode shows editable rows for a ListEditorDialog's keys. In
 * the editor, each bind restyles a row from the dialog's selectedKey, busy flag, hidden set and
 * favourites set, and installs focus, click and touch listeners that act on the dialog. In the
 * channel grid, attaching a row can hand it a pending focus request and can trigger a single
 * deferred load when that row's programme slot is not yet loaded. updateRowBackground paints the
 * editor row states, and onEditorRowClick handles row taps.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lordalix.MainActivity;

import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

/** Adapter for the EPG channel list (mode 0) and for the list editor rows. */
public final class RowAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    public final Dialog dialog;
    public final int mode;

    public RowAdapter(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    /** Paints an editor row for its selected, moving and focused state. */
    public static void updateRowBackground(EditorRowHolder holder, boolean selected, ListEditorDialog dialog, boolean focused) {
        View row = holder.row;
        int white = -1;
        int thickStroke = 2;
        GradientDrawable drawable;
        // Moving (selected and busy) takes precedence over focus. For a selected row, focus
        // changes only the stroke: white at width 2 when focused, otherwise width 1.
        if (selected && dialog.busy) {
            drawable = dialog.roundedBackground(-1896418, 6, -1, 2);
        } else if (selected) {
            int strokeColor = !focused ? -45736 : white;
            int strokeWidth = !focused ? 1 : thickStroke;
            int textColor = ListEditorDialog.secondaryTextColor;
            drawable = dialog.roundedBackground(-1896418, 6, strokeColor, strokeWidth);
        } else if (focused) {
            int textColor = ListEditorDialog.secondaryTextColor;
            drawable = dialog.roundedBackground(-11924204, 6, -45736, 2);
        } else {
            drawable = ListEditorDialog.roundedBackground$default(dialog, -15856112, 6, -14342869, 8);
        }
        row.setBackground(drawable);
    }

    @Override public int getItemCount() {
        switch (mode) {
            case 0 ->  {
                // Mode 0 counts the dialog's channels; every other mode counts the editor's keys.
                return ((ChannelDialog) dialog).channels.size();
            }
            default -> {
                return ((ListEditorDialog) dialog).keys.size();
            }
        }
    }

    @Override public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        switch (mode) {
            case 0 -> {
                TimelineView row = ((TimelineViewHolder) holder).timeline;
                // The timeline row keeps its adapter position in selectedIndex;
                // onViewAttachedToWindow later reads it to match pending focus and to check loaded
                // slots.
                row.selectedIndex = position;
                // The description comes from the row state's channel list at this position, not
                // from the dialog's channels.
                row.setContentDescription(((EpgGridChannel) row.state.channels.get(position)).entry.name);
                row.invalidate();
            }
            default -> {
                EditorRowHolder rowHolder = (EditorRowHolder) holder;
                ListEditorDialog editor = (ListEditorDialog) this.dialog;
                String key = (String) editor.keys.get(position);
                boolean selected = Intrinsics.areEqual(key, editor.selectedKey);
                boolean hidden = editor.hidden.contains(key);
                boolean favorite = editor.favourites.contains(key);
                // The selected row carries the fixed tag editor-selected, while other rows carry a
                // tag with their position.
                String tag = selected ? "editor-selected" : "editor-row-" + position;
                View row = rowHolder.row;
                row.setTag(tag);
                row.setContentDescription((CharSequence) ((Map) editor.labels).get(key));
                // Shows the position counting from 1, so position 0 displays "1".
                String number = String.valueOf(position + 1);
                TextView index = rowHolder.index;
                index.setText(number);
                CharSequence label = (CharSequence) ((Map) editor.labels).get(key);
                TextView title = rowHolder.title;
                title.setText(label);
                int paintFlags = title.getPaintFlags();
                // 0x10 is the strike-through paint flag
                title.setPaintFlags(hidden ? paintFlags | 0x10 : paintFlags & ~0x10);
                // Title colour precedence: selected first, then hidden, then the normal primary
                // colour.
                title.setTextColor(selected ? -1 : hidden ? Color.rgb(94, 94, 104) : ListEditorDialog.primaryTextColor);
                index.setTextColor(selected ? Color.rgb(255, 217, 220) : ListEditorDialog.secondaryTextColor);
                int badgeVisibility = hidden ? 0 : 8;
                rowHolder.hiddenBadge.setVisibility(badgeVisibility);
                String starText = favorite ? "\u2605" : "\u2606";
                TextView star = rowHolder.star;
                star.setText(starText);
                // A selected favourite gets -1, the same white used for strokes; any other
                // favourite gets its own colour, and a non-favourite uses the secondary colour.
                star.setTextColor(!selected || !favorite ? favorite ? -14275 : ListEditorDialog.secondaryTextColor : -1);
                star.setTag("editor-star-" + position);
                String eyeTag = "editor-eye-" + position;
                TextView eye = rowHolder.eye;
                eye.setTag(eyeTag);
                eye.setAlpha(hidden ? 1.0F : 0.75F);
                eye.setText(hidden ? "\u2298" : "\u25c9");
                eye.setTextColor(hidden ? -45736 : ListEditorDialog.secondaryTextColor);
                // The handle shows the arrow only while the selected row is in move mode.
                String handleText = selected && editor.busy ? "\u2195" : "\u22ee\u22ee";
                TextView handle = rowHolder.handle;
                handle.setText(handleText);
                // The background is painted now from the current focus; FocusStyleListener
                // repaints it on later focus changes, using the selected value captured at this
                // bind.
                updateRowBackground(rowHolder, selected, editor, row.hasFocus());
                row.setOnFocusChangeListener(new FocusStyleListener(rowHolder, selected, editor, 1));
                // Listeners are set again on every bind, replacing those from the position this
                // recycled holder showed before.
                row.setOnClickListener(view -> onEditorRowClick(rowHolder, editor));
                star.setOnClickListener(new ItemClickListener3(rowHolder, editor, 0));
                eye.setOnClickListener(new ItemClickListener3(rowHolder, editor, 1));
                handle.setOnTouchListener(new RowTouchListener(rowHolder, editor, 0));
            }
        }
    }

    @Override public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Dialog dialog = this.dialog;
        switch (mode) {
            case 0 -> {
                ChannelDialog epgDialog = (ChannelDialog) dialog;
                TimelineView row = new TimelineView(epgDialog);
                // Each timeline row is dp(44) tall.
                row.setLayoutParams(new androidx.recyclerview.widget.RecyclerView.LayoutParams(-1, epgDialog.dp(44)));
                return new TimelineViewHolder(row);
            }
            default -> {
                ListEditorDialog editor = (ListEditorDialog) dialog;
                // Editor rows are built in code in a fixed order: handle, index, title, hidden
                // badge, star and eye. The title has width 0 and weight 1, so it takes the
                // leftover width. The holder keeps every child, so binding needs no view lookups.
                LinearLayout layout = new LinearLayout(editor.activity);
                layout.setOrientation(0);
                layout.setGravity(16);
                layout.setFocusable(true);
                layout.setClickable(true);
                layout.setPadding(editor.dp(4), 0, editor.dp(4), 0);
                layout.setLayoutParams(new androidx.recyclerview.widget.RecyclerView.LayoutParams(-1, editor.dp(30)));
                TextView handle = editor.label("\u22ee\u22ee", 13.0F, Color.rgb(140, 140, 150), false);
                handle.setGravity(17);
                GroupListSource host = editor.host;
                MainActivity activity = (MainActivity) editor.activity;
                Set contentTypes = MainActivity.contentTypes;
                handle.setContentDescription(LocalizedStrings.translate(activity, "Drag to move"));
                int textColor = ListEditorDialog.secondaryTextColor;
                TextView index = editor.label("", 10.0F, textColor, false);
                index.setGravity(8388629);
                TextView title = editor.label("", 12.0F, ListEditorDialog.primaryTextColor, false);
                title.setMaxLines(1);
                title.setEllipsize(TextUtils.TruncateAt.END);
                title.setTextDirection(1);
                // The badge text is translated once at creation, while its visibility is set on
                // each bind.
                TextView hiddenBadge = editor.label(LocalizedStrings.translate((MainActivity) editor.activity, "HIDDEN"), 8.5F, Color.rgb(255, 154, 161), false);
                hiddenBadge.setLetterSpacing(0.06F);
                hiddenBadge.setPadding(editor.dp(4), editor.dp(1), editor.dp(4), editor.dp(1));
                hiddenBadge.setBackground(ListEditorDialog.roundedBackground$default(editor, 0, 3, Color.rgb(106, 28, 36), 8));
                TextView star = editor.label("\u2606", 15.0F, textColor, false);
                star.setGravity(17);
                TextView eye = editor.label("\u25c9", 13.0F, textColor, false);
                eye.setGravity(17);
                layout.addView(handle, new LinearLayout.LayoutParams(editor.dp(20), -1));
                ViewGroup.MarginLayoutParams indexParams = new LinearLayout.LayoutParams(editor.dp(26), -2);
                indexParams.setMarginEnd(editor.dp(8));
                layout.addView(index, indexParams);
                layout.addView(title, new LinearLayout.LayoutParams(0, -2, 1.0F));
                ViewGroup.MarginLayoutParams badgeParams = new LinearLayout.LayoutParams(-2, -2);
                badgeParams.setMarginStart(editor.dp(6));
                layout.addView(hiddenBadge, badgeParams);
                layout.addView(star, new LinearLayout.LayoutParams(editor.dp(30), -1));
                layout.addView(eye, new LinearLayout.LayoutParams(editor.dp(30), -1));
                return new EditorRowHolder(layout, handle, index, title, hiddenBadge, star, eye);
            }
        }
    }

    @Override public void onViewAttachedToWindow(androidx.recyclerview.widget.RecyclerView.ViewHolder holder) {
        switch (mode) {
            case 0 -> {
                TimelineViewHolder rowHolder = (TimelineViewHolder) holder;
                ChannelDialog epgDialog = (ChannelDialog) this.dialog;
                // focusedIndex is a one-shot request: it is cleared once the row at that position
                // attaches and takes focus.
                Integer pending = epgDialog.focusedIndex;
                TimelineView row = rowHolder.timeline;
                int position = row.selectedIndex;
                if (pending != null && pending.intValue() == position) {
                    epgDialog.focusedIndex = null;
                    row.requestFocus();
                }
                // Load more once a row past the loaded data is attached
                if (kotlin.collections.CollectionsKt.getOrNull(epgDialog.programmeSlots, row.selectedIndex) == null && !epgDialog.started) {
                    // started is set before posting, so rows attached later do not post a second
                    // load while it stays true.
                    epgDialog.started = true;
                    View list = epgDialog.grid;
                    if (list == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("list");
                        throw null;
                    }
                    // Posted to the grid so the load runs later from the message queue rather than
                    // during attachment.
                    list.post(new DeferredAction3(epgDialog, 1));
                }
            }
            default -> {
            }
        }
    }

    /**
     * Click on an editor row: a row that is not selected becomes selected; clicking the selected
     * row again turns moving (busy) on or off for it.
     */
    public final void onEditorRowClick(EditorRowHolder rowHolder, ListEditorDialog editor) {
        int position = rowHolder.getBindingAdapterPosition();
        // A negative adapter position means the holder is no longer bound, so the click is
        // dropped.
        if (position < 0) {
            return;
        }
        String key = (String) editor.keys.get(position);
        if (Intrinsics.areEqual(key, editor.selectedKey)) {
            // Toggles move mode and refreshes only that key's row, so busy always refers to the
            // selected key.
            editor.busy = !editor.busy;
            editor.refreshItem(key);
        } else {
            // Selecting another key goes through the dialog's selectKey helper rather than
            // changing selectedKey here.
            ListEditorDialog.selectKey(editor, key);
        }
    }
}
