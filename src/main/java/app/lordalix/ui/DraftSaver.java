/*
 * Saves a LiveCategoryDraft to libraryPreferences under draftKey and reports through its Boolean
 * result whether it did. It acts only while the activity is not loading and still shows the same
 * source and content type at the reset count it was created for. It also needs no PIN to be
 * configured, or force to be set. After a save it records the draft's groups in savedItems and the
 * draft in draftRef, which the next call compares against.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.Set;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class DraftSaver implements Function1 {
    /**
     * When true, the save goes ahead even if a PIN is configured.
     */
    public final boolean force;
    public final Ref.ObjectRef savedItems;
    public final MainActivity activity;
    public final CacheKey source;
    public final String key;
    public final String draftKey;
    /**
     * Value of activity.resetCount when this saver was made; any later reset makes every call
     * return false.
     */
    public final int generation;
    public final Ref.ObjectRef draftRef;

    public DraftSaver(MainActivity mainActivity, CacheKey cacheKey, String str, int i2, boolean z, Ref.ObjectRef ref, Ref.ObjectRef ref2, String str2) {
        this.activity = mainActivity;
        this.source = cacheKey;
        this.key = str;
        this.generation = i2;
        this.force = z;
        this.savedItems = ref;
        this.draftRef = ref2;
        this.draftKey = str2;
    }

    @Override
    public final Object invoke(Object obj) {
        Ref.ObjectRef ref = this.savedItems;
        String str = this.draftKey;
        LiveCategoryDraft liveCategoryDraft = (LiveCategoryDraft) obj;
        Set set = MainActivity.contentTypes;
        Intrinsics.checkNotNullParameter(liveCategoryDraft, "draft");
        ArrayList groups = liveCategoryDraft.groups;
        MainActivity mainActivity = this.activity;
        boolean saved = false;
        if (!mainActivity.isLoading2 && mainActivity.isEpgAvailable && Intrinsics.areEqual(mainActivity.currentSource, this.source) && Intrinsics.areEqual(mainActivity.contentType2, this.key) && this.generation == mainActivity.resetCount) {
            PinManager appSettings = mainActivity.appSettings;
            if (appSettings == null) {
                Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                throw null;
            }
            // With a PIN configured and force false, nothing is saved and false is returned
            // without any message.
            if (!appSettings.isPinConfigured() || this.force) {
                Object result;
                try {
                    LibraryStore libraryStore = mainActivity.libraryPreferences;
                    if (libraryStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
                        throw null;
                    }
                    // The third argument is true when the groups differ from the last saved ones;
                    // if savedItems still holds null, groups.equals(null) is false and the
                    // argument is true.
                    libraryStore.saveDraft(str, liveCategoryDraft, !groups.equals(ref.element));
                    result = Unit.INSTANCE;
                } catch (Throwable th) {
                    result = new Result.Failure(th);
                }
                // A null from Result.exceptionOrNull counts as success. Only then are both refs updated and
                // playback stopped. A failure keeps the old refs and shows a toast.
                if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) == null) {
                    ref.element = groups;
                    this.draftRef.element = liveCategoryDraft;
                    mainActivity.stopPlayback();
                    saved = true;
                } else {
                    mainActivity.showToast(LocalizedStrings.translate(mainActivity, "Could not save changes."));
                }
            }
        }
        return saved;
    }
}
