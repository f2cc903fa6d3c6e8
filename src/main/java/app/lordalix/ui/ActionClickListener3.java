package app.lordalix.ui;

import android.view.View;

import app.lordalix.MainActivity;

import java.util.Set;

/**
 * Every kind, including unknown values, runs the callback. kind only tells instances apart.
 */
public final class ActionClickListener3 implements View.OnClickListener {
    public final int kind;
    public final j1.Function0 callback;

    public ActionClickListener3(int i6, j1.Function0 callback) {
        this.kind = i6;
        this.callback = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.callback.b();
                return;
            case 1:
                this.callback.b();
                return;
            case 2:
                this.callback.b();
                return;
            case 3:
                this.callback.b();
                return;
            case 4:
                this.callback.b();
                return;
            case 5:
                this.callback.b();
                return;
            case 6: {
                // Reading this static field makes sure MainActivity is initialised before the
                // callback runs. The local is otherwise unused.
                Set set = MainActivity.contentTypes;
                this.callback.b();
                return;
            }
            case 7: {
                Set set = MainActivity.contentTypes;
                this.callback.b();
                return;
            }
            case 8:
                this.callback.b();
                return;
            case 9:
                this.callback.b();
                return;
            case 10:
                this.callback.b();
                return;
            case 11:
                this.callback.b();
                return;
            case 12:
                this.callback.b();
                return;
            case 13:
                this.callback.b();
                return;
            case 14:
                this.callback.b();
                return;
            case 15:
                this.callback.b();
                return;
            case 16:
                this.callback.b();
                return;
            case 17:
                this.callback.b();
                return;
            case 18:
                this.callback.b();
                return;
            default:
                this.callback.b();
                return;
        }
    }
}
