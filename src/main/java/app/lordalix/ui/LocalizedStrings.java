/*
 * Translates fixed English interface text into the device's language. It looks up the exact
 * English string in a table of Android string resource ids and resolves any match through a
 * Context. The table is built once, when the class is first loaded, and translate then only reads
 * it; localize forwards straight to translate. Text with no entry comes back unchanged, so callers
 * can pass any label and still get something they can display. The class is abstract and has only
 * static members, so it is used without creating an instance.
 */
package app.lordalix.ui;

import android.content.Context;

import app.lordalix.R;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/** Maps English UI text to string resources so it can be shown localized. */
public abstract class LocalizedStrings {
    /**
     * Holds the English-to-resource-id map built in the static block. It is typed as Object, so
     * translate casts it to Map before each lookup. Keys are compared exactly, including case and
     * punctuation: "Loading…" and "LOADING…" are separate entries, and "loading…" matches neither.
     */
    public static final Object resourceIds;

    static {
        // Each pair has the English text as its key and an R.string id, boxed to Integer, as its
        // value. Templates with placeholders such as %1$d or %1$s are stored unformatted. A caller
        // must look up the template first and fill in values afterwards. An already formatted
        // string like "Too many attempts. Try again in 30 seconds." matches no key and would come
        // back in English.
        Pair[] entries = new Pair[]{
            new Pair((Object)"Groups", (Object)R.string.groups),
            new Pair((Object)"Favorites", (Object)R.string.favorites),
            new Pair((Object)"MYLIST", (Object)R.string.mylist_code),
            new Pair((Object)"My List", (Object)R.string.my_list),
            new Pair((Object)"Continue Watching", (Object)R.string.continue_watching),
            new Pair((Object)"Watch History", (Object)R.string.watch_history),
            new Pair((Object)"LIVE", (Object)R.string.live),
            new Pair((Object)"Exit", (Object)R.string.exit),
            new Pair((Object)"Add to favorites", (Object)R.string.add_to_favorites),
            new Pair((Object)"Remove from favorites", (Object)R.string.remove_from_favorites),
            new Pair((Object)"Move up", (Object)R.string.move_up),
            new Pair((Object)"Move down", (Object)R.string.move_down),
            new Pair((Object)"Done", (Object)R.string.done),
            new Pair((Object)"Drag to move", (Object)R.string.drag_to_move),
            new Pair((Object)"Could not save changes.", (Object)R.string.favorites_save_failed),
            new Pair((Object)"Clear search before reordering.", (Object)R.string.favorites_clear_search_before_reorder),
            new Pair((Object)"Settings", (Object)R.string.settings),
            new Pair((Object)"Network", (Object)R.string.network),
            new Pair((Object)"Parental Control", (Object)R.string.parental_control),
            new Pair((Object)"Check For Updates", (Object)R.string.checking_for_updates),
            new Pair((Object)"Language Options", (Object)R.string.language_options),
            new Pair((Object)"Clear Cache", (Object)R.string.clear_cache),
            new Pair((Object)"Manage Categories", (Object)R.string.manage_categories),
            new Pair((Object)"Content Strategy", (Object)R.string.content_strategy),
            new Pair((Object)"Live Tv Type", (Object)R.string.live_tv_type),
            new Pair((Object)"More Options", (Object)R.string.more_options),
            new Pair((Object)"More Settings", (Object)R.string.more_settings),
            new Pair((Object)"Close", (Object)R.string.close),
            new Pair((Object)"Search", (Object)R.string.search),
            new Pair((Object)"FILTER", (Object)R.string.filter),
            new Pair((Object)"Live TV", (Object)R.string.live_tv),
            new Pair((Object)"Series", (Object)R.string.series),
            new Pair((Object)"Movies", (Object)R.string.movies),
            new Pair((Object)"Playlist", (Object)R.string.playlist),
            new Pair((Object)"Channels", (Object)R.string.channels),
            new Pair((Object)"Audio", (Object)R.string.audio),
            new Pair((Object)"Subtitles", (Object)R.string.subtitles),
            new Pair((Object)"Picture", (Object)R.string.picture),
            new Pair((Object)"Audio info", (Object)R.string.audio_info),
            new Pair((Object)"Full screen", (Object)R.string.full_screen),
            new Pair((Object)"Back to channels", (Object)R.string.back_to_channels),
            new Pair((Object)"Search categories", (Object)R.string.search_categories),
            new Pair((Object)"Search titles", (Object)R.string.search_titles),
            new Pair((Object)"Clear", (Object)R.string.clear),
            new Pair((Object)"Cancel", (Object)R.string.cancel),
            new Pair((Object)"Save", (Object)R.string.save),
            new Pair((Object)"Saved", (Object)R.string.saved),
            new Pair((Object)"Continue", (Object)R.string.continue_check),
            new Pair((Object)"Retry", (Object)R.string.retry),
            new Pair((Object)"Details", (Object)R.string.details),
            new Pair((Object)"Auto", (Object)R.string.auto),
            new Pair((Object)"Off", (Object)R.string.off),
            new Pair((Object)"Picture size", (Object)R.string.picture_size),
            new Pair((Object)"Picture size applied for this session; preference could not be saved.", (Object)R.string.picture_size_in_memory),
            new Pair((Object)"Playback failed. Choose another channel.", (Object)R.string.player_failed_switch_channel),
            new Pair((Object)"Playback failed. Try again later.", (Object)R.string.player_failed_try_again),
            new Pair((Object)"Could not reach kurd-7as.pages.dev. Check the connection and try again.", (Object)R.string.network_error),
            new Pair((Object)"No network connection. Playback resumes when it returns.", (Object)R.string.offline),
            new Pair((Object)"KURDSMART is an empty media player. It includes no channels or content: add your own playlist.", (Object)R.string.blank_player_notice),
            new Pair((Object)"Audio tracks", (Object)R.string.audio_tracks),
            new Pair((Object)"Subtitle tracks", (Object)R.string.subtitle_tracks),
            new Pair((Object)"Audio details", (Object)R.string.audio_details),
            new Pair((Object)"No audio tracks detected yet", (Object)R.string.audio_tracks_unknown),
            new Pair((Object)"Portal HTTPS URL", (Object)R.string.portal_https_url),
            new Pair((Object)"Enter your deployed portal URL first.", (Object)R.string.enter_portal_url_first),
            new Pair((Object)"Username", (Object)R.string.username),
            new Pair((Object)"Password", (Object)R.string.password),
            new Pair((Object)"Enter server, username and password.", (Object)R.string.enter_xtream_credentials),
            new Pair((Object)"No live channels in this source.", (Object)R.string.no_live_channels),
            new Pair((Object)"Loading…", (Object)R.string.loading),
            new Pair((Object)"LOADING…", (Object)R.string.loading_caps),
            new Pair((Object)"Unlock category", (Object)R.string.unlock_category),
            new Pair((Object)"Unlock this category to resume playback.", (Object)R.string.category_locked_resume),
            new Pair((Object)"Confirm device linking", (Object)R.string.confirm_device_linking),
            new Pair((Object)"Approve", (Object)R.string.approve),
            new Pair((Object)"Reject", (Object)R.string.reject),
            new Pair((Object)"Device unlinked. Synced playlist credentials removed.", (Object)R.string.device_unlinked_credentials_removed),
            new Pair((Object)"The selected playlist was removed. Choose another source.", (Object)R.string.selected_playlist_missing),
            new Pair((Object)"Request rejected.", (Object)R.string.request_rejected),
            new Pair((Object)"Connection failed. Check the settings and try again.", (Object)R.string.connection_failed_retry),
            new Pair((Object)"Open-source notices", (Object)R.string.open_source_notices),
            new Pair((Object)"Open-source notices are unavailable in this package.", (Object)R.string.attributions_unavailable),
            new Pair((Object)"Catalogue cache cleared. Current playback is unchanged.", (Object)R.string.clear_cache_catalogue_only_success),
            new Pair((Object)"Playback / audio details", (Object)R.string.playback_audio_details),
            new Pair((Object)"Choose a playlist first.", (Object)R.string.provider_output_choose_playlist),
            new Pair((Object)"Provider formats are available for Xtream sources only.", (Object)R.string.provider_output_xtream_only),
            new Pair((Object)"Provider formats", (Object)R.string.provider_output_title),
            new Pair((Object)"Apply selected format", (Object)R.string.provider_output_apply),
            new Pair((Object)"Select a provider-advertised format first.", (Object)R.string.provider_output_select_supported),
            new Pair((Object)"Change live output?", (Object)R.string.live_output_dialog_title),
            new Pair((Object)"Apply and reload", (Object)R.string.live_output_confirm),
            new Pair((Object)"Could not save the output format. Nothing changed.", (Object)R.string.provider_output_save_failed),
            new Pair((Object)"The provider did not declare that supported format. Nothing changed.", (Object)R.string.provider_output_invalid_format),
            new Pair((Object)"Use 4–12 digits.", (Object)R.string.pin_policy_invalid),
            new Pair((Object)"Set a PIN first.", (Object)R.string.set_parental_pin),
            new Pair((Object)"Incorrect PIN.", (Object)R.string.incorrect_pin),
            new Pair((Object)"New PIN (4–12 digits)", (Object)R.string.new_pin),
            new Pair((Object)"Confirm new PIN", (Object)R.string.confirm_new_pin),
            new Pair((Object)"PINs do not match.", (Object)R.string.pins_do_not_match),
            new Pair((Object)"Current PIN", (Object)R.string.current_pin),
            new Pair((Object)"Load a playlist section first.", (Object)R.string.load_a_section_first),
            new Pair((Object)"Return to the series catalogue to manage its categories.", (Object)R.string.series_category_manager_hint),
            new Pair((Object)"Set a parental PIN first.", (Object)R.string.set_parental_pin_first),
            new Pair((Object)"Locked categories", (Object)R.string.locked_categories),
            new Pair((Object)"Authorize category changes", (Object)R.string.authorize_category_changes),
            new Pair((Object)"Too many attempts. Try again in %1$d seconds.", (Object)R.string.too_many_pin_attempts),
            new Pair((Object)"Could not read provider format metadata%1$s. Nothing changed. No alternative URL or identity was attempted.", (Object)R.string.provider_output_probe_failed),
            new Pair((Object)"This stops current playback and reloads live channels using %1$s. It does not add audio codecs or guarantee that the provider serves every channel in this format.", (Object)R.string.live_output_dialog_message)
        };
        // mapOf turns the pair array into a map. If the same English key appeared twice, the later
        // pair's id would replace the earlier one, so each key resolves to a single resource.
        resourceIds = MapsKt.mapOf((Pair[]) entries);
    }

