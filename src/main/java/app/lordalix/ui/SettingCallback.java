/*
 * Single Function1 whose kind code, from 0 to 9 with every other value taken as the default,
 * selects one of several unrelated callbacks. The receiver and argument fields are cast to
 * whatever that kind expects. Callers must pair the kind with matching object types, or the casts
 * inside invoke throw ClassCastException. Kind 9 creates default-kind instances to filter category
 * entries, so those two kinds work together.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import app.lordalix.MainActivity;

import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
public final class SettingCallback implements Function1 {
    public final int kind;
    public final Object receiver;
    public final Object argument;

    /**
     * Always creates kind 3, storing the activity and the picture-mode list. The menu parameter is
     * not kept.
     */
    public SettingCallback(MainActivity mainActivity, List modes, ChannelRepository menu) {
        this.kind = 3;
        this.receiver = mainActivity;
        this.argument = modes;
    }

    @Override
    public final Object invoke(Object obj) {
        int white = -1;
        Unit unit = Unit.INSTANCE;
        Object argument = this.argument;
        Object receiver = this.receiver;
        switch (this.kind) {
            case 0: {
                String key = (String) obj;
                Intrinsics.checkNotNullParameter(key, "key");
                ((ChannelDialog) receiver).dismiss();
                ((NavItem) argument).onSelected(key);
                return unit;
            }
            case 1:
                // Only a true value reloads the panel's items, reselects the stored key and
                // redraws. False does nothing.
                if ((Boolean) obj) {
                    ListPanel listPanel = (ListPanel) receiver;
                    listPanel.items = listPanel.repository.loadItems(listPanel.source);
                    listPanel.select((String) argument);
                    listPanel.refresh();
                }
                return unit;
            case 2: {
                boolean enabled = (Boolean) obj;
                ((PlaybackSettings) receiver).prefs.edit().putBoolean("prefer_dolby", enabled).apply();
                ((PlayerTask) argument).refresh();
                return unit;
            }
            case 3: {
                int index = (Integer) obj;
                // The integer picks a mode from the stored list, so it must be a valid index or
                // get throws.
                String mode = (String) ((List) argument).get(index);
                MainActivity mainActivity = (MainActivity) receiver;
                mainActivity.pictureMode = mode;
                // The in-memory mode is set and the list regrouped before saving, so the new size
                // shows even when saving fails.
                mainActivity.groupList();
                Object saveResult;
                try {
                    PictureModePrefs pictureModePrefs = mainActivity.picturePreferences;
                    if (pictureModePrefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("picturePreferences");
                        throw null;
                    }
                    pictureModePrefs.setMode(mainActivity.pictureMode);
                    saveResult = unit;
                } catch (Throwable th) {
                    saveResult = new Result.Failure(th);
                }
                // A failed save, including a missing picturePreferences, only shows a toast. The
                // session keeps the chosen mode.
                if ((saveResult instanceof Result.Failure ? ((Result.Failure) saveResult).exception : null) != null) {
                    mainActivity.showToast(LocalizedStrings.translate(mainActivity,
                            "Picture size applied for this session; preference could not be saved."));
                }
                return unit;
            }
            case 4: {
                String group = (String) obj;
                Intrinsics.checkNotNullParameter(group, "group");
                // The group becomes selectedCategory2 only while the title search is blank, so an
                // active search keeps its results.
                if (StringsKt.isBlank(((AppHost) receiver).getTitleQuery())) {
                    ((MainActivity) argument).selectedCategory2 = group;
                }
                return unit;
            }
            case 5: {
                boolean focused = (Boolean) obj;
                TextView textView = (TextView) receiver;
                if (textView != null) {
                    // Each text view is optional and skipped when null. Focus turns both white and
                    // blur restores their separate gray tones.
                    textView.setTextColor(focused ? -1 : Color.rgb(214, 214, 220));
                }
                TextView textView2 = (TextView) argument;
                if (textView2 != null) {
                    textView2.setTextColor(!focused ? Color.rgb(108, 108, 118) : white);
                }
                return unit;
            }
            case 6: {
                boolean focused = (Boolean) obj;
                SettingsContentView settingsContentView = (SettingsContentView) argument;
                // Both states share fill and radius and differ only in the fourth argument. The
                // text color is set the same in either state.
                GradientDrawable drawable = focused ? SettingsContentView.roundedBackground(settingsContentView, -14873842, 6.0F, -1, 8)
                        : SettingsContentView.roundedBackground(settingsContentView, -14873842, 6.0F, -8773848, 8);
                TextView textView = (TextView) receiver;
                textView.setBackground(drawable);
                textView.setTextColor(Color.rgb(255, 154, 161));
                return unit;
            }
            case 7: {
                Bitmap bitmap = (Bitmap) obj;
                Intrinsics.checkNotNullParameter(bitmap, "it");
                ((Dialog) receiver).getClass();
                ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
                ImageView imageView = (ImageView) argument;
                imageView.setScaleType(scaleType);
                // Non-landscape images are scaled down to a 24px wide thumbnail
                if (!(bitmap.getWidth() >= bitmap.getHeight() * 1.2F)) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 24,
                            RangesKt.coerceIn((int) (bitmap.getHeight() * 24L / bitmap.getWidth()), 1, 48), true);
                    Intrinsics.checkNotNull(bitmap);
                }
                imageView.setImageBitmap(bitmap);
                return unit;
            }
            case 8: {
                Bitmap bitmap = (Bitmap) obj;
                Intrinsics.checkNotNullParameter(bitmap, "bitmap");
                MyListView myListView = (MyListView) receiver;
                // The bitmap is applied only while the list is active and the request's generation
                // still matches. Results from an older generation are dropped.
                if (myListView.active) {
                    ArtworkRequest artworkRequest = (ArtworkRequest) argument;
                    long generation = myListView.generation;
                    if (artworkRequest.generation == generation) {
                        artworkRequest.view.setImageBitmap(bitmap);
                    }
                }
                return unit;
            }
            case 9: {
                Function1 accept = (Function1) obj;
                Intrinsics.checkNotNullParameter(accept, "accept");
                CategoryIndexCache categoryIndexCache = (CategoryIndexCache) receiver;
                LinkedHashMap groupIds = categoryIndexCache.groupIds;
                String group = (String) argument;
                // MapsKt.getValue throws NoSuchElementException when the group has no entry in
                // groupIds.
                for (String groupId : (Iterable<String>) MapsKt.getValue(groupIds, group)) {
                    // Each group id gets a default-kind callback that filters entries for this
                    // group before passing them to accept.
                    SettingCallback callback = new SettingCallback(group, accept, 10);
                    categoryIndexCache.indexUpdater.invoke(categoryIndexCache.categoryIndex, groupId, callback);
                }
                return unit;
            }
            default: {
                ChannelEntry channelEntry = (ChannelEntry) obj;
                Intrinsics.checkNotNullParameter(channelEntry, "entry");
                String group = channelEntry.group;
                String targetGroup = (String) receiver;
                // Entries of the target group pass unchanged. Entries in "Other" are copied into
                // the target group. All other entries are dropped.
                if (Intrinsics.areEqual(group, targetGroup) || Intrinsics.areEqual(group, "Other")) {
                    ChannelEntry matched = Intrinsics.areEqual(group, "Other") ? ChannelEntry.withGroup(channelEntry, targetGroup) : channelEntry;
                    ((Function1) argument).invoke(matched);
                }
                return unit;
            }
        }
    }

    public SettingCallback(Object receiver, Object argument, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }
}
