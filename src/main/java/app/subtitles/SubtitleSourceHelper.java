/*
 * Bundles several unrelated helpers in one class, chosen by the constructor and recorded in kind.
 * They are an OpenSubtitles search and download client, a per-source live-stream format store in
 * SharedPreferences, RecyclerView child bookkeeping that hides children and restores their
 * accessibility state, and pieces plugged into media3 playback: an extractor-sniffing holder, a
 * text-track transcoding output, a WebVTT cue subtitle, a timestamped section reader,
 * closed-caption outputs, a line reader and audio setup. Constructors fill the untyped slots
 * primary, secondary and tertiary, and methods cast them to the types their matching constructor
 * stored; only toString looks at kind, so a method called on an instance built by another
 * constructor fails, typically with ClassCastException. The subtitle client runs buildSearchUrl
 * and buildHeaders into a fetch, then parseResponse, which returns JSON or throws
 * CatalogException. The format store keys its entries by sourceHash.
 */
package app.subtitles;

import androidx.media3.exoplayer.audio.AudioCapabilitiesReceiver;
import androidx.core.view.ViewCompat;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.audio.SilenceSkippingAudioProcessor;

import java.util.WeakHashMap;

import androidx.media3.exoplayer.source.UnrecognizedInputFormatException;

import app.util.TaskDispatcher;

import app.lordalix.ui.CacheKey;
import app.lordalix.ui.Capabilities;
import app.lordalix.ui.CapabilityReason;
import app.lordalix.ui.CatalogException;
import app.lordalix.ui.ChannelEntry;
import app.lordalix.ui.Download;
import app.lordalix.ui.FormatResolver;
import app.lordalix.ui.FormatSelection;
import app.lordalix.ui.HttpResponse;
import app.lordalix.ui.PlaylistUtilsKt;
import app.lordalix.ui.TrackSorter;
import app.lordalix.ui.Session;
import app.lordalix.ui.SortComparator;
import app.lordalix.ui.SubtitleQuery;
import app.lordalix.ui.SubtitleResult;
import app.lordalix.ui.SubtitleUtils;
import app.lordalix.ui.Track;
import app.lordalix.ui.TrackSelectAction;
import app.lordalix.ui.TransformFunction;
import app.lordalix.ui.ValueMapper;

import app.audio.ResultFormatter;

