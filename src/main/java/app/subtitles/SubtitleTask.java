package app.subtitles;

import java.util.ArrayList;
import java.util.List;

import app.lordalix.MainActivity;
import app.lordalix.ui.CacheKey;
import app.lordalix.ui.LocalSourceStore;
import app.lordalix.ui.LocalizedStrings;
import app.lordalix.ui.MainActivityTask3;
import app.lordalix.ui.MyListView;
import app.lordalix.ui.OfflineManager;
import app.lordalix.ui.PlaylistManager;
import app.lordalix.ui.SwitchFunction;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable chosen by kind:
 * 2 (background; OfflineManager, CacheKey source, MyListView): loads the My List sections of the
 *   source (cached pass, then a refreshing one) and hands them to the page on its handler.
 * 5 (UI thread; CacheKey old, CacheKey resolved, Function1 done): an edited playlist checked out:
 *   the saved playlist is replaced by the new one (selected again when it was the current source),
 *   then done(null); done(message) when it could not be saved.
 * 6 (UI thread; Function1 done, PlaylistManager, Exception): the edited playlist failed to load:
 *   done(error message), which re-enables the form and shows the message.
 */
public final class SubtitleTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Object first;
    public final Object second;
    public final Object third;

    public SubtitleTask(MainActivity activity, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 2: {
                OfflineManager offline = (OfflineManager) this.first;
                CacheKey source = (CacheKey) this.second;
                MyListView view = (MyListView) this.third;
                if (!view.active) {
                    return;
                }
                long nowSeconds = System.currentTimeMillis() / 1000L;
                new MainActivityTask3(activity, new SwitchFunction(9, view), source, nowSeconds, offline, 0).run();
                return;
            }
            case 5: {
                CacheKey old = (CacheKey) this.first;
                CacheKey updated = (CacheKey) this.second;
                Function1 done = (Function1) this.third;
                LocalSourceStore store = activity.localSourceStore();
                List saved = store.loadLocalSources();
                boolean ok = false;
                if (saved != null) {
                    Function1 key = store.keyProvider;
                    Object oldKey = key.invoke(old);
                    ArrayList replaced = new ArrayList(saved.size() + 1);
                    boolean found = false;
                    for (Object item : saved) {
                        if (!found && Intrinsics.areEqual(key.invoke(item), oldKey)) {
                            replaced.add(updated);
                            found = true;
                        } else if (!Intrinsics.areEqual(key.invoke(item), oldKey)) {
                            replaced.add(item);
                        }
                    }
                    if (!found) {
                        replaced.add(0, updated);
                    }
                    ok = store.saveLocalSources(replaced);
                }
                if (!ok) {
                    done.invoke(LocalizedStrings.translate(activity, "Could not save changes."));
                    return;
                }
                // The playing source follows its edit: select the new one, which reloads it.
                if (Intrinsics.areEqual(activity.currentSource, old)) {
                    activity.applyLibrary(updated);
                }
                done.invoke(null);
                return;
            }
            default: {
                Function1 done = (Function1) this.first;
                PlaylistManager host = (PlaylistManager) this.second;
                Exception error = (Exception) this.third;
                String message = error != null ? error.getMessage() : null;
                if (message == null || message.isEmpty()) {
                    message = host.translate("Could not save changes.");
                }
                done.invoke(message);
                return;
            }
        }
    }
}
