/*
 * Turns a call to saveAndExit on the bound receiver into a no-argument Kotlin function; the
 * receiver passed in must be a CategoryEditorDialog, or invoke fails its cast.
 */
package app.lordalix.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Bound reference CategoryEditorDialog::saveAndExit, used as the Save button's action.
 */
public final class SaveAndExitReference extends FunctionReferenceImpl implements Function0 {
    public SaveAndExitReference(int arity, Object receiver, Class<?> owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public Object invoke() {
        ((CategoryEditorDialog) getBoundReceiver()).saveAndExit();
        // Callers of Function0 expect a value back, and Unit.INSTANCE stands for the void result
        // of saveAndExit.
        return Unit.INSTANCE;
    }
}
