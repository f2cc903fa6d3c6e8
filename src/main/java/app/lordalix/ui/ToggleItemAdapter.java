/*
 * Shows one row per item of a CategoryPanel, inside a CategoryEditorDialog. Every bind reads the
 * panel's current items, its expanded keys and selected key, and the dialog's active pane, so each
 * row shows the state at the moment it is drawn; the adapter keeps no copy of its own. Tapping a
 * row's icon passes that item's key to the panel's toggleHidden.
 */
package app.lordalix.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.lordalix.R;

import java.util.Objects;

/**
 * Adapter for a list pane. Each row shows the item name and a show/hide
 * toggle icon; the row background reflects the active and focused states.
 */
public final class ToggleItemAdapter extends BaseAdapter {
    public final CategoryPanel source;
    public final CategoryEditorDialog context;

    public ToggleItemAdapter(CategoryPanel source, CategoryEditorDialog context) {
        this.source = source;
        this.context = context;
    }

    @Override
    public final int getCount() {
        // Both the count and each item are looked up in currentItems() on every call, so the
        // panel's list is the only source of the data.
        return source.currentItems().size();
    }

    @Override
    public final Object getItem(int position) {
        return (ChannelItem) source.currentItems().get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ChannelItem item = (ChannelItem) source.currentItems().get(position);
        CategoryRowView row = convertView instanceof CategoryRowView ? (CategoryRowView) convertView : null;
        if (row == null) {
            row = new CategoryRowView(context);
        }
        // A key found in expandedKeys gives the "Hidden" state: the ic_visibility icon, the first
        // tint and the "Hidden" description.
        boolean isHidden = source.expandedKeys().contains(item.key);
        row.nameView.setText(item.name);
        row.visibilityIcon.setImageResource(isHidden
            ? R.drawable.ic_visibility
            : R.drawable.ic_visibility_off);
        row.visibilityIcon.setImageTintList(ColorStateList.valueOf(isHidden ? 0xFFD01932 : 0xFFCCCCCF));
        String state = isHidden ? "Hidden" : "Shown";
        // For example, a hidden item "News" gets "News · " followed by the localized form of
        // "Hidden".
        row.visibilityIcon.setContentDescription(item.name + " · " + context.localize(state));
        row.visibilityIcon.setClickable(true);
        // The listener is set again on each bind, so a recycled row toggles its current item and
        // not an earlier one.
        row.visibilityIcon.setOnClickListener(v -> source.toggleHidden(item.key));
        String selected = source.selectedKey();
        // Objects.equals also accepts a null selected key; then only an item whose key is also
        // null counts as active.
        boolean isActive = Objects.equals(item.key, selected);
        boolean focused = isActive
            && parent.hasFocus()
            && context.activePane == source;
        row.divider.setVisibility((source.isGroups && isActive) ? View.VISIBLE : View.INVISIBLE);
        // Border stroke changes between idle (1dp) and focused (2dp).
        int fill;
        // The group-mode branch comes first, so an active row in a groups panel keeps that fill
        // even when its pane is the active one.
        if (source.isGroups && isActive) {
            fill = 0xFF46101A; // group-mode active
        } else if (isActive && context.activePane == source) {
            fill = 0xFF25262A; // active in the current pane
        } else {
            fill = 0xFF141517; // idle background
        }
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(fill);
        bg.setCornerRadius(context.dpToPx(6));
        int strokeWidth = context.dpToPx(focused ? 2 : 1);
        // Keeps the stroke at least 1 px in case dpToPx returns 0.
        if (strokeWidth < 1) strokeWidth = 1;
        bg.setStroke(strokeWidth, focused ? 0xFFFFFFFF : 0xFF2C2D30);
        row.setBackground(bg);
        return row;
    }
}
