package app.lordalix.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;

public final class SearchEditorListener implements TextView.OnEditorActionListener {
    public final int mode;
    public final Object target;

    public SearchEditorListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // mode picks the target type: 0 expects a Function0, anything else a SubtitleSearchDialog; a
        // mismatch throws ClassCastException.
        switch (this.mode) {
            case 0:
                boolean isEnterKey = false;

                if (event != null) {
                    int keyCode = event.getKeyCode();
                    // 66 is KEYCODE_ENTER and action 1 is ACTION_UP, so only the key release
                    // counts.
                    if (keyCode == 66) {
                        int action = event.getAction();
                        if (action == 1) {
                            isEnterKey = true;
                        }
                    }
                }

                // 6 and 2 are the IME Done and Go actions.
                if (actionId == 6 || actionId == 2 || isEnterKey) {
                    ((Function0) this.target).invoke();
                    return true;
                }

                return false;

            default:
                // 3 is IME Search. A hardware Enter (66) searches on its key-down only; its
                // key-up, which TextView sends only after a handled key-down, is taken too.
                if (actionId == 3 || (event != null && event.getKeyCode() == 66)) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SubtitleSearchDialog) this.target).startSearch();
                    }
                    return true;
                }
                return false;
        }
    }
}