import android.content.SharedPreferences;
import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.media.AudioTrack;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Tracks;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.audio.SonicAudioProcessor;
import androidx.media3.common.text.Cue;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.common.util.Util;
import androidx.media3.container.ReorderingBufferQueue;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.extractor.CeaUtil;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.text.SubtitleTranscodingExtractorOutput;
import androidx.media3.extractor.text.webvtt.WebvttCueInfo;
import androidx.media3.extractor.ts.SectionPayloadReader;
import androidx.media3.extractor.ts.TsPayloadReader;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.collections.builders.MapBuilder;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import app.lordalix.MainActivity;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SubtitleSourceHelper implements Subtitle, SectionPayloadReader, ExtractorOutput {
    // Selects which of the combined behaviours this instance serves.
    public final int kind;
    /**
     * The meaning of each slot depends on the constructor that filled it; a slot a constructor
     * leaves unset stays null until a method such as initExtractor or init assigns it.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;

    /**
     * Stores the slots as given, so the caller must pass the types the methods it will use expect;
     * formatMessage, for example, needs literal segments in primary, placeholder codes in
     * secondary and format strings in tertiary.
     */
    public SubtitleSourceHelper(Object primary, Object secondary, Object tertiary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    /**
     * Produces a stable preference key for a source: non-"xtream" sources are rejected, then type,
     * address, username and password are joined and hashed with SHA-256, and the digest bytes are
     * joined back into text. Because the credentials are part of the input, changing the username
     * or password gives a new key, and formats stored under the old key are no longer found. Any
     * failure, including the checked NoSuchAlgorithmException, is rethrown unchanged through
     * sneakyThrow.
     */
    public static String sourceHash(CacheKey source) {
        try {
            if (!Intrinsics.areEqual(source.type, "xtream")) {
                throw new IllegalArgumentException("Live format selection requires an Xtream source.");
            }
            String[] parts = new String[4];
            String username = source.username;
            String password = source.password;
            parts[0] = source.type;
            parts[1] = source.address;
            parts[2] = username;
            parts[3] = password;
            // Empty separator, prefix and postfix; a limit of -1 means no truncation, so the "..."
            // marker is never appended, and each part goes through TransformFunction(11) before
            // joining.
            String joined = CollectionsKt.joinToString(ArraysKt.asList(parts), "", "", "", -1, "...", new TransformFunction(11));
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = joined.getBytes(Charsets.UTF_8);
            byte[] hash = digest.digest(bytes);
            // Each digest byte is rendered by TransformFunction(12) and the pieces are joined with
            // no separator.
            return ArraysKt.joinToString(hash, "", "", "", -1, "...", new TransformFunction(12));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Turns an HTTP reply into its JSON object, or throws CatalogException carrying the status and
     * a message. The object is returned only for a 2xx status with a parseable body; a body that
     * is not JSON becomes null rather than an exception. For example, status 200 with a plain-text
     * body yields no object and no message, so the caller gets CatalogException(200,
     * "OpenSubtitles error (HTTP 200).").
     */
    public static JSONObject parseResponse(HttpResponse response) {
        try {
            Object parsed;
            try {
                String body = response.body;
                parsed = new JSONObject(body);
            } catch (Throwable e) {
                // A parse failure is wrapped instead of thrown, so the status mapping below still
                // runs and can explain the error.
                parsed = new Result.Failure(e);
            }
            boolean failed = parsed instanceof Result.Failure;
            String message = null;
            JSONObject object = (JSONObject) (failed ? null : parsed);
            int status = response.status;
            if (200 <= status && status < 300 && object != null) {
                return object;
            }
            // The message is taken from the server's "message" field first and from the first
            // entry of "errors" only when no usable message was found.
            findMessage: {
                if (object != null) {
                    String text = object.optString("message");
                    if (text != null) {
                        // org.json's optString returns an empty string for a missing key and the
                        // text "null" for a JSON null, so both are treated as no message.
                        if (StringsKt.isBlank(text) || text.equals("null")) {
                            text = null;
                        }
                        if (text != null) {
                            message = text;
                            break findMessage;
                        }
                    }
                }
                if (object != null) {
                    JSONArray errors = object.optJSONArray("errors");
                    if (errors != null) {
                        String text = errors.optString(0);
                        if (text != null && !StringsKt.isBlank(text)) {
                            message = text;
                        }
                    }
                }
            }
            // For 401, 403 and 406 a server message wins over the fixed text; 429 always uses its
            // fixed text, even when the server supplied one; any other status falls back to a
            // generic text naming the code.
            if (status != 401) {
                if (status != 403) {
                    if (status != 406) {
                        if (status != 429) {
                            if (message == null) {
                                message = "OpenSubtitles error (HTTP " + status + ").";
                            }
                        } else {
                            message = "Too many requests to OpenSubtitles. Wait a moment and try again.";
                        }
                    } else if (message == null) {
                        message = "Download limit reached.";
                    }
                } else if (message == null) {
                    message = "OpenSubtitles refused the request.";
                }
            } else if (message == null) {
                message = "OpenSubtitles rejected the API key or sign-in.";
            }
            // Reached for every non-2xx status and for a 2xx status without a valid JSON body, so
            // this method never returns normally in those cases.
            throw new CatalogException(status, message);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the header map for the OpenSubtitles API using the API key stored in primary by the
     * kind 13 constructor. Content-Type is added only for JSON request bodies. A Bearer token is
     * added only when a session exists and its token is non-empty; the token itself must not be
     * null, since its length is read.
     */
    public Map buildHeaders(Session session, boolean json) {
        MapBuilder headers = new MapBuilder();
        headers.put("Api-Key", (String) this.primary);
        headers.put("User-Agent", "StreamApp v1.0");
        headers.put("Accept", "application/json");
        if (json) {
            headers.put("Content-Type", "application/json");
        }
        if (session != null) {
            String token = session.token;
            if (token.length() > 0) {
                headers.put("Authorization", "Bearer ".concat(token));
            }
        }
        return headers.build();
    }

    /**
     * Wraps only text tracks (type 3) so their subtitle samples pass through
     * SubtitleTranscodingExtractorOutput before reaching the wrapped output; every other track
     * type is delegated directly. The wrapper output for each id is cached in the SparseArray, so
     * an extractor asking twice for the same text track gets the same TrackOutput instead of a
     * second one.
     */
    @Override
    public TrackOutput track(int id, int type) {
        ExtractorOutput output = (ExtractorOutput) this.primary;
        if (type != 3) {
            return output.track(id, type);
        }
        SparseArray outputs = (SparseArray) this.tertiary;
        TrackOutput existing = (TrackOutput) outputs.get(id);
        if (existing != null) {
            return existing;
        }
        TrackOutput created = new SubtitleTranscodingExtractorOutput(output, (SubtitleParser.Factory) this.secondary).track(id, type);
        outputs.put(id, created);
        return created;
    }

    /**
     * Marks a child as hidden and hides its item view from accessibility (importance 4,
     * no-hide-descendants), after recording the importance to restore in unhideView. The caller
     * must keep the Bucket bit for this child in step; addViewAt and attachView do that before
     * calling here.
     */
    public void hideView(View view) {
        ((ArrayList) this.tertiary).add(view);
        RecyclerView recyclerView = (RecyclerView) this.primary;
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder != null) {
            int pendingState = pendingAccessibilityState(holder);
            View itemView = holder.itemView;
            // If an earlier change is still queued, the queued value is what the view will end up
            // with, so that, not the current importance, is the value unhideView must restore.
            if (pendingState != -1) {
                savedAccessibility.put(holder, pendingState);
            } else {
                savedAccessibility.put(holder, ViewCompat.getImportantForAccessibility(itemView));
            }
            // Accessibility changes are not applied while RecyclerView is computing layout; the
            // value is queued and a posted runnable applies it once the pass is over.
            if (recyclerView.isComputingLayout()) {
                pendingAccessibility.put(holder, 4);
                recyclerView.post(() -> applyPendingAccessibility(holder));
                return;
            }
            ViewCompat.setImportantForAccessibility(itemView, 4);
        }
    }

    /**
     * Stores a fresh input over the stream in tertiary for getInputPosition, picks an extractor
     * once and initialises it with the output. If an extractor was already chosen, only the input
     * is replaced and init is not called again. With one candidate it is used without sniffing;
     * with several, each is sniffed in factory order and the first that accepts wins.
     */
    public void initExtractor(DataReader dataReader, Uri uri, Map responseHeaders, long position, long length, ExtractorOutput output) {
        try {
            boolean checked = true;
            DefaultExtractorInput input = new DefaultExtractorInput(dataReader, position, length);
            this.tertiary = input;
            if ((Extractor) this.secondary != null) {
                return;
            }
            Extractor[] extractors = ((ExtractorsFactory) this.primary).createExtractors(uri, responseHeaders);
            int count = extractors.length;
            ImmutableList.Builder failures = ImmutableList.builderWithExpectedSize(count);
            if (extractors.length != 1) {
                int total = extractors.length;
                int i = 0;
                while (true) {
                    if (i < total) {
                        Extractor extractor = extractors[i];
                        // Each sniff may only peek: after it the read position must still equal
                        // the start position unless an extractor has been chosen, and the peek
                        // position is reset so the next candidate sees the stream from the start.
                        found: {
                            boolean consistent;
                            check: {
                                try {
                                    if (extractor.sniff(input)) {
                                        this.secondary = extractor;
                                        break found;
                                    }
                                    failures.addAll(extractor.getSniffFailureDetails());
                                } catch (EOFException e) {
                                    consistent = (Extractor) this.secondary != null || input.getPosition() == position;
                                    break check;
                                } catch (Throwable e) {
                                    // Before any other sniff exception is rethrown the same
                                    // position check runs, so an extractor that advanced the read
                                    // position raises IllegalStateException instead of its own
                                    // exception.
                                    Assertions.checkState((Extractor) this.secondary == null && input.getPosition() != position ? false : checked);
                                    input.resetPeekPosition();
                                    throw e;
                                }
                                consistent = (Extractor) this.secondary != null || input.getPosition() == position;
                            }
                            Assertions.checkState(consistent);
                            input.resetPeekPosition();
                            i++;
                            continue;
                        }
                        input.resetPeekPosition();
                    }
                    if ((Extractor) this.secondary != null) {
                        break;
                    }
                    // No candidate accepted, so the exception lists the simple class names of all
                    // candidates, for example "None of the available extractors (A, B) could read
                    // the stream.", with each candidate's sniff failure details attached.
                    Joiner joiner = Joiner.on(", ");
                    Iterator iterator = Lists.transform(ImmutableList.copyOf(extractors),
                            (Extractor e) -> e.getUnderlyingImplementation().getClass().getSimpleName()).iterator();
                    StringBuilder builder = new StringBuilder();
                    joiner.appendTo(builder, iterator);
                    String message = "None of the available extractors (" + builder.toString() + ") could read the stream.";
                    // Dereferences uri so a null uri fails here with NullPointerException before
                    // the exception is built.
                    uri.getClass();
                    ImmutableList sniffFailures = failures.build();
                    UnrecognizedInputFormatException exception = new UnrecognizedInputFormatException(message, uri, sniffFailures);
                    ImmutableList.copyOf(sniffFailures);
                    throw exception;
                }
            } else {
                this.secondary = extractors[0];
            }
            ((Extractor) this.secondary).init(output);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns whether a source's live format is in automatic mode. An explicit "manual" or "auto"
     * stored under the mode key decides; any other or missing value falls back to the defaults
     * flag under the plain hash, so a source with no stored data is automatic, while one whose
     * flag was set without a mode entry reads as manual.
     */
    public boolean isAutoMode(CacheKey source) {
        String hash = sourceHash(source);
        // saveFormat and autoDetectFormat write this mode entry as "mode_" + hash with "manual" or
        // "auto".
        String key = ResultFormatter.concat("mode_", hash);
        String mode = ((SharedPreferences) this.primary).getString(key, null);
        if (mode != null) {
            switch (mode.hashCode()) {
                case -1081415738:
                    if (mode.equals("manual")) {
                        return false;
                    }
                    break;
                case 3005871:
                    if (mode.equals("auto")) {
                        return true;
                    }
                    break;
            }
        }
        return !((SharedPreferences) this.secondary).getBoolean(hash, false);
    }

    @Override
    public void seekMap(SeekMap seekMap) {
        ((ExtractorOutput) this.primary).seekMap(seekMap);
    }

    /**
     * Returns the line that hasNextLine buffered in tertiary and clears the buffer, so the next
     * call reads a new line; at end of input it throws NoSuchElementException.
     */
    public String readLine2() throws IOException {
        if (!hasNextLine()) {
            throw new NoSuchElementException();
        }
        String line = (String) this.tertiary;
        this.tertiary = null;
        return line;
    }

    /**
     * Builds the subtitle query for the channel held in tertiary through the activity in primary.
     */
    public SubtitleQuery getSearchResults() {
        Set types = MainActivity.contentTypes;
        return ((MainActivity) this.primary).buildPlayerInfo((ChannelEntry) this.tertiary);
    }

    /**
     * Records under "supported_ts_" plus the source hash whether the capabilities list "ts"; apply
     * writes in the background, so the value is not yet on disk when this returns.
     */
    public void saveTsSupport(CacheKey source, Capabilities capabilities) {
        ((SharedPreferences) this.secondary).edit()
                .putBoolean(ResultFormatter.concat("supported_ts_", sourceHash(source)),
                        ((List) capabilities.supported).contains("ts"))
                .apply();
    }

    /**
     * Only a codec that was in the tracked set is taken off the loudness controller; the
     * controller may be null, and the kind 9 constructor leaves it null.
     */
    public void removeCodec(MediaCodec codec) {
        if (((HashSet) this.primary).remove(codec)) {
            LoudnessCodecController controller = (LoudnessCodecController) this.tertiary;
            if (controller != null) {
                controller.removeMediaCodec(codec);
            }
        }
    }

    /**
     * Fetches pages of search results starting at page 1 and merges them by result id, keeping the
     * first occurrence. total_pages from each reply, raised to at least 1, and maxPages both bound
     * the loop. Any request error from parseResponse propagates and drops the results gathered so
     * far.
     */
    public List searchSubtitles(SubtitleQuery query, Session session, int maxPages) {
        LinkedHashMap results = new LinkedHashMap<>();
        int page = 1;
        int totalPages;
        do {
            String url = buildSearchUrl(query, session, page);
            Map headers = buildHeaders(session, false);
            JSONObject object = parseResponse(TaskDispatcher.fetchUrl("GET", url, headers, null));
            totalPages = object.optInt("total_pages", 1);
            if (totalPages < 1) {
                totalPages = 1;
            }
            TaskDispatcher client = SubtitleUtils.httpClient;
            for (SubtitleResult result : (List<SubtitleResult>) SubtitleUtils.parseResults(object)) {
                results.putIfAbsent(result.id, result);
            }
        } while (++page <= totalPages && page <= maxPages);
        Collection values = results.values();
        TrackSorter order = new TrackSorter(8);
        SortComparator first = new SortComparator(3, order);
        SortComparator second = new SortComparator(4, first);
        // Each comparator wraps the one before it, and sortedWith returns a new list with a stable
        // sort, so equal results keep their first-seen order.
        return CollectionsKt.sortedWith(values, new SortComparator(5, second));
    }

    /**
     * Builds the search URL with its parameters kept in a TreeMap, so they appear sorted by key
     * and the same query always yields the same URL. Episodes are identified by season, episode
     * and parent_tmdb_id, or by title when no parent id exists. Movies use tmdb_id, then imdb_id,
     * then title with an optional year, in that order of preference. Each key and value pair is
     * rendered by ValueMapper(6) and the pairs are joined with "&".
     */
    public String buildSearchUrl(SubtitleQuery query, Session session, int page) {
        Pair[] pairs = new Pair[0];
        TreeMap params = new TreeMap<>();
        MapsKt.putAll(params, pairs);
        Iterable languages;
        // Language codes are lowercased with the root locale, trimmed, emptied entries dropped,
        // duplicates removed and the rest sorted; for example [" EN", "fr", "en", ""] becomes
        // "en,fr".
        ArrayList normalized = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(languages = query.languages, 10));
        for (String language : (Iterable<String>) languages) {
            Locale locale = Locale.ROOT;
            String lower = language.toLowerCase(locale);
            normalized.add(StringsKt.trim((CharSequence) lower).toString());
        }
        ArrayList nonEmpty = new ArrayList<>();
        for (Object entry : normalized) {
            if (((String) entry).length() > 0) {
                nonEmpty.add(entry);
            }
        }
        String joined = CollectionsKt.joinToString(CollectionsKt.sorted(CollectionsKt.distinct(nonEmpty)), ",", "", "", -1, "...", null);
        if (joined.length() > 0) {
            params.put("languages", joined);
        }
        // The first page is requested without a page parameter.
        if (page > 1) {
            params.put("page", String.valueOf(page));
        }
        String movieHash = query.movieHash;
        if (!StringsKt.isBlank(movieHash)) {
            Locale locale = Locale.ROOT;
            params.put("moviehash", ResultFormatter.lowerCase(locale, "ROOT", movieHash, locale, "toLowerCase(...)"));
        }
        boolean episode = query.isEpisode();
        String title = query.title;
        if (episode) {
            params.put("season_number", String.valueOf(query.season));
            params.put("episode_number", String.valueOf(query.episode));
            params.put("type", "episode");
            String parentTmdbId = query.parentTmdbId;
            if (!StringsKt.isBlank(parentTmdbId)) {
                params.put("parent_tmdb_id", parentTmdbId);
            } else {
                Locale locale = Locale.ROOT;
                params.put("query", ResultFormatter.lowerCase(locale, "ROOT", title, locale, "toLowerCase(...)"));
            }
        } else {
            String tmdbId = query.tmdbId;
            if (!StringsKt.isBlank(tmdbId)) {
                params.put("tmdb_id", tmdbId);
            } else {
                // For example "tt0012345" becomes "0012345" after removing the prefix and then
                // "12345" after trimming the zeros.
                String imdbId = query.imdbId;
                if (!StringsKt.isBlank(imdbId)) {
                    Locale locale = Locale.ROOT;
                    // OpenSubtitles expects the numeric part without the "tt" prefix and leading zeros.
                    params.put("imdb_id",
                            StringsKt.trimStart(StringsKt.removePrefix(ResultFormatter.lowerCase(locale, "ROOT", imdbId, locale, "toLowerCase(...)"), "tt"), '0'));
                } else {
                    Locale locale = Locale.ROOT;
                    params.put("query", ResultFormatter.lowerCase(locale, "ROOT", title, locale, "toLowerCase(...)"));
                    Number year = query.year;
                    if (year != null) {
                        params.put("year", String.valueOf(year.intValue()));
                    }
                }
            }
            // Set for every movie query, whichever identifier was chosen above.
            params.put("type", "movie");
        }
        // Uses the session's base URL when it has one, otherwise the default held in tertiary.
        String base = baseUrl(session);
        Set entries = params.entrySet();
        return base + "/subtitles?" + CollectionsKt.joinToString(entries, "&", "", "", -1, "...", new ValueMapper(6));
    }

    /**
     * Reports subtitles as off when text tracks (type 3) are disabled in the track selection
     * parameters, or when no text group has a selected track; an empty track list also counts as
     * off. Throws UninitializedPropertyAccessException when the activity's player has not been
     * set.
     */
    public boolean isSubtitleTrackOff() {
        MainActivity activity = (MainActivity) this.primary;
        ExoPlayer player = activity.player;
        if (player == null) {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            throw null;
        }
        if (!player.getTrackSelectionParameters().disabledTrackTypes.contains(3)) {
            ExoPlayer currentPlayer = activity.player;
            if (currentPlayer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("player");
                throw null;
            }
            ImmutableList groups = currentPlayer.getCurrentTracks().getGroups();
            if (!groups.isEmpty()) {
                for (Tracks.Group group : (Iterable<Tracks.Group>) groups) {
                    if (group.getType() == 3) {
                        int count = group.length;
                        for (int i = 0; i < count; i++) {
                            if (group.isTrackSelected(i)) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Lists every supported text track of the current player for the subtitle menu. A track is
     * marked as added when its label matches the label of an external subtitle configured for the
     * key held in secondary. The display name is the track's label, else a language name, else a
     * numbered "Track" name.
     */
    public ArrayList getSubtitleTracks() {
        MainActivity activity = (MainActivity) this.primary;
        Iterable configured = (List) activity.externalSubtitles.get((String) this.secondary);
        Iterable configurations = configured == null ? EmptyList.INSTANCE : configured;
        ArrayList labels = new ArrayList<>();
        for (MediaItem.SubtitleConfiguration configuration : (Iterable<MediaItem.SubtitleConfiguration>) configurations) {
            String label = configuration.label;
            if (label != null) {
                labels.add(label);
            }
        }
        Set addedLabels = CollectionsKt.toSet(labels);
        ArrayList tracks = new ArrayList<>();
        ExoPlayer player = activity.player;
        if (player == null) {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            throw null;
        }
        Iterable groups = player.getCurrentTracks().getGroups();
        ArrayList textGroups = new ArrayList<>();
        for (Object group : groups) {
            if (((Tracks.Group) group).getType() == 3) {
                textGroups.add(group);
            }
        }
        for (Tracks.Group group : (ArrayList<Tracks.Group>) textGroups) {
            int trackCount = group.length;
            for (int i = 0; i < trackCount; i++) {
                if (group.isTrackSupported(i)) {
                    Format format = group.getTrackFormat(i);
                    String language = format.language;
                    if (language == null) {
                        language = "";
                    }
                    String label = format.label;
                    String name;
                    if (label == null) {
                        if (!StringsKt.isBlank(language)) {
                            // Only the part before the first '-' is used, so "pt-BR" becomes "pt"
                            // before it is turned into a language name.
                            String code = new Locale(StringsKt.substringBefore(language, '-', language)).getLanguage();
                            name = PlaylistUtilsKt.languageLabel(code);
                        } else {
                            // tracks.size() + 1 is the 1-based position among the tracks listed so
                            // far, which counts only supported text tracks.
                            name = ResultFormatter.numbered(tracks.size() + 1, "Track ");
                        }
                    } else {
                        name = label;
                    }
                    boolean added;
                    if (label != null && CollectionsKt.contains(addedLabels, label)) {
                        added = true;
                    } else {
                        added = false;
                    }
                    // Some text formats carry their type only in codecs, so that is the fallback
                    // when sampleMimeType is missing.
                    String mimeType = format.sampleMimeType;
                    if (mimeType == null) {
                        mimeType = format.codecs;
                    }
                    String typeLabel;
                    if (mimeType != null) {
                        switch (mimeType) {
                            case "application/dvbsubs":
                                typeLabel = "DVB";
                                break;
                            case "application/pgs":
                                typeLabel = "PGS";
                                break;
                            case "application/x-mp4-vtt":
                                typeLabel = "VTT";
                                break;
                            case "text/vtt":
                                typeLabel = "VTT";
                                break;
                            case "text/x-ssa":
                                typeLabel = "ASS";
                                break;
                            case "application/vobsub":
                                typeLabel = "VobSub";
                                break;
                            case "application/cea-608":
                                typeLabel = "CC";
                                break;
                            case "application/cea-708":
                                typeLabel = "CC";
                                break;
                            case "application/x-subrip":
                                typeLabel = "SRT";
                                break;
                            case "application/ttml+xml":
                                typeLabel = "TTML";
                                break;
                            default:
                                typeLabel = null;
                                break;
                        }
                    } else {
                        typeLabel = null;
                    }
                    // An added external track shows "Added" in place of its format name.
                    if (added) {
                        typeLabel = "Added";
                    }
                    // Details are the format name, "Forced" for the forced selection flag, "SDH"
                    // when either role bit in 0x440 is set, and the track number for tracks that
                    // were not added, joined with " · "; for example a forced SRT track at
                    // position 2 reads "SRT · Forced · Track 2" when ResultFormatter.numbered
                    // prefixes the number with "Track ".
                    String details = CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[]{typeLabel, (format.selectionFlags & 2) != 0 ? "Forced" : null,
                            (format.roleFlags & 0x440) != 0 ? "SDH" : null, !added ? ResultFormatter.numbered(tracks.size() + 1, "Track ") : null}),
                            " \u00b7 ", "", "", -1, "...", null);
                    tracks.add(new Track(name, language, group.isTrackSelected(i), added, details, new TrackSelectAction(activity, group, i, 1)));
                }
            }
        }
        return tracks;
    }

    /**
     * Only a view that hideView recorded is restored: it gets back its saved importance, or 0
     * (auto) if none was saved. The saved entry is dropped at once; a change deferred during
     * layout keeps its value in the pending map until the posted runnable applies it.
     */
    public void unhideView(View view) {
        if (((ArrayList) this.tertiary).remove(view)) {
            RecyclerView recyclerView = (RecyclerView) this.primary;
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder != null) {
                int savedState = savedAccessibilityState(holder);
                if (recyclerView.isComputingLayout()) {
                    pendingAccessibility.put(holder, savedState);
                    recyclerView.post(() -> applyPendingAccessibility(holder));
                } else {
                    ViewCompat.setImportantForAccessibility(holder.itemView, savedState);
                }
                savedAccessibility.remove(holder);
            }
        }
    }

    /**
     * Returns the index of the first sorted cue boundary strictly later than timeUs, or -1 when
     * none remains. For cues (1000, 3000) and (2000, 4000) the sorted times are [1000, 2000, 3000,
     * 4000], so timeUs 2000 gives index 2 and timeUs 4000 gives -1.
     */
    @Override
    public int getNextEventTimeIndex(long timeUs) {
        long[] times = (long[]) this.tertiary;
        int index = Util.binarySearchCeil(times, timeUs, false, false);
        if (index < times.length) {
            return index;
        }
        return -1;
    }

    /**
     * Keeps the timestamp adjuster for consume and opens a metadata track (type 5) with a new id,
     * declaring the Format built by the constructor on it before any sample is written.
     */
    @Override
    public void init(TimestampAdjuster adjuster, ExtractorOutput output, TsPayloadReader.TrackIdGenerator idGenerator) {
        this.secondary = adjuster;
        idGenerator.generateNewId();
        TrackOutput trackOutput = output.track(idGenerator.getTrackId(), 5);
        this.tertiary = trackOutput;
        trackOutput.format((Format) this.primary);
    }

    /**
     * Writes each section as one key-frame sample timed at the adjuster's last adjusted timestamp.
     * Until both that timestamp and the timestamp offset are known, that is, differ from
     * C.TIME_UNSET, incoming sections are dropped. The whole remaining payload of data becomes the
     * sample.
     */
    @Override
    public void consume(ParsableByteArray data) {
        Assertions.checkStateNotNull((TimestampAdjuster) this.secondary);
        TimestampAdjuster adjuster = (TimestampAdjuster) this.secondary;
        long sampleTimeUs;
        synchronized (adjuster) {
            sampleTimeUs = adjuster.getLastAdjustedTimestampUs();
        }
        TimestampAdjuster currentAdjuster = (TimestampAdjuster) this.secondary;
        long offsetUs;
        synchronized (currentAdjuster) {
            offsetUs = currentAdjuster.getTimestampOffsetUs();
        }
        if (sampleTimeUs != -9223372036854775807L && offsetUs != -9223372036854775807L) {
            Format format = (Format) this.primary;
            // When the adjuster's offset changes, the format is re-declared with the new
            // subsampleOffsetUs before the sample, and primary keeps it so an unchanged offset is
            // not declared again.
            if (offsetUs != format.subsampleOffsetUs) {
                Format.Builder builder = format.buildUpon();
                builder.setSubsampleOffsetUs(offsetUs);
                Format updated = builder.build();
                this.primary = updated;
                ((TrackOutput) this.tertiary).format(updated);
            }
            int size = data.bytesLeft();
            ((TrackOutput) this.tertiary).sampleData(data, size, 0);
            ((TrackOutput) this.tertiary).sampleMetadata(sampleTimeUs, 1, size, 0, null);
        }
    }

    /**
     * Returns the cues active at timeUs, with each cue active over [start, end). Cues with an
     * explicit line keep their position and come first. Cues whose line is unset are ordered by
     * start time and stacked upward from the bottom line by line number, so two such cues starting
     * at 1000 and 2000 get lines -1 and -2.
     */
    @Override
    public List getCues(long timeUs) {
        ArrayList cues = new ArrayList<>();
        ArrayList unpositioned = new ArrayList<>();
        for (int index = 0; index < ((List) this.primary).size(); index++) {
            List entries = (List) this.primary;
            long[] times = (long[]) this.secondary;
            int position = index * 2;
            // The flat array stores cue i's start and end at 2i and 2i + 1, in the same order as
            // the cue list.
            if (times[position] <= timeUs && timeUs < times[position + 1]) {
                WebvttCueInfo entry = (WebvttCueInfo) entries.get(index);
                Cue cue = entry.cue;
                if (cue.line == -3.4028235E38F) {
                    unpositioned.add(entry);
                } else {
                    cues.add(cue);
                }
            }
        }
        Collections.sort(unpositioned, (a, b) -> Long.compare(((WebvttCueInfo) a).startTimeUs, ((WebvttCueInfo) b).startTimeUs));
        for (int i = 0; i < unpositioned.size(); i++) {
            Cue.Builder builder = ((WebvttCueInfo) unpositioned.get(i)).cue.buildUpon();
            builder.setLine(-1 - i, 1);
            cues.add(builder.build());
        }
        return cues;
    }

    /**
     * Event times come from the sorted copy, so an index runs from 0 to twice the cue count minus
     * 1 and duplicate times appear more than once; an index out of range throws
     * IllegalArgumentException.
     */
    @Override
    public long getEventTime(int index) {
        Assertions.checkArgument(index >= 0);
        long[] times = (long[]) this.tertiary;
        Assertions.checkArgument(index < times.length);
        return times[index];
    }

    /**
     * Adds a child at a logical index that skips hidden children, or at the end when index is
     * negative. The Bucket bit is inserted before the view is added so the bit offsets match the
     * child order. A hidden view is recorded and hidden from accessibility before it is attached,
     * and the adapter is told directly that the view is attached to the window.
     */
    public void addViewAt(View view, int index, boolean hidden) {
        RecyclerView recyclerView = (RecyclerView) this.primary;
        int offset;
        if (index < 0) {
            offset = recyclerView.getChildCount();
        } else {
            offset = toChildIndex(index);
        }
        ((Bucket) this.secondary).insert(offset, hidden);
        if (hidden) {
            hideView(view);
        }
        recyclerView.addView(view, offset);
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && holder != null) {
            adapter.onViewAttachedToWindow(holder);
        }
        // RecyclerView keeps its child-attach listeners private, so none are reachable from here.
        ArrayList listeners = null;
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ((RecyclerView.OnChildAttachStateChangeListener) listeners.get(i)).onChildViewAttachedToWindow(view);
            }
        }
    }

    @Override
    public int getEventTimeCount() {
        return ((long[]) this.tertiary).length;
    }

    /**
     * Marks a temporarily detached child as attached again at a logical index, inserting its
     * Bucket bit and its hidden state the same way addViewAt does. A holder not marked detached
     * throws IllegalArgumentException.
     */
    public void attachView(View view, int index, ViewGroup.LayoutParams layoutParams, boolean hidden) {
        RecyclerView recyclerView = (RecyclerView) this.primary;
        int offset;
        if (index < 0) {
            offset = recyclerView.getChildCount();
        } else {
            offset = toChildIndex(index);
        }
        ((Bucket) this.secondary).insert(offset, hidden);
        if (hidden) {
            hideView(view);
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder != null) {
            if (!detachedHolders.contains(holder)) {
                throw new IllegalArgumentException("Called attach on a child which is not detached: " + holder + exceptionLabel(recyclerView));
            }
            detachedHolders.remove(holder);
        }
        // RecyclerView.attachViewToParent is protected (ViewGroup) and no public call does the same;
        // the view is not re-attached here.
    }

    public String baseUrl(Session session) {
        if (session != null) {
            String url = session.baseUrl;
            if (StringsKt.isBlank(url)) {
                url = null;
            }
            if (url != null) {
                boolean hasScheme = StringsKt.startsWith(url, "http", false);
                char[] trimChars = new char[1];
                String result;
                if (hasScheme) {
                    trimChars[0] = '/';
                    result = StringsKt.trimEnd(url, trimChars);
                } else {
                    trimChars[0] = '/';
                    result = ResultFormatter.concat("https://", StringsKt.trimEnd(url, trimChars));
                }
                if (!StringsKt.endsWith(result, "/api/v1", false)) {
                    result = result.concat("/api/v1");
                }
                if (result != null) {
                    return result;
                }
            }
        }
        return (String) this.tertiary;
    }

    /**
     * Fills a template in which primary holds one more literal segment than there are
     * placeholders. For each placeholder, code 1 inserts id and codes 2, 3 and 4 format number,
     * rate or time with the matching pattern in tertiary; any other code inserts nothing. For
     * example segments ["seg-", ".m4s"], code [2] and pattern ["%05d"] with number 7 give
     * "seg-00007.m4s". Locale.US keeps digits ASCII.
     */
    public String formatMessage(String id, long number, int rate, long time) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ((ArrayList) this.secondary).size(); i++) {
            sb.append((String) ((ArrayList) this.primary).get(i));
            if (((Integer) ((ArrayList) this.secondary).get(i)).intValue() == 1) {
                sb.append(id);
            } else if (((Integer) ((ArrayList) this.secondary).get(i)).intValue() == 2) {
                sb.append(String.format(Locale.US, (String) ((ArrayList) this.tertiary).get(i), Long.valueOf(number)));
            } else if (((Integer) ((ArrayList) this.secondary).get(i)).intValue() == 3) {
                sb.append(String.format(Locale.US, (String) ((ArrayList) this.tertiary).get(i), Integer.valueOf(rate)));
            } else if (((Integer) ((ArrayList) this.secondary).get(i)).intValue() == 4) {
                sb.append(String.format(Locale.US, (String) ((ArrayList) this.tertiary).get(i), Long.valueOf(time)));
            }
        }
        return sb.append((String) ((ArrayList) this.primary).get(((ArrayList) this.secondary).size())).toString();
    }

    /**
     * Resolves an explicitly chosen format and stores it as the manual choice for the source. An
     * unverified explicit choice returns a null format with UNKNOWN_CAPABILITIES and stores
     * nothing. Only a declared "ts" or "m3u8" is written; any other result is returned without
     * saving. commit writes synchronously and its failure throws; the two stores are committed
     * separately, so if the second fails the first keeps its new values.
     */
    public synchronized FormatSelection saveFormat(CacheKey source, Capabilities capabilities, String format) {
        String hash = sourceHash(source);
        FormatSelection selection = FormatResolver.resolveFormat(capabilities, null, format, 2);
        CapabilityReason reason = selection.reason;
        if (reason == CapabilityReason.EXPLICIT_UNVERIFIED) {
            return new FormatSelection(null, CapabilityReason.UNKNOWN_CAPABILITIES);
        }
        if (reason == CapabilityReason.EXPLICIT_DECLARED && CollectionsKt.contains(SetsKt.setOf(new String[]{"ts", "m3u8"}), selection.format)) {
            if (!((SharedPreferences) this.primary).edit().putString(hash, selection.format).putString("mode_" + hash, "manual").commit()) {
                throw new IllegalStateException("Live format could not be saved. Please try again.");
            }
            if (!((SharedPreferences) this.secondary).edit().putBoolean(hash, true).commit()) {
                throw new IllegalStateException("Live default could not be saved. Please try again.");
            }
        }
        return selection;
    }

    /**
     * Records the source's ts support first, then prefers m3u8, then ts, when the capabilities
     * list them. When a format results, it is stored with mode "auto", the defaults flag is set,
     * and the hash is added to the synchronized in-memory set in tertiary. With neither format
     * supported nothing but the ts flag is written.
     */
    public synchronized FormatSelection autoDetectFormat(CacheKey source, Capabilities capabilities) {
        saveTsSupport(source, capabilities);
        Set supportedFormats = FormatResolver.SUPPORTED_FORMATS;
        FormatSelection selection = FormatResolver.resolveFormat(capabilities,
                ((List) capabilities.supported).contains("m3u8") ? "m3u8" : ((List) capabilities.supported).contains("ts") ? "ts" : null,
                null, 4);
        if (selection.format != null) {
            String hash = sourceHash(source);
            if (!((SharedPreferences) this.primary).edit().putString(hash, selection.format).putString("mode_" + hash, "auto").commit()) {
                throw new IllegalStateException("Live format could not be saved");
            }
            if (!((SharedPreferences) this.secondary).edit().putBoolean(hash, true).commit()) {
                throw new IllegalStateException("Live format could not be saved");
            }
            ((Set) this.tertiary).add(hash);
        }
        return selection;
    }

    /**
     * Opens one text track per caption format given to the kind 5 constructor, in list order, and
     * stores it at the same position in the array that the constructor's queue passes to
     * CeaUtil.consume. The outputs must therefore exist before the queue releases any buffer. A
     * format that is not CEA-608 or CEA-708 throws IllegalArgumentException. A missing format id
     * is replaced by the generator's.
     */
    public void createCaptionOutputs(ExtractorOutput output, TsPayloadReader.TrackIdGenerator idGenerator) {
        int i = 0;
        while (true) {
            TrackOutput[] outputs = (TrackOutput[]) this.secondary;
            if (i >= outputs.length) {
                return;
            }
            idGenerator.generateNewId();
            TrackOutput trackOutput = output.track(idGenerator.getTrackId(), 3);
            Format format = (Format) ((List) this.primary).get(i);
            String mimeType = format.sampleMimeType;
            boolean isCaption = "application/cea-608".equals(mimeType) || "application/cea-708".equals(mimeType);
            Assertions.checkArgument(isCaption, "Invalid closed caption MIME type provided: " + mimeType);
            String id = format.id;
            if (id == null) {
                id = idGenerator.getFormatId();
            }
            Format.Builder builder = new Format.Builder();
            builder.setId(id);
            builder.setSampleMimeType(MimeTypes.normalizeMimeType(mimeType));
            builder.setSelectionFlags(format.selectionFlags);
            builder.setLanguage(format.language);
            builder.setAccessibilityChannel(format.accessibilityChannel);
            builder.setInitializationData(format.initializationData);
            trackOutput.format(builder.build());
            outputs[i] = trackOutput;
            i++;
        }
    }

    /**
     * Marks the child at a logical index as temporarily detached and removes its Bucket bit,
     * shifting the bits above down. A holder already marked detached throws
     * IllegalArgumentException.
     */
    public void detachView(int index) {
        int offset = toChildIndex(index);
        ((Bucket) this.secondary).remove(offset);
        RecyclerView recyclerView = (RecyclerView) this.primary;
        View view = recyclerView.getChildAt(offset);
        if (view != null) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder != null) {
                if (detachedHolders.contains(holder)) {
                    throw new IllegalArgumentException("called detach on an already detached child " + holder + exceptionLabel(recyclerView));
                }
                detachedHolders.add(holder);
            }
        }
        // RecyclerView.detachViewFromParent is protected (ViewGroup) and no public call does the same;
        // the view is not detached here.
    }

    public Download requestDownload(long fileId, Session session) {
        try {
            String body = new JSONObject().put("file_id", fileId).put("sub_format", "srt").toString();
            String url = baseUrl(session) + "/download";
            Map headers = buildHeaders(session, true);
            JSONObject object = parseResponse(TaskDispatcher.fetchUrl("POST", url, headers, body));
            String link = object.optString("link");
            if (!StringsKt.startsWith(link, "https://", false) && !StringsKt.startsWith(link, "http://", false)) {
                link = null;
            }
            if (link == null) {
                String message = object.optString("message");
                String text = StringsKt.isBlank(message) ? "No download link was returned." : message;
                throw new CatalogException(0, text);
            }
            String fileName = object.optString("file_name");
            String name = StringsKt.isBlank(fileName) ? "subtitles.srt" : fileName;
            int remaining = object.optInt("remaining", -1);
            String resetTime = object.optString("reset_time");
            return new Download(remaining, link, name, resetTime);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Fetches a subtitle file with only a User-Agent header, without the API key. A 2xx reply with
     * a non-blank body is returned as its UTF-8 bytes; a blank body or any other status throws
     * CatalogException with the HTTP status.
     */
    public byte[] downloadBytes(String url) {
        try {
            Map headers = MapsKt.mapOf(new Pair("User-Agent", "StreamApp v1.0"));
            HttpResponse response = TaskDispatcher.fetchUrl("GET", url, headers, null);
            int status = response.status;
            if (200 <= status && status < 300) {
                String body = response.body;
                if (!StringsKt.isBlank(body)) {
                    return body.getBytes(Charsets.UTF_8);
                }
            }
            throw new CatalogException(status, "The subtitle file could not be downloaded (HTTP " + status + ").");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the stored live format for a source, accepting only "ts" or "m3u8"; a missing or any
     * other stored value gives "m3u8".
     */
    public String getFormat(CacheKey source) {
        String hash = sourceHash(source);
        SharedPreferences preferences = (SharedPreferences) this.primary;
        String format = null;
        String stored = preferences.getString(hash, null);
        if (stored != null) {
            if (stored.equals("ts") || stored.equals("m3u8")) {
                format = stored;
            }
            if (format != null) {
                return format;
            }
        }
        return "m3u8";
    }

    /**
     * Maps a logical index to its child offset, skipping hidden children; when the index is past
     * the visible children the offset is -1 and getChildAt returns null.
     */
    public View getChildView(int index) {
        int offset = toChildIndex(index);
        return ((RecyclerView) this.primary).getChildAt(offset);
    }

    @Override
    public void endTracks() {
        ((ExtractorOutput) this.primary).endTracks();
    }

    /**
     * For kind 7 the text shows the Bucket bits and the number of hidden children; every other
     * kind uses Object's text.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 7:
                return ((Bucket) this.secondary).toString() + ", hidden list:" + ((ArrayList) this.tertiary).size();
            default:
                return super.toString();
        }
    }

    /**
     * Visible child count: all children minus those hideView recorded as hidden.
     */
    public int getUnhiddenChildCount() {
        return ((RecyclerView) this.primary).getChildCount() - ((ArrayList) this.tertiary).size();
    }

    /**
     * -1 until initExtractor has created an input.
     */
    public long getInputPosition() {
        DefaultExtractorInput input = (DefaultExtractorInput) this.tertiary;
        if (input != null) {
            return input.getPosition();
        }
        return -1L;
    }

    /**
     * Converts a logical index among visible children into a child offset. Each step adds the gap
     * between the wanted index and the visible count below the current offset, and when the gap is
     * 0 it skips any hidden offsets that follow. With five children and offsets 1 and 2 hidden,
     * index 1 reaches offset 1 with gap 0 and skips to 3, while index 2 steps 2, 3, 4 and returns
     * 4. An index past the visible children gives -1.
     */
    public int toChildIndex(int index) {
        if (index < 0) {
            return -1;
        }
        int childCount = ((RecyclerView) this.primary).getChildCount();
        int step;
        for (int offset = index; offset < childCount; offset += step) {
            Bucket bucket = (Bucket) this.secondary;
            step = index - (offset - bucket.countOnesBefore(offset));
            if (step == 0) {
                for (; bucket.get(offset); offset++) {}
                return offset;
            }
        }
        return -1;
    }

    /**
     * Uses the raw offset, so hidden children are counted.
     */
    public View getChildAtIndex(int index) {
        return ((RecyclerView) this.primary).getChildAt(index);
    }

    public int getChildCount() {
        return ((RecyclerView) this.primary).getChildCount();
    }

    /**
     * Buffers the next line in tertiary so repeated calls do not consume more input. Lines queued
     * in the deque come first and are returned as they are, even when empty. Lines from the reader
     * are trimmed and blank ones skipped. At end of input it returns false and tertiary stays
     * null.
     */
    public boolean hasNextLine() throws IOException {
        if ((String) this.tertiary == null) {
            ArrayDeque pending = (ArrayDeque) this.secondary;
            if (!pending.isEmpty()) {
                String line = (String) pending.poll();
                line.getClass();
                this.tertiary = line;
                return true;
            }
            String line;
            do {
                String raw = ((BufferedReader) this.primary).readLine();
                this.tertiary = raw;
                if (raw == null) {
                    return false;
                }
                line = raw.trim();
                this.tertiary = line;
            } while (line.isEmpty());
        }
        return true;
    }

    /**
     * Kind 11, the live format store: primary holds each source's chosen format and mode,
     * secondary holds the defaults flags and ts support, and tertiary collects hashes detected
     * automatically in this process. Both preference files are opened in mode 0, private to the
     * app.
     */
    public SubtitleSourceHelper(MainActivity activity) {
        this.kind = 11;
        this.primary = activity.getSharedPreferences("live_format_preferences", 0);
        this.secondary = activity.getSharedPreferences("live_format_defaults_v2", 0);
        this.tertiary = Collections.synchronizedSet(new LinkedHashSet<>());
    }

    /**
     * Kind 3, a WebVTT subtitle over a copy of the given cue list. The flat start and end array
     * follows the cue order for getCues, and a separately sorted copy serves the event-time
     * methods. Later changes to the caller's list do not affect this instance.
     */
    public SubtitleSourceHelper(ArrayList list) {
        this.kind = 3;
        this.primary = Collections.unmodifiableList(new ArrayList<>(list));
        this.secondary = new long[list.size() * 2];
        for (int i = 0; i < list.size(); i++) {
            WebvttCueInfo entry = (WebvttCueInfo) list.get(i);
            int position = i * 2;
            long[] times = (long[]) this.secondary;
            times[position] = entry.startTimeUs;
            times[position + 1] = entry.endTimeUs;
        }
        long[] times = (long[]) this.secondary;
        long[] sorted = Arrays.copyOf(times, times.length);
        this.tertiary = sorted;
        Arrays.sort(sorted);
    }

    /**
     * Kind 5: primary holds the caption formats and secondary an output array of the same length,
     * filled by createCaptionOutputs.
     */
    public SubtitleSourceHelper(List formats) {
        this.kind = 5;
        this.primary = formats;
        this.secondary = new TrackOutput[formats.size()];
        // The queue hands each buffer, in presentation-time order, to CeaUtil.consume, which
        // writes the caption samples to the outputs in secondary.
        this.tertiary = new ReorderingBufferQueue((presentationTimeUs, seiBuffer) -> CeaUtil.consume(presentationTimeUs, seiBuffer, (TrackOutput[]) this.secondary));
    }

    /**
     * Kind 13 builds the subtitle client with value as the API key and the public API base URL as
     * the default for baseUrl. Every other kind builds the section reader, with value as the MIME
     * type of the format it declares.
     */
    public SubtitleSourceHelper(int kind, String value) {
        this.kind = kind;
        switch (kind) {
            case 13:
                {
                    TaskDispatcher client = SubtitleUtils.httpClient;
                    this.primary = value;
                    this.secondary = client;
                    this.tertiary = "https://api.opensubtitles.com/api/v1";
                    return;
                }
            default:
                {
                    Format.Builder builder = new Format.Builder();
                    builder.setSampleMimeType(MimeTypes.normalizeMimeType(value));
                    this.primary = builder.build();
                    return;
                }
        }
    }

    /**
     * Kind 7: a Bucket of hidden offsets in secondary and the list of hidden views in tertiary,
     * both kept in step with the children of the RecyclerView in primary.
     */
    public SubtitleSourceHelper(RecyclerView callback) {
        this.kind = 7;
        this.primary = callback;
        this.secondary = new Bucket();
        this.tertiary = new ArrayList<>();
    }

    /**
     * Kind 15: an empty SparseArray caches the text track wrappers that track creates.
     */
    public SubtitleSourceHelper(ExtractorOutput output, SubtitleParser.Factory parserFactory) {
        this.kind = 15;
        this.primary = output;
        this.secondary = parserFactory;
        this.tertiary = new SparseArray<>();
    }

    /**
     * Kind 9: the codec set starts empty and no loudness controller is set, so removeCodec only
     * updates the set.
     */
    public SubtitleSourceHelper() {
        this.kind = 9;
        androidx.media3.exoplayer.mediacodec.LoudnessCodecController.LoudnessParameterUpdateListener initial = androidx.media3.exoplayer.mediacodec.LoudnessCodecController.LoudnessParameterUpdateListener.DEFAULT;
        this.primary = new HashSet<>();
        this.secondary = initial;
    }

    /**
     * Kind 10: the extractor and input stay null until initExtractor runs.
     */
    public SubtitleSourceHelper(ExtractorsFactory extractorsFactory) {
        this.kind = 10;
        this.primary = extractorsFactory;
    }

    /**
     * Kind 0: builds the processor chain as the given processors, then silence skipping, then
     * Sonic. secondary and tertiary keep direct handles to the two added processors so they can be
     * configured without searching the chain.
     */
    public SubtitleSourceHelper(AudioProcessor[] processors) {
        this.kind = 0;
        SilenceSkippingAudioProcessor extraProcessor = new SilenceSkippingAudioProcessor();
        SonicAudioProcessor speedProcessor = new SonicAudioProcessor();
        AudioProcessor.AudioFormat notSet = AudioProcessor.AudioFormat.NOT_SET;
        ByteBuffer emptyBuffer = AudioProcessor.EMPTY_BUFFER;
        AudioProcessor[] chain = new AudioProcessor[processors.length + 2];
        this.primary = chain;
        System.arraycopy(processors, 0, chain, 0, processors.length);
        this.secondary = extraProcessor;
        this.tertiary = speedProcessor;
        chain[processors.length] = extraProcessor;
        chain[processors.length + 1] = speedProcessor;
    }

    public SubtitleSourceHelper(ArrayDeque pendingLines, BufferedReader reader) {
        this.kind = 8;
        this.secondary = pendingLines;
        this.primary = reader;
    }

    /**
     * Kind 1: each routing change of the AudioTrack forwards the routed device to the capabilities
     * receiver while tertiary is non-null, so clearing tertiary stops the forwarding. The Handler
     * needs a Looper, so this must run on a thread that has one, and the callbacks arrive on that
     * thread.
     */
    public SubtitleSourceHelper(AudioTrack audioTrack, AudioCapabilitiesReceiver capabilities) {
        this.kind = 1;
        this.primary = audioTrack;
        this.secondary = capabilities;
        this.tertiary = (AudioRouting.OnRoutingChangedListener) router -> {
            AudioDeviceInfo routedDevice = router.getRoutedDevice();
            if (this.tertiary != null && routedDevice != null) {
                ((AudioCapabilitiesReceiver) this.secondary).setRoutedDevice(routedDevice);
            }
        };
        Handler handler = new Handler(Looper.myLooper());
        audioTrack.addOnRoutingChangedListener((AudioRouting.OnRoutingChangedListener) this.tertiary, handler);
    }

    /**
     * Kind 2: keeps the sink and a Handler on the current thread's Looper, so it too must be
     * constructed on a thread that has one.
     */
    public SubtitleSourceHelper(DefaultAudioSink listener) {
        this.kind = 2;
        this.tertiary = listener;
        this.primary = new Handler(Looper.myLooper());
        // The library callback (DefaultAudioSink.StreamEventCallbackV29) only touches the sink's
        // private state, so this one keeps the platform's no-op defaults.
        this.secondary = new AudioTrack.StreamEventCallback() {};
    }

    // Kind 7 keeps RecyclerView child bookkeeping (a copy of RecyclerView's package-private
    // ChildHelper). RecyclerView stores a holder's saved and pending accessibility importance and
    // its temporary-detach flag in ViewHolder fields app code cannot reach, so they live here.
    private final WeakHashMap<RecyclerView.ViewHolder, Integer> savedAccessibility = new WeakHashMap<>();
    private final WeakHashMap<RecyclerView.ViewHolder, Integer> pendingAccessibility = new WeakHashMap<>();
    /**
     * Weak keys let a recycled and collected holder drop out of these records on its own, so a
     * holder that is never restored or re-attached is not kept alive by them.
     */
    private final Set<RecyclerView.ViewHolder> detachedHolders = Collections.newSetFromMap(new WeakHashMap<>());

    // -1 when no change is pending.
    private int pendingAccessibilityState(RecyclerView.ViewHolder holder) {
        Integer state = pendingAccessibility.get(holder);
        return state != null ? state : -1;
    }

    // 0 (auto) when nothing was saved.
    private int savedAccessibilityState(RecyclerView.ViewHolder holder) {
        Integer state = savedAccessibility.get(holder);
        return state != null ? state : 0;
    }

    // A change deferred during a layout pass: posted, it runs once that pass is over.
    private void applyPendingAccessibility(RecyclerView.ViewHolder holder) {
        // Removing the entry makes the change apply once; if a later call replaced the value
        // before this runs, the newest value is applied and the second posted runnable finds
        // nothing.
        Integer state = pendingAccessibility.remove(holder);
        if (state != null) {
            ViewCompat.setImportantForAccessibility(holder.itemView, state);
        }
    }

    /**
     * Appended to attach and detach errors so the message names the RecyclerView, its adapter,
     * layout manager and context.
     */
    private static String exceptionLabel(RecyclerView recyclerView) {
        return " " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager()
                + ", context:" + recyclerView.getContext();
    }

    /**
     * Bit set of hidden child offsets (copy of RecyclerView's package-private ChildHelper.Bucket):
     * insert and remove shift the bits above the index.
     */
    static final class Bucket {
        /**
         * Each Bucket holds 64 offsets in data; offsets beyond that go to the chained next Bucket,
         * shifted down by 64.
         */
        private static final int BITS_PER_WORD = Long.SIZE;
        private static final long LAST_BIT = 1L << (Long.SIZE - 1);
        private long data;
        private Bucket next;

        private void ensureNext() {
            if (next == null) {
                next = new Bucket();
            }
        }

        void set(int index) {
            if (index >= BITS_PER_WORD) {
                ensureNext();
                next.set(index - BITS_PER_WORD);
            } else {
                data |= 1L << index;
            }
        }

        void clear(int index) {
            if (index >= BITS_PER_WORD) {
                if (next != null) {
                    next.clear(index - BITS_PER_WORD);
                }
            } else {
                data &= ~(1L << index);
            }
        }

        /**
         * Reading past this word creates the next Bucket, so get can allocate even though it
         * changes no bits.
         */
        boolean get(int index) {
            if (index >= BITS_PER_WORD) {
                ensureNext();
                return next.get(index - BITS_PER_WORD);
            }
            return (data & (1L << index)) != 0;
        }

        /**
         * Shifts the bits at and above index up by one, stores value at index and carries the old
         * top bit into the next word. For data 0b101, insert(1, true) keeps 0b1 below, moves 0b100
         * to 0b1000 and sets bit 1, giving 0b1011.
         */
        void insert(int index, boolean value) {
            if (index >= BITS_PER_WORD) {
                ensureNext();
                next.insert(index - BITS_PER_WORD, value);
                return;
            }
            boolean lastBit = (data & LAST_BIT) != 0;
            long mask = (1L << index) - 1;
            long before = data & mask;
            long after = (data & ~mask) << 1;
            data = before | after;
            if (value) {
                set(index);
            } else {
                clear(index);
            }
            // The carry must go on through every existing later word so that all the bits above
            // stay shifted together, even when the carried bit is 0.
            if (lastBit || next != null) {
                ensureNext();
                next.insert(0, lastBit);
            }
        }

        /**
         * Clears the bit at index and shifts the higher bits down by one, pulling the next word's
         * lowest bit into the top position, and returns whether the removed bit was set. For data
         * 0b1011, remove(1) returns true and leaves 0b101.
         */
        boolean remove(int index) {
            if (index >= BITS_PER_WORD) {
                ensureNext();
                return next.remove(index - BITS_PER_WORD);
            }
            long mask = 1L << index;
            boolean value = (data & mask) != 0;
            data &= ~mask;
            mask = mask - 1;
            long before = data & mask;
            // The lowest bit of the upper part is the cleared index bit, so rotating right moves a
            // 0 into the top position, which the next word's bit then fills.
            long after = Long.rotateRight(data & ~mask, 1);
            data = before | after;
            if (next != null) {
                if (next.get(0)) {
                    set(BITS_PER_WORD - 1);
                }
                next.remove(0);
            }
            return value;
        }

        /**
         * Counts set bits at offsets below index across the chained words; it is the number of
         * hidden children before a child offset, which toChildIndex relies on.
         */
        int countOnesBefore(int index) {
            if (next == null) {
                if (index >= BITS_PER_WORD) {
                    return Long.bitCount(data);
                }
                return Long.bitCount(data & ((1L << index) - 1));
            }
            if (index < BITS_PER_WORD) {
                return Long.bitCount(data & ((1L << index) - 1));
            }
            return next.countOnesBefore(index - BITS_PER_WORD) + Long.bitCount(data);
        }

        @Override
        public String toString() {
            // Higher words are printed first, separated by "xx"; leading zeros of each word are
            // not printed.
            return next == null ? Long.toBinaryString(data) : next + "xx" + Long.toBinaryString(data);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so the compiler accepts throwing any
        // Throwable without a throws clause; the cast is erased at runtime, so the original
        // exception is thrown unchanged. Callers write throw sneakyThrow(...) so the compiler sees
        // the path end, and the return value is never produced.
        throw (T) thrown;
    }
}
