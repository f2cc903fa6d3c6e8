/*
 * Click handler for a SearchPage: action 0 only moves focus to the field, and any other action
 * first empties the search field and then focuses it.
 */
package app.lordalix.ui;

import android.view.View;

public final class ClearClickListener implements View.OnClickListener {
    public final int action;

    public final SearchPage page;

    public ClearClickListener(SearchPage page, int action) {
        this.action = action;
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.page.requestFieldFocus();
                return;
            default:
                SearchPage searchPage = this.page;
                // The field is cleared before both focus calls, so it is already empty when it
                // regains focus.
                searchPage.searchField.setText("");
                searchPage.searchField.requestFocus();
                searchPage.requestFieldFocus();
                return;
        }
    }
}
