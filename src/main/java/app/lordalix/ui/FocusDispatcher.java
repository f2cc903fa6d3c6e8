/*
 * Routes focus changes to one of two styling routines chosen by mode, casting the stored payload,
 * name and anchor to the types that routine needs.
 */
package app.lordalix.ui;

import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import kotlin.jvm.internal.Ref;

public final class FocusDispatcher implements View.OnFocusChangeListener {
    public final int mode;
    public final Object payload;
    public final Serializable name;
    public final View anchor;

    public FocusDispatcher(Object payload, Serializable name, View anchor, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.name = name;
        this.anchor = anchor;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Mode 0 styles a search chip with the focus state; every other mode restyles segments and
        // ignores hasFocus, so the fields must match the chosen mode or the casts fail.
        switch (this.mode) {
            case 0:
                SearchPage.styleChip((SearchPage) this.payload, (String) this.name, (IndicatorView) this.anchor, hasFocus);
                break;
            default:
                ChannelRepository.styleSegments((ArrayList) this.payload, (Ref.IntRef) this.name, (SettingsContentView) this.anchor);
                break;
        }
    }
}
