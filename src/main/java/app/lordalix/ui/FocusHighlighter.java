/*
 * Restyles a text chip whenever its focus changes, passing styleTextChip the two sizes, the new
 * focus state, and whether this chip's tag equals the value currently in the shared holder.
 */
package app.lordalix.ui;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class FocusHighlighter implements View.OnFocusChangeListener {
    public final TextView view;
    public final String tag;
    public final kotlin.jvm.internal.Ref.ObjectRef holder;
    public final float normalSize;
    public final float focusedSize;

    public FocusHighlighter(TextView textView, String string, kotlin.jvm.internal.Ref.ObjectRef ref, float f, float f2) {
        this.view = textView;
        this.tag = string;
        this.holder = ref;
        this.normalSize = f;
        this.focusedSize = f2;
    }

    @Override
    public final void onFocusChange(View view, boolean bl) {
        // holder.element is read again at each event, so a selection changed elsewhere shows on
        // the chip at its next focus change.
        PlaylistUtilsKt.styleTextChip(this.normalSize, this.focusedSize, this.view, Intrinsics.areEqual(this.tag, this.holder.element), bl);
    }
}
