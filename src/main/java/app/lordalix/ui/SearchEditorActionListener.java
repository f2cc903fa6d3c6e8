/*
 * Runs a search when the keyboard's search action is pressed, handing the field's current text to
 * the search page.
 */
package app.lordalix.ui;

import android.text.Editable;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final SearchPage callback;
    public final EditText editText;

    public SearchEditorActionListener(SearchPage searchPage, EditText editText) {
        this.callback = searchPage;
        this.editText = editText;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // 3 is the IME "search" action.
        if (actionId != 3) {
            // Returning false leaves all other actions to the default handling.
            return false;
        }
        Editable text = this.editText.getText();
        String query = text == null ? null : text.toString();
        if (query == null) {
            // Null text is sent as an empty query.
            query = "";
        }
        this.callback.onQueryChanged(query);
        // Returning true consumes the action.
        return true;
    }
}
