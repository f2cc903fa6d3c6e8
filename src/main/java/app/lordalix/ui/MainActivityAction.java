/*
 * Kotlin function reference that, when invoked, runs one no-argument method on its bound receiver,
 * chosen by actionId. Id 0 calls saveAndExit on the category editor, ids 1 and 2 call
 * finishIfPossible and scheduleAutoHide on the activity, and any other id calls
 * updatePlaybackState.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class MainActivityAction extends FunctionReferenceImpl implements Function0 {
    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object receiver = this.receiver;
        // The receiver is cast per case, so it must be a CategoryEditorDialog for id 0 and a
        // MainActivity for every other id, or a ClassCastException follows.
        switch (this.actionId) {
            case 0:
                ((CategoryEditorDialog) receiver).saveAndExit();
                return unit;
            case 1: {
                MainActivity activity = (MainActivity) receiver;
                Set types = MainActivity.contentTypes;
                activity.finishIfPossible();
                return unit;
            }
            case 2: {
                MainActivity activity = (MainActivity) receiver;
                Set types = MainActivity.contentTypes;
                activity.scheduleAutoHide();
                return unit;
            }
            default: {
                MainActivity activity = (MainActivity) receiver;
                Set types = MainActivity.contentTypes;
                activity.updatePlaybackState();
                return unit;
            }
        }
    }

    public MainActivityAction(int arity, Object receiver, Class owner, String name, String signature, int actionId) {
        // The flags argument to super is fixed at 0; actionId is kept only in this class.
        super(arity, receiver, owner, name, signature, 0);
        this.actionId = actionId;
    }

    public final int actionId;
}
