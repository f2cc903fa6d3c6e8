package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.Set;

public final class PinEntryListener implements j1.l_2 {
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

    @Override // j1.l_2
    public final Object a(Object obj) {
        String str = (String) obj;
        Set contentTypes = MainActivity.contentTypes;
        k1.f_2.e(str, "pin");
        this.activity.submitTask(new LibraryLoadTask(this.activity, str, this.sectionId, this.itemIndex, this.label, this.source, this.cache));
        return X0.g_2.a;
    }
}