    /** Returns the localized text for the given English text, or the English text when none is mapped. */
    @NotNull
    public static String translate(@NotNull Context context, @NotNull String english) {
        // These checks throw at once when a Java caller passes null for the context or the text,
        // before the map is read or any resource is resolved.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(english, "english");
        // An English string missing from the table yields null here rather than an exception. This
        // lets unmapped labels reach the fallback below.
        Integer resource = (Integer)((Map)resourceIds).get(english);
        // Only mapped text goes to resources. For example, "Retry" resolves through
        // R.string.retry, while "Retry now" or "retry" skips straight to the fallback and is
        // returned as given.
        if (resource != null) {
            // The id is resolved against the given context's resources, so the language of the
            // result follows that context's configuration rather than anything stored in this
            // class.
            String text = context.getString(resource.intValue());
            // A null result from getString falls through to the English fallback instead of being
            // returned to the caller.
            if (text != null) {
                // The localized text is returned as stored, placeholders included, so formatting
                // with actual values stays the caller's job.
                return text;
            }
        }
        // This is the fallback for unmapped text or a null resource string. The input comes back
        // unchanged, so a non-null argument always gives a non-null result.
        return english;
    }

    /** Same as {@link #translate}: the name some callers use for it. */
    @NotNull
    public static String localize(@NotNull Context context, @NotNull String english) {
        // Delegates without extra work, so both names give the same result for the same context
        // and English text.
        return translate(context, english);
    }
}
