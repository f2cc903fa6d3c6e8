/*
 * Dialog click listener: in mode 0 the tapped index is written into a shared IntRef for the caller
 * to read later, and in any other mode the tapped index picks a pair from a list and runs its
 * action immediately.
 */
package app.lordalix.ui;

import android.content.DialogInterface;

import app.lordalix.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/** Dialog choice listeners: records the chosen index or runs the chosen action. */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final java.io.Serializable target;
    @Override public void onClick(DialogInterface dialog, int which) {
        java.io.Serializable target = this.target;
        switch (mode) {
            case 0 -> {
                Set contentTypes = MainActivity.contentTypes;
                ((Ref.IntRef) target).element = which;
            }
            default -> {
                Set contentTypes = MainActivity.contentTypes;
                ArrayList<Pair<String, Function0>> actions = (ArrayList<Pair<String, Function0>>) target;
                // which indexes the list directly, so dialog items must appear in the same order
                // as actions; an index past the end throws.
                actions.get(which).getSecond().invoke();
            }
        }
    }
    public ChoiceClickListener(java.io.Serializable target, int kind) {
        this.mode = kind;
        this.target = target;
    }
}
