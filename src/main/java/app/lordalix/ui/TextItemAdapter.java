/*
 * Turns a list of label objects into dropdown rows, one TextView per label. The choices list is
 * read only for whether it is empty, and that switches every row on or off at once. Rows come from
 * helper.createTextView and get their text, padding and minimum height set again on each bind.
 */
package app.lordalix.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.lordalix.MainActivity;

import java.util.List;

/**
 * Simple {@link ArrayAdapter} for text-only dropdown items. All items are
 * disabled while the list of choices is empty.
 */
public final class TextItemAdapter extends ArrayAdapter {
    /**
     * Backing list, also given to the superclass; getView casts each element to CharSequence, so
     * any other element type throws.
     */
    public final List labels;
    public final List choices;
    public final MyListView helper;

    public TextItemAdapter(List labels, List choices, MyListView helper, MainActivity activity) {
        super(activity, android.R.layout.simple_list_item_1, labels);
        this.labels = labels;
        this.choices = choices;
        this.helper = helper;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // Position is not used: while choices is empty, all rows report disabled together.
        return !choices.isEmpty();
    }

    @Override
    public final boolean isEnabled(int position) {
        return !choices.isEmpty();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView v;
        // Only a recycled TextView is reused; any other view type leads to a newly created one.
        if (convertView instanceof TextView) {
            v = (TextView) convertView;
        } else {
            v = null;
        }
        if (v == null) {
            v = helper.createTextView("", 13f, -1);
        }
        v.setText((CharSequence) labels.get(position));
        v.setGravity(Gravity.CENTER_VERTICAL);
        // Padding and minimum height are set on every bind, so reused and new views end up the
        // same size.
        v.setPadding(helper.dp(12), 0, helper.dp(12), 0);
        v.setMinHeight(helper.dp(40));
        return v;
    }
}
