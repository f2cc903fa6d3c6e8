package app.lordalix.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;

import app.util.GroupProvider;

/**
 * Two jobs under one name:
 * Runnable (kind 14; Context, message): shows the message as a short toast (posted on the main
 *   handler, e.g. a failed subtitle-account sign-in).
 * Click listener (MyListView, kind key "movie" or "series", its group button): opens the group
 *   picker of that kind below the button; picking a group shows it in a catalog view inside My List
 *   (CallbackTask kind 3). Without that list in memory the stored catalogue's groups are offered
 *   (MainActivity.showStoredGroups); with neither a toast asks to load the section first.
 */
public final class MyListClickListener implements Runnable, View.OnClickListener {
    public final int kind;
    public final Context context;
    public final String message;
    public final MyListView view;
    public final String groupKind;
    public final Button button;

    public MyListClickListener(Context context, String message, int kind) {
        this.kind = kind;
        this.context = context;
        this.message = message;
        this.view = null;
        this.groupKind = null;
        this.button = null;
    }

    public MyListClickListener(MyListView view, String groupKind, Button button) {
        this.kind = 0;
        this.context = view.getContext();
        this.message = null;
        this.view = view;
        this.groupKind = groupKind;
        this.button = button;
    }

    @Override
    public final void run() {
        Toast.makeText(this.context, this.message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onClick(View clicked) {
        MyListView page = this.view;
        if (page == null || page.listener == null || !page.active) {
            return;
        }
        GroupProvider provider = page.listener;
        AppHost catalog = provider.invoke(this.groupKind);
        List groups = catalog != null ? catalog.groups : null;
        // Not in memory: the stored catalogue's groups, the one picked loaded then (GroupDownloadTask).
        if (groups == null && !page.activity.showStoredGroups(page, this.button, this.groupKind)) {
            Toast.makeText(this.context, LocalizedStrings.translate(page.activity, "Load a playlist section first."), Toast.LENGTH_SHORT).show();
            return;
        }
        if (groups == null) {
            return;
        }
        page.showGroupPicker(this.button, this.groupKind, groups, new CallbackTask(page, this.groupKind, catalog, page.resolver, 3));
    }
}
