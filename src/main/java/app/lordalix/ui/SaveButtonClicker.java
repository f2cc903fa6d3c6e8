/*
 * Clicks the save button held in a shared Ref.ObjectRef, so the button can be assigned after this
 * object is built. If the holder is still empty, it throws UninitializedPropertyAccessException
 * naming saveButton. A disabled button is left alone, and the result is always Unit.
 */
package app.lordalix.ui;

import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

// Clicks the save button when it is enabled.
public final class SaveButtonClicker implements Function0<Object> {

    /**
     * Both values run the same steps; this field does not choose different behaviour.
     */
    public final int caseIndex;
    public final Ref.ObjectRef state;

    public SaveButtonClicker(Ref.ObjectRef state, int caseIndex) {
        this.caseIndex = caseIndex;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        Ref.ObjectRef ref;
        // The holder's element is read again after the enabled check and checked for null a second
        // time before the click.
        if (this.caseIndex == 0) {
            ref = this.state;
            Object button;
            if (ref.element == null) {
                Intrinsics.throwUninitializedPropertyAccessException("saveButton");
                throw null;
            } else if (((TextView) ref.element).isEnabled()) {
                button = ref.element;
                if (button == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("saveButton");
                    throw null;
                } else {
                    ((TextView) button).performClick();
                    return Unit.INSTANCE;
                }
            } else {
                return Unit.INSTANCE;
            }
        } else {
            ref = this.state;
            Object button;
            if (ref.element == null) {
                Intrinsics.throwUninitializedPropertyAccessException("saveButton");
                throw null;
            } else if (((TextView) ref.element).isEnabled()) {
                button = ref.element;
                if (button == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("saveButton");
                    throw null;
                } else {
                    ((TextView) button).performClick();
                    return Unit.INSTANCE;
                }
            } else {
                return Unit.INSTANCE;
            }
        }
    }
}
