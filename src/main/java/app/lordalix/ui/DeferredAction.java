/*
 * Packs a deferred call as a Function0: the constructor stores two arguments and a kind number,
 * and invoke casts both arguments to the types that kind expects and performs one small action on
 * them. Most kinds act on dialogs, the main activity or subtitle sheets and return Unit. Kind 17
 * returns the result of fetchCategories, and any kind not listed, including negative ones, returns
 * a regex match. A mismatched argument object fails with a ClassCastException when invoke runs,
 * not at construction.
 */
package app.lordalix.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

import kotlin.Pair;
import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

// Runs one of several small deferred actions, chosen by kind.
public final class DeferredAction
    implements Function0
{
    /**
     * Selects the switch branch in invoke; first and second mean different things for each kind.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Arguments come first and the kind comes last; nothing is checked here.
     */
    public DeferredAction(Object obj, Object obj1, int i)
    {
        kind = i;
        first = obj;
        second = obj1;
    }

    @Override
    public final Object invoke()
    {
        // Empty list used as the fallback when a dialog holds a null list, in kinds 13 and 15.
        List list = EmptyList.INSTANCE;
        Unit unit = Unit.INSTANCE;
        Object obj = first;
        Object obj1 = second;
        switch (kind)
        {
        // Notifies the listener that the category editor closed, passing that dialog as the
        // DialogInterface.
        case 0:
            ((DialogInterface.OnDismissListener)obj).onDismiss((CategoryEditorDialog)obj1);
            return unit;

        case 1:
        {
            DefaultAnalyticsCollector dispatcher = (DefaultAnalyticsCollector)obj;
            BackgroundTask task = (BackgroundTask)obj1;
            // Detaches the task from the analytics collector so it receives no further events from
            // it.
            dispatcher.removeListener((AnalyticsListener)(Object)task);
            return unit;
        }

        case 2:
            ((MainActivity)obj).handleSelection((String)obj1);
            return unit;

        case 3:
        {
            MainActivity mainactivity = (MainActivity)obj;
            Intent intent = (Intent)obj1;
            try
            {
                mainactivity.startActivityForResult(intent, mainactivity.voiceRequestCode);
            }
            catch (Throwable throwable)
            {
                // the request is silently dropped when it cannot be started
            }
            return unit;
        }

        case 4:
        {
            MainActivity mainactivity = (MainActivity)obj;
            // Clears the active panel only when it is still the overlay being closed, so a panel
            // opened since then stays; the section shown next is "my" when favoritesOnly is set,
            // else the current section.
            if (mainactivity.activePanel == (OverlayDialog)obj1)
            {
                mainactivity.setActivePanel(null);
            }
            mainactivity.showSection(mainactivity.favoritesOnly ? "my" : mainactivity.currentSection);
            mainactivity.refreshUi();
            return unit;
        }

        case 5:
        {
            MainActivity mainactivity = (MainActivity)obj;
            CacheKey current = mainactivity.currentPlaylist;
            CacheKey removed = (CacheKey)obj1;
            // Computed before the store changes; both keys are built with the "live" type, so the
            // removed playlist counts as current when the two live keys match.
            boolean wasCurrent = current != null && mainactivity.playlistKey(current, "live").equals(mainactivity.playlistKey(removed, "live"));
            LocalSourceStore store = mainactivity.getPlaylistStore();
            Iterable iterable = store.loadLocalSources();
            boolean saved;
            // A null load means there is no stored list, so nothing is saved and saved stays
            // false.
            if (iterable == null)
            {
                saved = false;
            } else
            {
                ArrayList remaining = new ArrayList();
                for (Object item : iterable)
                {
                    CacheKey playlist = (CacheKey)item;
                    Function1 keyFunction = store.keyProvider;
                    // Entries are compared through the store's own key function on both sides, so
                    // every entry with the removed playlist's key is dropped; stored keys A, B, A
                    // with removed key A leave only B.
                    if (!Intrinsics.areEqual(keyFunction.invoke(playlist), keyFunction.invoke(removed)))
                    {
                        remaining.add(item);
                    }
                }
                saved = store.saveLocalSources(remaining);
            }
            // Setup is shown only when saving did not succeed and the store still loads no list at
            // all.
            if (!saved && mainactivity.getPlaylistStore().loadLocalSources() == null)
            {
                mainactivity.showPlaylistSetup();
            }
            String key = PlaylistPanel.pinKey(removed);
            // The pin entry is removed whether or not the save succeeded.
            mainactivity.getSharedPreferences("playlist_pins", 0).edit().remove(key).apply();
            // Removing the current playlist needs a full reload; otherwise the adapter is only
            // told its data changed, and even that is skipped when no adapter exists yet.
            if (wasCurrent)
            {
                mainactivity.reloadPlaylists();
            } else
            {
                PlaylistAdapter adapter = mainactivity.playlistAdapter;
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            return unit;
        }

        case 6:
            // The supplier's Boolean decides: false dismisses the dialog, true leaves it open.
            if (!((Boolean)((Function0)obj).invoke()).booleanValue())
            {
                ((Dialog)obj1).dismiss();
            }
            return unit;

        case 7:
            ((DialogInterface.OnDismissListener)obj).onDismiss((OverlayDialog)obj1);
            return unit;

        case 8:
            ((SubtitleSearchDialog)obj).statusView.setText("AI translating to " + SubtitleTranslator.languageNames.get((String)obj1) + "\u2026");
            return unit;

        case 9:
        {
            Context context = ((SubtitleSearchDialog)obj).getContext();
            TranslationOutcome outcome = (TranslationOutcome)obj1;
            // The count is the lines left untranslated, so total 120 with 115 translated shows
            // "(5)"; the 1 is Toast.LENGTH_LONG.
            Toast.makeText(context, "Some lines stayed in the original language (" + (outcome.total - outcome.translated) + ").", 1).show();
            return unit;
        }

        case 10:
        {
            // obj is a Kotlin Result value: a Failure wrapper on error, otherwise the subtitle
            // list itself.
            boolean failed = obj instanceof Failure;
            SubtitleSheetDialog subtitlesheetdialog = (SubtitleSheetDialog)obj1;
            if (!failed)
            {
                // On failure the previous subtitle list is kept.
                subtitlesheetdialog.subtitles = (List)obj;
            }
            Throwable throwable = obj instanceof Failure ? ((Failure)obj).exception : null;
            if (throwable != null)
            {
                String message = throwable.getMessage();
                // A failure without a message falls back to "Search failed."; the sheet is
                // repopulated in both the success and failure case.
                subtitlesheetdialog.errorMessage = message == null ? "Search failed." : message;
            }
            subtitlesheetdialog.populateSubtitles();
            return unit;
        }

        case 11:
            ((SubtitleSheetDialog)obj).startDownload((SubtitleResult)obj1, "");
            return unit;

        case 12:
        {
            SubtitleSheetDialog subtitlesheetdialog = (SubtitleSheetDialog)obj;
            // Stores the chosen language code, then rebuilds the list with it.
            subtitlesheetdialog.languageCode = (String)obj1;
            subtitlesheetdialog.populateSubtitles();
            return unit;
        }

        case 13:
        {
            // The first element of the passed list, if there is one, is used as the source
            // directly; an empty list leaves source null for the search below.
            SubtitleResult source = (SubtitleResult)CollectionsKt.firstOrNull((List)(ArrayList)obj1);
            SubtitleSheetDialog subtitlesheetdialog = (SubtitleSheetDialog)obj;
            // A blank key sends the user to the subtitle settings and nothing else happens.
            boolean noApiKey = StringsKt.isBlank(subtitlesheetdialog.apiKeyProvider.getOsApiKey());
            MainActivity mainactivity = subtitlesheetdialog.activity;
            if (noApiKey)
            {
                PlaylistUtil.showSubtitleSettings(mainactivity);
                return unit;
            }
            List results = subtitlesheetdialog.subtitles;
            if (results == null)
            {
                // A sheet with no results yet is searched as an empty list.
                results = list;
            }
            if (source == null)
            {
                // Prefer an English subtitle matching the file hash, then any English one, then the first.
                Iterator iterator = results.iterator();
                while (iterator.hasNext())
                {
                    SubtitleResult candidate = (SubtitleResult)iterator.next();
                    // Example: results fr with hash match, en, en with hash match pick the third;
                    // without that third one, the second is picked.
                    if (candidate.language.equalsIgnoreCase("en") && candidate.hashMatch)
                    {
                        source = candidate;
                        break;
                    }
                }
                if (source == null)
                {
                    Iterator iterator1 = results.iterator();
                    while (iterator1.hasNext())
                    {
                        SubtitleResult candidate = (SubtitleResult)iterator1.next();
                        if (candidate.language.equalsIgnoreCase("en"))
                        {
                            source = candidate;
                            break;
                        }
                    }
                    if (source == null)
                    {
                        source = (SubtitleResult)CollectionsKt.firstOrNull(results);
                    }
                }
            }
            if (source != null)
            {
                // Target language: mainLanguage if it is a languageNames key, else the first
                // preferred language that is one, else "ku".
                Set keys = SubtitleTranslator.languageNames.keySet();
                List codes = CollectionsKt.toList(keys);
                String target = null;
                Iterator iterator = codes.iterator();
                while (iterator.hasNext())
                {
                    String code = (String)iterator.next();
                    if (Intrinsics.areEqual(code, subtitlesheetdialog.mainLanguage))
                    {
                        target = code;
                        break;
                    }
                }
                if (target == null)
                {
                    Iterator iterator1 = subtitlesheetdialog.settings.getPreferredLanguages().iterator();
                    while (iterator1.hasNext())
                    {
                        String code = (String)iterator1.next();
                        if (codes.contains(code))
                        {
                            target = code;
                            break;
                        }
                    }
                    if (target == null)
                    {
                        target = "ku";
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mainactivity);
                AlertDialog.Builder titled = builder.setTitle("AI translate " + PlaylistUtilsKt.languageLabel(source.language) + " subtitles to");
                // Labels are built in the same order as codes, so the position picked in the
                // dialog maps straight back to a code.
                ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(codes, 10));
                for (String code : (List<String>)codes)
                {
                    labels.add((String)MapsKt.getValue(SubtitleTranslator.languageNames, code));
                }
                // codes.indexOf gives the preselected row, and a target absent from codes yields
                // -1, which leaves no row checked; the kind-7 DialogClickListener receives the
                // sheet, the source and the codes.
                titled.setSingleChoiceItems((CharSequence[])labels.toArray(new String[0]), codes.indexOf(target), new DialogClickListener(subtitlesheetdialog, source, codes, 7)).setNegativeButton("Cancel", null).show();
                return unit;
            }
            // Reached only when no source was found, which includes an empty result list.
            subtitlesheetdialog.statusText = "No source subtitle to translate yet.";
            subtitlesheetdialog.populateSubtitles();
            return unit;
        }

        case 14:
        {
            TrailerView choiceDialog = (TrailerView)obj;
            // The dialog is dismissed before the callback receives the choice.
            choiceDialog.dismiss();
            String choice = (String)obj1;
            choiceDialog.callback.invoke(choice);
            return unit;
        }

        case 15:
        {
            VodDetailsDialog episodepanel = (VodDetailsDialog)obj;
            ChannelEntry episode = episodepanel.item;
            // For a series the selected episode replaces the item; it can be null until the
            // episode list is loaded, which leads to the toast.
            if (episode.series)
            {
                episode = episodepanel.selectedEpisode();
            }
            if (episode == null)
            {
                Toast.makeText(episodepanel.getContext(), "Load the episode list first.", 0).show();
            } else
            {
                List episodes = episodepanel.episodes;
                // A missing episode list is passed on as an empty list.
                List episodeList = episodes != null ? episodes : list;
                ((GuideCallback)obj1).invoke(episode, episodeList);
            }
            return unit;
        }

        case 16:
        {
            String tab = (String)obj1;
            VodDetailsDialog episodepanel = (VodDetailsDialog)obj;
            // Each season tab is then restyled with its own value and focus state, the page
            // scroller returns to its start, and the list is rebuilt.
            episodepanel.selectedSeason = tab;
            for (Pair pair : (ArrayList<Pair>)episodepanel.seasonEntries)
            {
                String value = (String)pair.getFirst();
                Button button = (Button)pair.getSecond();
                episodepanel.styleTabButton(button, value, button.hasFocus());
            }
            HorizontalScrollView scroller = episodepanel.pageScroll;
            if (scroller != null)
            {
                scroller.scrollTo(0, 0);
            }
            episodepanel.refreshList();
            return unit;
        }

        case 17:
            // Unlike the other kinds, this returns the fetched result rather than Unit.
            return ((XtreamClient)obj).fetchCategories((String)obj1);

        default:
        {
            String input = (String)obj1;
            Regex holder = (Regex)obj;
            Matcher matcher = ((Pattern)holder.toPattern()).matcher(input);
            // Returns the first match of the regex in the input from index 0, or null when there
            // is none.
            return holder.find(input, 0);
        }
        }
    }
}
