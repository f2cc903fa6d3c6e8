package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.Set;

/**
 * Saves an edited category draft. Returns true only when the save succeeded and the activity still
 * matches the captured source, key and generation.
 */
public final class DraftSaver implements j1.l_2 {
    public final boolean force;
    public final k1.l_2 savedItems;
    public final MainActivity activity;
    public final CacheKey source;
    public final String key;
    public final String draftKey;
    public final int generation;
    public final k1.l_2 draftRef;

    public DraftSaver(MainActivity mainActivity, CacheKey cacheKey, String str, int i2, boolean z, k1.l_2 ref, k1.l_2 ref2, String str2) {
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
    public final Object a(Object obj) {
        k1.l_2 ref = this.savedItems;
        String str = this.draftKey;
        LiveCategoryDraft liveCategoryDraft = (LiveCategoryDraft) obj;
        Set set = MainActivity.contentTypes;
        k1.Intrinsics.e(liveCategoryDraft, "draft");
        ArrayList groups = liveCategoryDraft.groups;
        MainActivity mainActivity = this.activity;
        boolean saved = false;
        if (!mainActivity.isLoading2 && mainActivity.isEpgAvailable && k1.Intrinsics.a(mainActivity.currentSource, this.source) && k1.Intrinsics.a(mainActivity.contentType2, this.key) && this.generation == mainActivity.resetCount) {
            PinManager appSettings = mainActivity.appSettings;
            if (appSettings == null) {
                k1.Intrinsics.g("appSettings");
                throw null;
            }
            // With a PIN configured, saving requires force. Otherwise it returns false without
            // saving.
            if (!appSettings.isPinConfigured() || this.force) {
                Object result;
                try {
                    LibraryStore libraryStore = mainActivity.libraryPreferences;
                    if (libraryStore == null) {
                        k1.Intrinsics.g("libraryPreferences");
                        throw null;
                    }
                    // The third argument is true when the groups differ from the last successfully
                    // saved groups.
                    libraryStore.saveDraft(str, liveCategoryDraft, !groups.equals(ref.j));
                    result = X0.Unit.a;
                } catch (Throwable th) {
                    result = new X0.Failure(th);
                }
                // A null from X0.Result.a counts as success. Only then are both refs updated and
                // playback stopped. A failure keeps the old refs and shows a toast.
                if (X0.Result.a(result) == null) {
                    ref.j = groups;
                    this.draftRef.j = liveCategoryDraft;
                    mainActivity.stopPlayback();
                    saved = true;
                } else {
                    mainActivity.showToast(LocalizedStrings.a(mainActivity, "Could not save changes."));
                }
            }
        }
        return saved;
    }
}
