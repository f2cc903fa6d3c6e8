/*
 * One Function1 class whose behaviour is chosen by mode: mode 0 saves a new group order, mode 1
 * saves a new channel order, mode 2 opens a channel, and any other mode opens a second PIN dialog.
 * Modes 0 and 1 write through the activity's libraryPreferences under the stored key, catch any
 * failure into a Result.Failure, and show a toast instead of throwing. Every mode returns Unit,
 * and the argument must have the type that the mode expects.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Result;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
public final class MainActivityAction2 implements Function1 {
    /**
     * Fixed at construction; 0 expects a List of group rows, 1 a List of ChannelEntry, 2 a
     * ChannelEntry, and any other value a String.
     */
    public final int mode;
    public final MainActivity activity;
    public final String key;

    public MainActivityAction2(MainActivity activity, String key, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final Object invoke(Object p) {
        switch (mode) {
            case 0: {
                List rows = (List)p;
                Set contentTypes = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter(rows, "rows");
                Object result;
                try {
                    LibraryStore libraryPreferences = this.activity.libraryPreferences;
                    if (libraryPreferences != null) {
                        // Group order is saved under the scope "groups" exactly as the rows
                        // arrive.
                        libraryPreferences.saveOrder(this.key, "groups", rows);
                        result = Unit.INSTANCE;
                    }
                    else {
                        Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                        throw null;
                    }
                }
                catch (Throwable t0) {
                    result = new Result.Failure(t0);
                }

                if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
                    this.activity.showToast(LocalizedStrings.translate(this.activity, "Could not save changes."));
                }
                return Unit.INSTANCE;
            }
            case 1: {
                List rows = (List)p;
                Set contentTypes = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter(rows, "rows");

                Object result;
                try {
                    LibraryStore libraryPreferences = this.activity.libraryPreferences;
                    if (libraryPreferences != null) {
                        // In favorites-only view the order is saved under "favorites"; otherwise
                        // the scope comes from the selected category, so each category keeps its
                        // own order.
                        String scope = this.activity.favoritesOnly ? "favorites" : PlaylistUtilsKt.channelsCacheKey(this.activity.selectedCategory2);
                        // Keys of the items currently shown are collected first, then keys of the
                        // reordered rows, both built with the activity's toKey.
                        Iterable iterableVisible = this.activity.queryItems();

                        ArrayList list0 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterableVisible, 10));
                        for (ChannelEntry entry : (Iterable<ChannelEntry>) iterableVisible) {
                            list0.add(this.activity.toKey(entry));
                        }

                        Iterable src = rows;
                        ArrayList list1 = new ArrayList(CollectionsKt.collectionSizeOrDefault(src, 10));
                        for (ChannelEntry entry : (Iterable<ChannelEntry>) src) {
                            list1.add(this.activity.toKey(entry));
                        }

                        // The visible keys and the reordered keys are combined by
                        // mergeUniqueValues, visible list first, and the combined list is saved
                        // for that scope.
                        List merged = PlaylistUtilsKt.mergeUniqueValues(list0, list1);
                        libraryPreferences.saveOrder(this.key, scope, merged);
                        result = Unit.INSTANCE;
                    }
                    else {
                        Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                        throw null;
                    }
                }
                catch (Throwable t1) {
                    result = new Result.Failure(t1);
                }
                if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
                    this.activity.showToast(LocalizedStrings.translate(this.activity, "Could not save changes."));
                }
                return Unit.INSTANCE;
            }
            case 2: {
                ChannelEntry entry = (ChannelEntry)p;
                Set contentTypes = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter(entry, "entry");
                // Any running subtitle task is cancelled before the new channel opens, and the
                // stored key is passed to openChannel.
                this.activity.cancelSubtitleTask(false);
                this.activity.openChannel(entry, this.key);
                return Unit.INSTANCE;
            }
            default: {
                String next = (String)p;
                Set contentTypes = MainActivity.contentTypes;
                Intrinsics.checkNotNullParameter(next, "next");
                // The first PIN entry arrives as next; the confirm dialog's answer goes to a
                // CatalogueAction built from it with mode 6.
                this.activity.showPinDialog(LocalizedStrings.translate(this.activity, "Confirm new PIN"), new CatalogueAction(next, this.activity, this.key, 6));
                return Unit.INSTANCE;
            }
        }
    }
}
