/*
 * Click listener that acts on its owner according to mode: mode 0 stores value as the owner's
 * categoryQuery, runs filterGroups and refreshVisibleEntries, then passes value to the onItemClick
 * callback; any other mode calls selectCategory(value).
 */
package app.lordalix.ui;

import android.view.View;

public final class ClickHandler implements View.OnClickListener {

    public final int mode;
    public final AppHost owner;
    public final String value;

    public ClickHandler(AppHost owner, String value, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                AppHost catalog = this.owner;
                String group = catalog.categoryQuery = this.value;
                catalog.filterGroups();
                catalog.refreshVisibleEntries();
                catalog.onItemClick.invoke(group);
                break;
            default:
                this.owner.selectCategory(value);
        }
    }
}
