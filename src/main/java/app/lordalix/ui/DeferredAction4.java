/*
 * Runs one of several deferred actions chosen by kind, so a single Runnable type can be posted to
 * handlers. The actions are: start a search, invoke a dialog callback only while its request token
 * is still current, load subtitle episodes and post the result back, scroll a section row to an
 * entry, or send a ListenerSet event. target and payload hold the objects the chosen kind needs,
 * and index holds a position, token or event flag depending on the kind.
 */
package app.lordalix.ui;

import android.app.Dialog;

import androidx.media3.common.util.ListenerSet;
import androidx.recyclerview.widget.RecyclerView;

import app.subtitles.SubtitleSourceHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;

public final class DeferredAction4 implements Runnable {
    /**
     * 0 starts a search, 1 and 2 are token-guarded callbacks, 3 loads episodes, and 4 scrolls. Any
     * other value sends a ListenerSet event.
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    public final int index;

    public DeferredAction4(Object target, int index, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    /**
     * Builds a kind 0 action that starts a search for query with the given index.
     */
    public DeferredAction4(int index, SearchPage searchPage, String query) {
        this.kind = 0;
        this.target = searchPage;
        this.payload = query;
        this.index = index;
    }

    /**
     * For kinds 1 and 2, index is the token the dialog must still hold when the action runs.
     */
    public DeferredAction4(int index, Dialog dialog, Function0 callback, int kind) {
        this.kind = kind;
        this.index = index;
        this.target = dialog;
        this.payload = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SearchPage.startSearch(this.index, (SearchPage) this.target, (String) this.payload);
                break;
            case 1:
                SubtitleSearchDialog languagePicker = (SubtitleSearchDialog) this.target;
                // A callback whose index no longer equals searchGeneration, or one arriving after
                // the dialog closed, is dropped.
                if (this.index == languagePicker.searchGeneration && languagePicker.isShowing()) {
                    ((Function0) this.payload).invoke();
                    break;
                }
                break;
            case 2:
                SubtitleSheetDialog subtitleSheetDialog = (SubtitleSheetDialog) this.target;
                if (this.index == subtitleSheetDialog.loadToken && subtitleSheetDialog.isShowing()) {
                    ((Function0) this.payload).invoke();
                    break;
                }
                break;
            case 3:
                SubtitleSheetDialog sheetDialog = (SubtitleSheetDialog) this.target;
                String source = (String) this.payload;
                Object result;
                // Any throwable from the fetch is captured as Result.Failure, so a result is still
                // posted back to the dialog.
                try {
                    SubtitleSourceHelper subtitleSourceHelper = new SubtitleSourceHelper(13, source);
                    Object loaded;
                    try {
                        // A failed sign-in gives a null session instead of aborting, and the fetch
                        // proceeds without it.
                        loaded = sheetDialog.apiKeyProvider.signIn(subtitleSourceHelper);
                    } catch (Throwable e) {
                        loaded = new Result.Failure(e);
                    }
                    Session session = (Session) (loaded instanceof Result.Failure ? null : loaded);
                    Object lock = ResultCache.lock;
                    result = ResultCache.fetchEpisodes(source, SubtitleQuery.copy(sheetDialog.player.getSearchResults(), null, null, null, null, EmptyList.INSTANCE, 255), subtitleSourceHelper, session, 4);
                } catch (Throwable e) {
                    result = new Result.Failure(e);
                }
                // The result is delivered through a kind 2 action on the main handler. It
                // therefore applies only if loadToken still equals index and the dialog is still
                // showing.
                sheetDialog.mainHandler.post(new DeferredAction4(this.index, sheetDialog, new DeferredAction(result, sheetDialog, 10), 2));
                break;
            case 4:
                AppHost catalogView = (AppHost) this.target;
                RecyclerView entryList = null;
                // No view holder exists for a row that is not laid out. In that case the scroll is
                // skipped without an error.
                RecyclerView.ViewHolder holder = catalogView.groupView.findViewHolderForAdapterPosition(this.index);
                SectionViewHolder sectionViewHolder;
                if (holder instanceof SectionViewHolder) {
                    sectionViewHolder = (SectionViewHolder) holder;
                } else {
                    sectionViewHolder = null;
                }
                if (sectionViewHolder != null) {
                    entryList = sectionViewHolder.list;
                }
                // getOrNull returns null for an index outside the section list.
                Pair section = (Pair) CollectionsKt.getOrNull((List) catalogView.sections, this.index);
                if (section != null) {
                    List entries = (List) section.getSecond();
                    if (entries != null) {
                        int position = entries.indexOf((ChannelEntry) this.payload);
                        if (entryList != null) {
                            entryList.scrollToPosition(position);
                            // Posted to the list so the focus step runs on a later pass, after the
                            // scroll request.
                            entryList.post(new ScrollFocusRunnable(entryList, position, 0));
                        }
                    }
                }
                break;
            default:
                // Media3's ListenerSet.ListenerHolder (the element type of the holder set) is private, so
                // this kind takes the ListenerSet itself and sends the event through its public API,
                // which runs the same per-holder step (released holders skipped, flag -1 not recorded).
                ((ListenerSet<Object>) this.target).sendEvent(this.index, (ListenerSet.Event<Object>) this.payload);
                break;
        }
    }
}
