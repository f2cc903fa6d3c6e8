package app.lordalix.ui;

import android.window.OnBackInvokedCallback;

public final class BackCallback implements OnBackInvokedCallback {
    public final j1.a_2 action;

    public BackCallback(j1.a_2 action) {
        this.action = action;
    }

    @Override
    public final void onBackInvoked() {
        this.action.b();
    }
}
