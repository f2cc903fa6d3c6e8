package app.lordalix.ui;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.jvm.functions.Function1;

/**
 * Mode 0 passes the finished text to a SearchPage after each edit. Other modes pass each change to
 * a Function1 during onTextChanged. The owner must match its mode, or the cast fails.
 */
public final class FieldTextWatcher implements TextWatcher {
    public final int mode;
    public final Object owner;

    public FieldTextWatcher(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable s4) {
        switch (this.mode) {
            case 0:
                // Null text is sent as an empty string, so the receiver never gets null.
                String string = s4 == null ? null : s4.toString();
                if (string == null) {
                    string = "";
                }
                ((SearchPage) this.owner).onQueryChanged(string);
                return;
            default:
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s4, int start, int count, int after) {
        switch (this.mode) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence s4, int start, int before, int count) {
        switch (this.mode) {
            case 0:
                return;
            default:
                String string = s4 == null ? null : s4.toString();
                if (string == null) {
                    string = "";
                }
                ((Function1) this.owner).invoke(string);
                return;
        }
    }
}
