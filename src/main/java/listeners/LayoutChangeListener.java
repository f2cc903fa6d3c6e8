package listeners;

import android.view.View;

import app.lordalix.ui.SearchPage;

/**
 * Layout listener chosen by kind. Kind 3 (SearchPage results pane): the result cards are sized
 * from the pane height (SearchPage.cardHeight), so when that height changes the results are
 * rebuilt, posted so that it happens after the current layout pass.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object owner;

    public LayoutChangeListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.kind) {
            default: {
                SearchPage page = (SearchPage) this.owner;
                if (bottom - top != oldBottom - oldTop) {
                    v.post(page::rebuildResults);
                }
                break;
            }
        }
    }
}
