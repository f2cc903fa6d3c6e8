/*
 * Reacts to focus changes on search-page views, and the constructor's argument order picks the
 * behavior. (layout, page) restyles a result card, while (page, layout) restyles the search box
 * and also manages the keyboard.
 */
package app.lordalix.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

public final class FocusHideListener implements View.OnFocusChangeListener {
    public final LinearLayout container;

        public final SearchPage owner;

        public final int mode;

    public FocusHideListener(LinearLayout linearLayout, SearchPage searchPage) {
        this.mode = 0;
        this.container = linearLayout;
        this.owner = searchPage;
    }

    public FocusHideListener(SearchPage searchPage, LinearLayout linearLayout) {
        this.mode = 1;
        this.owner = searchPage;
        this.container = linearLayout;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                SearchPage.styleCard(this.container, this.owner, hasFocus);
                return;
            default:
                SearchPage.styleSearchBox(this.container, this.owner, hasFocus);
                // Gaining focus hands it on to the page's text field; losing it hides the soft
                // keyboard for the search field's window.
                if (hasFocus) {
                    this.owner.requestFieldFocus();
                } else {
                    Object object = this.owner.activity.getSystemService("input_method");
                    // A missing or different input service is treated as null, and the keyboard
                    // step is skipped.
                    InputMethodManager manager = object instanceof InputMethodManager ? (InputMethodManager) object : null;
                    if (manager != null) {
                        manager.hideSoftInputFromWindow(this.owner.searchField.getWindowToken(), 0);
                    }
                }
        }
    }
}
