/*
 * Calls loadVisibleImages on its MyListView every time the view tree reports a scroll; there is no
 * throttling here.
 */
package app.lordalix.ui;

import android.view.ViewTreeObserver;

public final class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    public final MyListView host;

    public ScrollChangeListener(MyListView myListView) {
        this.host = myListView;
    }

    public final void onScrollChanged() {
        this.host.loadVisibleImages();
    }
}
