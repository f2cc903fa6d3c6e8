/*
 * Adapts PlaylistUtil.fetchPlaylist to a one-argument callback. The string argument is passed
 * through with the activity and the forceReload flag fixed at construction.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class StringActionHandler implements Function1 {
    public final MainActivity activity;
    public final boolean forceReload;

    public StringActionHandler(MainActivity c, boolean z10) {
        this.activity = c;
        this.forceReload = z10;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        Set contentTypes = MainActivity.contentTypes;
        // A null argument throws here, before any fetch starts.
        Intrinsics.checkNotNullParameter(str, "it");
        return PlaylistUtil.fetchPlaylist(this.activity, str, this.forceReload);
    }
}
