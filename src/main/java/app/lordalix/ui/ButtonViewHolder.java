package app.lordalix.ui;

import android.widget.Button;

public final class ButtonViewHolder extends J0.p0_2 {
    public final Button button;

    /**
     * Keeps the Button typed. It is the same view handed to the superclass.
     */
    public ButtonViewHolder(Button button) {
        super(button);
        this.button = button;
    }
}
