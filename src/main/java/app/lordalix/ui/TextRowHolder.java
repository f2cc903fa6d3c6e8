/*
 * A RecyclerView view holder whose item view is a LinearLayout and which also keeps a TextView
 * reference for binding.
 */
package app.lordalix.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class TextRowHolder extends ViewHolder {
    public final TextView textView;

    public TextRowHolder(LinearLayout root, TextView textView) {
        super(root);
        this.textView = textView;
    }
}
