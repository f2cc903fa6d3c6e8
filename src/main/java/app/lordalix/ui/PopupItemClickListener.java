/*
 * Handles a pick in a list popup. It dismisses the popup, then passes the string at the clicked
 * position of the stored list to the callback.
 */
package app.lordalix.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class PopupItemClickListener implements AdapterView.OnItemClickListener {
    public final ListPopupWindow popup;
    public final List items;
    public final Function1 callback;

    public PopupItemClickListener(ListPopupWindow listPopupWindow, List list, Function1 function1) {
        this.popup = listPopupWindow;
        this.items = list;
        this.callback = function1;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Dismissing comes first, so the popup closes even when the callback is not called.
        this.popup.dismiss();
        // getOrNull returns null for a position outside the list or a null element, and the
        // callback is skipped in both cases. This happens, for example, when the list is shorter
        // than the adapter.
        String str = (String) CollectionsKt.getOrNull(this.items, position);
        if (str != null) {
            this.callback.invoke(str);
        }
    }
}
