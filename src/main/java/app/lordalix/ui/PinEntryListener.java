/*
 * Callback that takes the PIN string it is invoked with and submits a LibraryLoadTask built from
 * it and the section id, item index, label, source and ActionTask captured at construction. It
 * does no checks of its own beyond rejecting a null PIN with an exception, and it always returns
 * Unit.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
public final class PinEntryListener implements Function1 {
    public final MainActivity activity;
    public final int sectionId;
    public final int itemIndex;
    public final String label;
    public final String source;
    public final ActionTask cache;

    public PinEntryListener(MainActivity mainActivity, int i, int i2, String str, String str2, ActionTask actionTask) {
        this.activity = mainActivity;
        this.sectionId = i;
        this.itemIndex = i2;
        this.label = str;
        this.source = str2;
        this.cache = actionTask;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        String str = (String) obj;
        Set contentTypes = MainActivity.contentTypes;
        Intrinsics.checkNotNullParameter(str, "pin");
        this.activity.submitTask(new LibraryLoadTask(this.activity, str, this.sectionId, this.itemIndex, this.label, this.source, this.cache));
        return Unit.INSTANCE;
    }
}
