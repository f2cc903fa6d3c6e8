/*
 * Turns a numeric kind into one parameterless action on the main activity, so one Function0 class
 * can back many menu entries, key bindings and callbacks. Each instance stores its kind and
 * activity when it is built, and invoke dispatches on kind at every call. Most branches open a
 * dialog, show a toast or call one activity method, then return Unit. Two branches return values
 * instead: kind 0 yields a new AesGcmCipher and kind 25 a Pair of the player container's width and
 * height. Several kinds perform the same call, and any kind outside 0–28 runs the website
 * fallback.
 */
package app.lordalix.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.lordalix.MainActivity;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Future;

import kotlin.Result;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
public final class ActionRunner implements Function0 {
    /**
     * Set once in the constructor and read by invoke at every call, so one instance always
     * performs the same action.
     */
    public final int kind;
    /**
     * Activity that every branch reads or drives; branches that touch appSettings or
     * videoView-like fields expect them to be assigned already.
     */
    public final MainActivity activity;

    // Always builds the action that opens the privacy page.
    public ActionRunner(ChannelRepository channelRepository, MainActivity mainActivity) {
        this.kind = 14;
        this.activity = mainActivity;
    }

    /**
     * Accepts any int as kind without a range check.
     */
    public ActionRunner(MainActivity mainActivity, int n) {
        this.kind = n;
        this.activity = mainActivity;
    }

