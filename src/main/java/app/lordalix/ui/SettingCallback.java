package app.lordalix.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import app.lordalix.MainActivity;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A single callback type multiplexed by kind. receiver and argument are cast differently for each
 * kind, so every constructor call must pass the types its kind expects.
 */
public final class SettingCallback implements j1.l_2 {
    public final int kind;
    public final Object receiver;
    public final Object argument;

    /**
     * Always sets kind 3, with the modes list as the argument. The menu parameter is not stored.
     */
    public SettingCallback(MainActivity mainActivity, List modes, OptionsMenu menu) {
        this.kind = 3;
        this.receiver = mainActivity;
        this.argument = modes;
    }

    @Override
    public final Object a(Object obj) {
        int white = -1;
        X0.g_2 unit = X0.g_2.a;
        Object argument = this.argument;
        Object receiver = this.receiver;
        switch (this.kind) {
            case 0: {
                String key = (String) obj;
                k1.f_2.e(key, "key");
                ((EpgDialog) receiver).dismiss();
                ((SelectionListener) argument).onSelected(key);
                return unit;
            }
            case 1:
                if ((Boolean) obj) {
                    ListPanel listPanel = (ListPanel) receiver;
                    // Reloads only on true, then reselects the item named by the argument and
                    // redraws.
                    listPanel.items = listPanel.repository.loadItems(listPanel.source);
                    listPanel.select((String) argument);
                    listPanel.refresh();
                }
                return unit;
            case 2: {
                boolean enabled = (Boolean) obj;
                ((AudioPreferences) receiver).prefs.edit().putBoolean("prefer_dolby", enabled).apply();
                ((SettingsRefresher) argument).refresh();
                return unit;
            }
            case 3: {
                int index = (Integer) obj;
                // The index must lie within the modes list.
                String mode = (String) ((List) argument).get(index);
                MainActivity mainActivity = (MainActivity) receiver;
                // The mode is applied in memory before saving, so a failed save still keeps it for
                // this session, as the toast says.
                mainActivity.selectedGroup = mode;
                mainActivity.groupList();
                Object saveResult;
                try {
                    PictureModePrefs pictureModePrefs = mainActivity.picturePreferences;
                    if (pictureModePrefs == null) {
                        k1.f_2.g("picturePreferences");
                        throw null;
                    }
                    pictureModePrefs.setMode(mainActivity.selectedGroup);
                    saveResult = unit;
                } catch (Throwable th) {
                    saveResult = new X0.b_2(th);
                }
                if (X0.c_2.a(saveResult) != null) {
                    mainActivity.showToast(LocalizedStrings.translate(mainActivity,
                            "Picture size applied for this session; preference could not be saved."));
                }
                return unit;
            }
            case 4: {
                String group = (String) obj;
                k1.f_2.e(group, "group");
                if (q1.k_2.t0(((CatalogView) receiver).getTitleQuery())) {
                    ((MainActivity) argument).selectedCategory2 = group;
                }
                return unit;
            }
            case 5: {
                boolean focused = (Boolean) obj;
                TextView textView = (TextView) receiver;
                if (textView != null) {
                    // Either text view may be null; each one is recoloured independently.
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
                GradientDrawable drawable = focused ? SettingsContentView.roundedBackground(settingsContentView, -14873842, 6.0F, -1, 8)
                        : SettingsContentView.roundedBackground(settingsContentView, -14873842, 6.0F, -8773848, 8);
                TextView textView = (TextView) receiver;
                textView.setBackground(drawable);
                textView.setTextColor(Color.rgb(255, 154, 161));
                return unit;
            }
            case 7: {
                Bitmap bitmap = (Bitmap) obj;
                k1.f_2.e(bitmap, "it");
                ((Dialog) receiver).getClass();
                ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
                ImageView imageView = (ImageView) argument;
                imageView.setScaleType(scaleType);
                // Non-landscape images are scaled down to a 24px wide thumbnail
                if (!(bitmap.getWidth() >= bitmap.getHeight() * 1.2F)) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 24,
                            Y0.m_2.m((int) (bitmap.getHeight() * 24L / bitmap.getWidth()), 1, 48), true);
                    k1.f_2.b(bitmap);
                }
                imageView.setImageBitmap(bitmap);
                return unit;
            }
            case 8: {
                Bitmap bitmap = (Bitmap) obj;
                k1.f_2.e(bitmap, "bitmap");
                MyListView myListView = (MyListView) receiver;
                if (myListView.active) {
                    ArtworkRequest artworkRequest = (ArtworkRequest) argument;
                    long generation = myListView.generation;
                    // Bitmaps that arrive for an earlier generation, or after the view went
                    // inactive, are dropped.
                    if (artworkRequest.generation == generation) {
                        artworkRequest.view.setImageBitmap(bitmap);
                    }
                }
                return unit;
            }
            case 9: {
                j1.l_2 accept = (j1.l_2) obj;
                k1.f_2.e(accept, "accept");
                CategoryIndexCache categoryIndexCache = (CategoryIndexCache) receiver;
                LinkedHashMap groupIds = categoryIndexCache.groupIds;
                String group = (String) argument;
                for (String groupId : (Iterable<String>) Y0.A_2.c0(groupIds, group)) {
                    // Each enqueued lookup gets a kind-10 callback that filters its entries down
                    // to this group.
                    SettingCallback callback = new SettingCallback(group, accept, 10);
                    categoryIndexCache.indexUpdater.enqueue(categoryIndexCache.categoryIndex, groupId, callback);
                }
                return unit;
            }
            default: {
                ChannelEntry channelEntry = (ChannelEntry) obj;
                k1.f_2.e(channelEntry, "entry");
                String group = channelEntry.group;
                String targetGroup = (String) receiver;
                // Entries already in the target group pass unchanged. Entries in Other are copied
                // into the target group first. All other entries are dropped.
                if (k1.f_2.a(group, targetGroup) || k1.f_2.a(group, "Other")) {
                    ChannelEntry matched = k1.f_2.a(group, "Other") ? ChannelEntry.withGroup(channelEntry, targetGroup) : channelEntry;
                    ((j1.l_2) argument).a(matched);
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
