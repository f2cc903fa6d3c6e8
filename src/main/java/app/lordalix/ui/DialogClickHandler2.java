/*
 * Sends a dialog button press to a MainActivity action chosen by the kind fixed at construction;
 * the which argument is never read. Kinds 0 to 3 each call one MainActivity method, and any kind
 * outside 0 to 4 calls onDialogConfirmed. Kind 4 runs a full reset in a fixed order: it cancels
 * pending futures, clears caches and the channel list, removes the stored secure values and PIN
 * preferences, resets in-memory selection, then shows a message and returns to the playlist. When
 * vault or appSettings is still null, that step throws an uninitialized-property exception, and
 * every step already run stays done.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Future;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DialogClickHandler2 implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 3 open screens, 4 resets, and any other value, including
     * negatives, falls to the default branch.
     */
    public final int kind;
    public final MainActivity activity;

    public DialogClickHandler2(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                MainActivity.showTvGuide(this.activity);
                return;
            case 1:
                MainActivity activity = this.activity;
                Set set = MainActivity.contentTypes;
                activity.showAudioDetails();
                return;
            case 2:
                MainActivity activity3 = this.activity;
                Set set2 = MainActivity.contentTypes;
                activity3.showSubtitleDialog2();
                return;
            case 3:
                MainActivity activity2 = this.activity;
                Set set3 = MainActivity.contentTypes;
                activity2.showSubtitleDialog();
                return;
            case 4:
                // Wipe all locally stored data, sources and PIN settings
                MainActivity activity4 = this.activity;
                Set set4 = MainActivity.contentTypes;
                activity4.resetPlayerState();
                // Both futures are cancelled with mayInterruptIfRunning set to true; either may be
                // null when nothing was scheduled, and then it is skipped.
                Future future = activity4.refreshTask;
                if (future != null) {
                    future.cancel(true);
                }
                Future future2 = activity4.pendingTask;
                if (future2 != null) {
                    future2.cancel(true);
                }
                activity4.reloadGeneration++;
                AppHost appHost = activity4.focusHost;
                if (appHost != null) {
                    appHost.clearArtworkCache();
                }
                ListCache listCache = activity4.clock;
                // invalidateAll runs while holding the cache's own lock object, so it cannot
                // interleave with other code that synchronizes on that lock.
                synchronized (listCache.lock) {
                    listCache.invalidateAll();
                }
                // Queued on backgroundExecutor with argument 11, so it runs asynchronously and may
                // still be running after onClick returns.
                activity4.backgroundExecutor.execute(new PlayerTask2(activity4, 11));
                // The channels state is emptied before any stored value is removed, so a later
                // throw still leaves the visible list empty.
                activity4.channelsState().update(EmptyList.INSTANCE);
                ChannelRepository dataRepository = activity4.vault;
                if (dataRepository != null) {
                    // The three keys are removed one at a time, and vault is re-read before each
                    // removal; a null at any read throws, and the removals and steps after it are
                    // skipped.
                    dataRepository.removeSecureValue("source");
                    ChannelRepository dataRepository2 = activity4.vault;
                    if (dataRepository2 != null) {
                        dataRepository2.removeSecureValue("token");
                        ChannelRepository dataRepository3 = activity4.vault;
                        if (dataRepository3 != null) {
                            dataRepository3.removeSecureValue("localSources");
                            PinManager pinManager = activity4.appSettings;
                            if (pinManager != null) {
                                Object lock = PinManager.LOCK;
                                // The fixed PIN keys and every key that StringsKt.startsWith matches against
                                // "locked_" are removed through one editor, committed once while
                                // holding PinManager.LOCK.
                                synchronized (lock) {
                                    SharedPreferences.Editor editor = pinManager.prefs.edit().remove("pin_salt").remove("pin_hash").remove("pin_iterations").remove("pin_failures").remove("pin_blocked_until");
                                    // Matching keys are first copied into a separate list and
                                    // removed through the editor afterwards, so the key set
                                    // returned by getAll is only read, never changed while it is
                                    // iterated.
                                    Iterable<String> keys = pinManager.prefs.getAll().keySet();
                                    ArrayList lockedKeys = new ArrayList();
                                    for (Object next : keys) {
                                        String prefKey = (String) next;
                                        Intrinsics.checkNotNull(prefKey);
                                        // The false argument makes the prefix test case-sensitive,
                                        // so a key such as "Locked_x" is kept while "locked_x" is
                                        // removed.
                                        if (StringsKt.startsWith(prefKey, "locked_", false)) {
                                            lockedKeys.add(next);
                                        }
                                    }
                                    Iterator it = lockedKeys.iterator();
                                    while (it.hasNext()) {
                                        editor.remove((String) it.next());
                                    }
                                    Intrinsics.checkNotNull(editor);
                                    PinManager.commitOrThrow(editor);
                                }
                                // In-memory state is reset only after commitOrThrow returns; if
                                // the commit throws, the source, list, query, channel and busy
                                // flag keep their old values.
                                activity4.currentSource = null;
                                activity4.channelList2 = EmptyList.INSTANCE;
                                activity4.currentQuery = null;
                                activity4.currentChannel2 = null;
                                activity4.isBusy = false;
                                activity4.gestureDetector.reset();
                                // epgCache is cleared while holding its own monitor.
                                synchronized (activity4.epgCache) {
                                    activity4.epgCache.clear();
                                }
                                // The confirmation text goes through LocalizedStrings.translate;
                                // after it is shown, any open loading dialog is dismissed and the
                                // playlist is shown.
                                activity4.showMessage(LocalizedStrings.translate(activity4, "All local data cleared."));
                                Dialog dialog = activity4.loadingDialog;
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                activity4.showPlaylist();
                                return;
                            }
                            // Reached only when appSettings is null; the call throws, so the throw
                            // null after it is never reached.
                            Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("vault");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("vault");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("vault");
                throw null;
            // Every kind other than 0 to 4 lands here.
            default:
                MainActivity activity5 = this.activity;
                Set set5 = MainActivity.contentTypes;
                activity5.onDialogConfirmed();
                return;
        }
    }
}