    /**
     * Callers get Unit from most kinds but must cast the result for kind 0 (an AesGcmCipher) and
     * kind 25 (a Pair of Integer).
     */
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                // The cipher is built on the application context, not the activity; a null context
                // fails the Kotlin null check with NullPointerException.
                Context context = mainActivity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
                return new AesGcmCipher(context);
            }
            case 1: {
                Object object = null;
                // Linear search for the first item tagged "playback-my"; each visited element is
                // cast to UnderlineButton before its tag is read, so any other type in
                // focusableItems throws ClassCastException when reached.
                Iterator iterator2 = this.activity.focusableItems.iterator();
                while (iterator2.hasNext()) {
                    Object object2 = iterator2.next();
                    if (Intrinsics.areEqual(((UnderlineButton) object2).getTag(), "playback-my")) {
                        object = object2;
                        break;
                    }
                }
                View view = (UnderlineButton) object;
                // If no item carries the tag, focus stays where it is and the branch still returns
                // Unit.
                if (view != null) {
                    view.requestFocus();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                // Kinds 2, 7, 16 and 28 all make this same call.
                PlaylistUtil.showSubtitleSettings(this.activity);
                return Unit.INSTANCE;
            }
            case 3: {
                this.activity.showXmltvDialog();
                return Unit.INSTANCE;
            }
            case 4: {
                // Kind 4 passes 1 to showTrackDialog; kinds 5, 17 and 23 pass 3.
                this.activity.showTrackDialog(1);
                return Unit.INSTANCE;
            }
            case 5: {
                this.activity.showTrackDialog(3);
                return Unit.INSTANCE;
            }
            case 6: {
                // Kinds 6 and 26 both open this dialog; kind 21 opens showSubtitleDialog instead.
                this.activity.showSubtitleDialog2();
                return Unit.INSTANCE;
            }
            case 7: {
                PlaylistUtil.showSubtitleSettings(this.activity);
                return Unit.INSTANCE;
            }
            case 8: {
                MainActivity mainActivity = this.activity;
                PinManager appSettings = mainActivity.appSettings;
                // appSettings is read straight from the activity field; if it is not assigned yet,
                // UninitializedPropertyAccessException is thrown instead of the action being
                // skipped.
                if (appSettings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                    throw null;
                }
                // With a PIN already set, the user first enters the current one, handled by
                // callback kind 18; with none set, the dialog collects a new PIN through action
                // kind 3.
                if (appSettings.isPinConfigured()) {
                    mainActivity.showPinDialog(LocalizedStrings.translate(mainActivity, "Current PIN"), new MainActivityCallback(mainActivity, 18));
                } else {
                    mainActivity.showPinDialog(LocalizedStrings.translate(mainActivity, "New PIN (4–12 digits)"), new MainActivityAction2(mainActivity, null, 3));
                }
                return Unit.INSTANCE;
            }
            case 9: {
                MainActivity mainActivity = this.activity;
                // Three guards run in this order, and each failure ends in a toast: a loaded
                // section with at least one channel, no active series query, and a configured
                // parental PIN.
                if (!(mainActivity.currentSource != null && !mainActivity.channelList2.isEmpty())) {
                    mainActivity.showToast(LocalizedStrings.translate(mainActivity, "Load a playlist section first."));
                    return Unit.INSTANCE;
                }
                if (mainActivity.currentQuery != null) {
                    mainActivity.showToast(LocalizedStrings.translate(mainActivity, "Return to the series catalogue to manage its categories."));
                    return Unit.INSTANCE;
                }
                PinManager appSettings = mainActivity.appSettings;
                if (appSettings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                    throw null;
                }
                if (!appSettings.isPinConfigured()) {
                    mainActivity.showToast(LocalizedStrings.translate(mainActivity, "Set a parental PIN first."));
                    return Unit.INSTANCE;
                }
                // The key ties the locked-category set to the current section; the same string is
                // handed to the Save listener together with the edited set.
                String string = mainActivity.currentKey();
                ArrayList categories = PlaylistUtilsKt.groupByCategory(mainActivity.channelList2);
                PinManager settings = mainActivity.appSettings;
                if (settings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appSettings");
                    throw null;
                }
                // toMutableSet makes a new set, so SelectionListener and the Save listener work on
                // this copy and the collection returned by getCategories is not changed here.
                Set set = CollectionsKt.toMutableSet(settings.getCategories(string));
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity).setTitle(LocalizedStrings.translate(mainActivity, "Locked categories"));
                // Labels and checked flags follow the index order of categories; toArray into
                // String[] throws ArrayStoreException if groupByCategory returns anything but
                // strings.
                CharSequence[] items = (CharSequence[]) categories.toArray(new String[0]);
                // For categories [News, Kids, Sports] with Kids locked this yields [false, true,
                // false], which is then unboxed into booleanArray for setMultiChoiceItems.
                ArrayList checkedList = new ArrayList(CollectionsKt.collectionSizeOrDefault(categories, 10));
                for (String category : (ArrayList<String>) categories) {
                    checkedList.add(Boolean.valueOf(set.contains(category)));
                }
                boolean[] booleanArray = new boolean[checkedList.size()];
                int n = 0;
                Iterator iterator4 = checkedList.iterator();
                while (iterator4.hasNext()) {
                    boolean bl = (Boolean) iterator4.next();
                    booleanArray[n] = bl;
                    ++n;
                }
                // Cancel has no listener, so dismissing the dialog just drops the copy; Save hands
                // the key and the copy to listener kind 5.
                builder.setMultiChoiceItems(items, booleanArray, new SelectionListener(set, categories))
                        .setPositiveButton(LocalizedStrings.translate(mainActivity, "Save"), new DialogClickListener(mainActivity, string, set, 5))
                        .setNegativeButton(LocalizedStrings.translate(mainActivity, "Cancel"), null).show();
                return Unit.INSTANCE;
            }
            case 10: {
                MainActivity mainActivity = this.activity;
                CacheKey episode = mainActivity.currentSource;
                if (episode == null) {
                    mainActivity.showToast(LocalizedStrings.translate(mainActivity, "Choose a playlist first."));
                    return Unit.INSTANCE;
                }
                // Only a source whose type is exactly "xtream" continues; any other type,
                // including a different letter case, gets the toast.
                if (!Intrinsics.areEqual(episode.type, "xtream")) {
                    mainActivity.showToast(LocalizedStrings.translate(mainActivity, "Provider formats are available for Xtream sources only."));
                    return Unit.INSTANCE;
                }
                Dialog loadingDialog = mainActivity.loadingDialog;
                // Pre-increment gives each request a new, higher id (for example 4 becomes 5); the
                // task receives it with the loading dialog and the source as they are at this
                // moment.
                int n = ++mainActivity.formatRequestId;
                GroupListSource groupListSource = mainActivity.createSource();
                // The format fetch runs on the background executor, so invoke returns before any
                // result arrives.
                mainActivity.backgroundExecutor.execute(new MainActivityTask(mainActivity, episode, groupListSource, n, loadingDialog));
                return Unit.INSTANCE;
            }
            case 11: {
                this.activity.showMenu();
                return Unit.INSTANCE;
            }
            case 12: {
                MainActivity mainActivity = this.activity;
                AppHost spatialFocusHost = mainActivity.focusHost;
                // Reset runs in a fixed order: the focus host is cleared, a running refresh is
                // cancelled, and the list cache is emptied under its own lock before the reload
                // task is queued.
                if (spatialFocusHost != null) {
                    spatialFocusHost.clear();
                }
                Future refreshTask = mainActivity.refreshTask;
                if (refreshTask != null) {
                    // cancel(true) may interrupt a refresh that is running; one that already
                    // finished is unaffected.
                    refreshTask.cancel(true);
                }
                ListCache cache = mainActivity.clock;
                synchronized (cache.lock) {
                    cache.invalidateAll();
                }
                CacheKey episode = mainActivity.currentSource;
                // currentSource may be null here; the task receives it as it is.
                mainActivity.backgroundExecutor.execute(new PlaylistActionTask(episode, mainActivity));
                mainActivity.isBusy = false;
                mainActivity.gestureDetector.reset();
                Future pendingTask = mainActivity.pendingTask;
                if (pendingTask != null) {
                    pendingTask.cancel(true);
                }
                // The generation rises by one on each clear, for example 3 to 4; the epg map is
                // then emptied while holding its own monitor.
                mainActivity.reloadGeneration = mainActivity.reloadGeneration + 1;
                synchronized (mainActivity.epgCache) {
                    mainActivity.epgCache.clear();
                }
                // Only catalogue state is reset; this branch never touches the player.
                mainActivity.showToast(LocalizedStrings.translate(mainActivity, "Catalogue cache cleared. Current playback is unchanged."));
                return Unit.INSTANCE;
            }
            case 13: {
                MainActivity mainActivity = this.activity;
                // The wipe runs only from the Wipe button through handler kind 4; Cancel has no
                // listener and just closes the dialog.
                AlertDialog dialog = new AlertDialog.Builder(mainActivity).setTitle(LocalizedStrings.translate(mainActivity, "Clear all data")).setMessage(LocalizedStrings.translate(mainActivity, "This permanently removes every playlist, parental PIN, cache and preference stored on this device. Continue?")).setNegativeButton(LocalizedStrings.translate(mainActivity, "Cancel"), null).setPositiveButton(LocalizedStrings.translate(mainActivity, "Wipe"), new DialogClickHandler2(mainActivity, 4)).create();
                Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");
                mainActivity.showDialog(dialog);
                return Unit.INSTANCE;
            }
            case 14: {
                MainActivity mainActivity = this.activity;
                Unit unit = Unit.INSTANCE;
                Object result;
                try {
                    // Parsing and startActivity both sit inside the try, so any Throwable, such as
                    // ActivityNotFoundException when nothing handles ACTION_VIEW, is caught here.
                    Uri uri = Uri.parse(mainActivity.getBaseUrl() + "/privacy");
                    mainActivity.startActivity(new Intent("android.intent.action.VIEW", uri));
                    result = unit;
                } catch (Throwable throwable) {
                    result = new Result.Failure(throwable);
                }
                // Works like Kotlin runCatching: a failure shows a toast and the branch still
                // returns Unit, so the exception never reaches callers.
                if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
                    mainActivity.showToast(LocalizedStrings.translate(mainActivity, "No app can open the privacy page."));
                }
                return unit;
            }
            case 15: {
                MainActivity mainActivity = this.activity;
                String string = LocalizedStrings.translate(mainActivity, "This application is an empty media player and does not provide or include any media or content. Users must provide their own legally obtained playlists.");
                // The order of these four labels fixes the item index that DialogClickHandler kind
                // 1 receives on a tap; the disclaimer text goes to the same handler.
                String[] array = new String[4];
                array[0] = LocalizedStrings.translate(mainActivity, "Disclaimer");
                array[1] = LocalizedStrings.translate(mainActivity, "Open-source notices");
                array[2] = LocalizedStrings.translate(mainActivity, "Supported formats on this device");
                array[3] = LocalizedStrings.translate(mainActivity, "Playback / audio details");
                Collection collection = ArraysKt.asList(array);
                DialogClickHandler dialogClickHandler = new DialogClickHandler(mainActivity, string, 1);
                // The title string is used as it is, without translate.
                AlertDialog dialog = new AlertDialog.Builder(mainActivity).setTitle("KURDSMART").setItems((CharSequence[]) collection.toArray(new String[0]), dialogClickHandler).setNegativeButton(LocalizedStrings.translate(mainActivity, "Close"), null).create();
                Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");
                mainActivity.showDialog(dialog);
                return Unit.INSTANCE;
            }
            case 16: {
                PlaylistUtil.showSubtitleSettings(this.activity);
                return Unit.INSTANCE;
            }
            case 17: {
                this.activity.showTrackDialog(3);
                return Unit.INSTANCE;
            }
            case 18: {
                this.activity.resetChannelRow();
                return Unit.INSTANCE;
            }
            case 19: {
                MainActivity mainActivity = this.activity;
                // Posted to mainHandler rather than run directly, so the player task runs on that
                // handler's thread after invoke has returned.
                mainActivity.mainHandler.post(new PlayerTask2(mainActivity, 10));
                return Unit.INSTANCE;
            }
            case 20: {
                // Kinds 20 and 27 both turn auto-zap off.
                this.activity.setAutoZap(false);
                return Unit.INSTANCE;
            }
            case 21: {
                this.activity.showSubtitleDialog();
                return Unit.INSTANCE;
            }
            case 22: {
                // Kinds 22 and 24 both refresh the key bar.
                this.activity.updateKeyBar();
                return Unit.INSTANCE;
            }
            case 23: {
                this.activity.showTrackDialog(3);
                return Unit.INSTANCE;
            }
            case 24: {
                this.activity.updateKeyBar();
                return Unit.INSTANCE;
            }
            case 25: {
                MainActivity mainActivity = this.activity;
                View view = mainActivity.playerContainer;
                // Without a playerContainer both sizes are 0, giving Pair(0, 0); a view that has
                // not been laid out yet also reports 0.
                Integer n = view != null ? Integer.valueOf(view.getWidth()) : 0;
                View view2 = mainActivity.playerContainer;
                Integer n2 = view2 != null ? Integer.valueOf(view2.getHeight()) : 0;
                return new Pair<Integer, Integer>(n, n2);
            }
            case 26: {
                this.activity.showSubtitleDialog2();
                return Unit.INSTANCE;
            }
            case 27: {
                this.activity.setAutoZap(false);
                return Unit.INSTANCE;
            }
            case 28: {
                PlaylistUtil.showSubtitleSettings(this.activity);
                return Unit.INSTANCE;
            }
        }
        // Reached by every kind not in 0–28. Opens the website unless StringsKt.isBlank holds for
        // footerText; in that case it shows a toast instead.
        MainActivity mainActivity = this.activity;
        if (!StringsKt.isBlank(mainActivity.footerText)) {
            MainActivity.openWebsite(mainActivity);
            return Unit.INSTANCE;
        }
        mainActivity.showToast(LocalizedStrings.translate(mainActivity, "Could not reach portal.example. Check the connection and try again."));
        return Unit.INSTANCE;
    }

    /** Runs the action (= invoke; SubtitleSearchDialog's mediaSelector.select()). */
    public final Object select() {
        return invoke();
    }
}
