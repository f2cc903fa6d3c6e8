package app.subtitles;

import D.N_2;
import D.Q_2;
import D.S_2;
import D.W_2;
import D.h_2;

import J0.p0_2;

import Q.q0_2;

import net.HttpClient;

import app.lordalix.ui.CacheKey;
import app.lordalix.ui.Capabilities;
import app.lordalix.ui.CapabilityReason;
import app.lordalix.ui.CatalogException;
import app.lordalix.ui.ChannelEntry;
import app.lordalix.ui.Download;
import app.lordalix.ui.FormatResolver;
import app.lordalix.ui.FormatSelection;
import ui.HttpResponse;
import ui.LanguageNames;
import ui.ResultOrder;
import app.lordalix.ui.Session;
import app.lordalix.ui.SortComparator;
import ui.SubtitleLanguages;
import app.lordalix.ui.SubtitleQuery;
import app.lordalix.ui.SubtitleResult;
import app.lordalix.ui.SubtitleUtils;
import app.lordalix.ui.Track;
import ui.TrackSelectAction;
import app.lordalix.ui.TransformFunction;
import app.lordalix.ui.ValueMapper;

import app.audio.ResultFormatter;

import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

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

/**
 * One class serves many unrelated roles, chosen by the constructor used; kind records which one.
 * The meaning and type of primary, secondary and tertiary depend on kind, so every method casts
 * them and only works on an instance built for its role. Kinds seen here are 0, 1, 2, 3, 5, 7, 8,
 * 9, 10, 11, 13 and 15, plus whatever other values reach the (int, String) constructor.
 */
public final class SubtitleSourceHelper implements v0.e_2, E0.D_2, Y.o_2 {
    // Selects which of the combined behaviours this instance serves.
    public final int kind;
    public Object primary;
    public Object secondary;
    public Object tertiary;

    public SubtitleSourceHelper(Object primary, Object secondary, Object tertiary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    /**
     * Only Xtream sources are accepted; any other type throws. The key is a SHA-256 hash over
     * type, address, username and password. Changing any one of them gives a new key, so formats
     * stored under the old key are no longer found.
     */
    public static String sourceHash(CacheKey source) {
        try {
            if (!k1.f_2.a(source.type, "xtream")) {
                throw new IllegalArgumentException("Live format selection requires an Xtream source.");
            }
            String[] parts = new String[4];
            String username = source.username;
            String password = source.password;
            parts[0] = source.type;
            parts[1] = source.address;
            parts[2] = username;
            parts[3] = password;
            String joined = Y0.l_2.y0(Y0.j_2.Y(parts), "", new TransformFunction(11), 30);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = joined.getBytes(q1.a_2.a);
            byte[] hash = digest.digest(bytes);
            return Y0.j_2.c0(hash, new TransformFunction(12));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the body only for a 2xx status with a body that parses as a JSON object. Every other
     * case throws CatalogException carrying the status. A parse failure is wrapped rather than
     * thrown, so the status-based message is still produced.
     */
    public static JSONObject parseResponse(HttpResponse response) {
        try {
            Object parsed;
            try {
                String body = response.body;
                parsed = new JSONObject(body);
            } catch (Throwable e) {
                parsed = new X0.b_2(e);
            }
            boolean failed = parsed instanceof X0.b_2;
            String message = null;
            JSONObject object = (JSONObject) (failed ? null : parsed);
            int status = response.status;
            if (200 <= status && status < 300 && object != null) {
                return object;
            }
            // The "message" field wins unless it is blank or the literal string "null". Otherwise
            // the first entry of "errors" is used when it is not blank.
            findMessage: {
                if (object != null) {
                    String text = object.optString("message");
                    if (text != null) {
                        if (q1.k_2.t0(text) || text.equals("null")) {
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
                        if (text != null && !q1.k_2.t0(text)) {
                            message = text;
                        }
                    }
                }
            }
            // Status text takes priority as follows. For 429 the fixed text always replaces any
            // server message. For 401, 403 and 406 the fixed text is used only when the body gave
            // no message. Any other status falls back to the generic text. A 2xx reply whose body
            // is not a JSON object also ends here, for example as "OpenSubtitles error (HTTP
            // 200)."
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
            throw new CatalogException(status, message);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public Z0.f_2 buildHeaders(Session session, boolean json) {
        Z0.f_2 headers = new Z0.f_2();
        headers.put("Api-Key", (String) this.primary);
        headers.put("User-Agent", "StreamApp v1.0");
        headers.put("Accept", "application/json");
        if (json) {
            headers.put("Content-Type", "application/json");
        }
        // Authorization is sent only when the session token is non-empty.
        if (session != null) {
            String token = session.token;
            if (token.length() > 0) {
                headers.put("Authorization", "Bearer ".concat(token));
            }
        }
        return headers.b();
    }

    /**
     * Type 3 outputs are wrapped once per id and cached, so repeated calls for the same id return
     * the same wrapper. Other types pass straight through.
     */
    @Override
    public Y.F_2 B(int id, int type) {
        Y.o_2 output = (Y.o_2) this.primary;
        if (type != 3) {
            return output.B(id, type);
        }
        SparseArray outputs = (SparseArray) this.tertiary;
        v0.o_2 existing = (v0.o_2) outputs.get(id);
        if (existing != null) {
            return existing;
        }
        v0.o_2 created = new v0.o_2(output.B(id, type), (v0.l_2) this.secondary);
        outputs.put(id, created);
        return created;
    }

    /**
     * The view joins the hidden list before its state is recorded. A pending state in holder.p is
     * saved in preference to the current one, so the state from an earlier deferred change is the
     * one later restored.
     */
    public void hideView(View view) {
        ((ArrayList) this.tertiary).add(view);
        J0.O_2 callback = (J0.O_2) this.primary;
        p0_2 holder = RecyclerView.I(view);
        if (holder != null) {
            int pendingState = holder.p;
            View itemView = holder.a;
            if (pendingState != -1) {
                holder.o = pendingState;
            } else {
                Field field = m.t_2.a;
                holder.o = m.h_2.c(itemView);
            }
            RecyclerView recyclerView = callback.a;
            // While recyclerView.L() is true, the change is deferred: 4 is stored in holder.p and
            // the holder is queued. Otherwise it is applied at once.
            if (recyclerView.L()) {
                holder.p = 4;
                recyclerView.B0.add(holder);
                return;
            }
            Field field = m.t_2.a;
            m.h_2.s(itemView, 4);
        }
    }

    /**
     * tertiary always gets a fresh input wrapping this read range. Once an extractor has been
     * chosen, later calls reuse it and return at once, without sniffing or calling f(output)
     * again.
     */
    public void initExtractor(y.h_2 dataReader, Uri uri, Map responseHeaders, long position, long length, Q.V_2 output) {
        try {
            boolean checked = true;
            Y.j_2 input = new Y.j_2(dataReader, position, length);
            this.tertiary = input;
            if ((Y.m_2) this.secondary != null) {
                return;
            }
            Y.m_2[] extractors = ((Y.p_2) this.primary).c(uri, responseHeaders);
            int count = extractors.length;
            S0.C_2 ignored = S0.E_2.j;
            S0.p_2.c(count, "expectedSize");
            S0.B_2 failures = new S0.B_2(count);
            // A single candidate is taken without sniffing. With several, they are tried in array
            // order and the first whose k(input) returns true wins. An EOF while sniffing counts
            // as no match and moves on. Any other exception is rethrown after input.n is reset.
            if (extractors.length != 1) {
                int total = extractors.length;
                int i = 0;
                while (true) {
                    if (i < total) {
                        Y.m_2 extractor = extractors[i];
                        found: {
                            boolean consistent;
                            check: {
                                try {
                                    if (extractor.k(input)) {
                                        this.secondary = extractor;
                                        break found;
                                    }
                                    failures.c(extractor.j());
                                } catch (EOFException e) {
                                    // consistent is true only when an extractor is already chosen
                                    // or input.l is still at position.
                                    consistent = (Y.m_2) this.secondary != null || input.l == position;
                                    break check;
                                } catch (Throwable e) {
                                    v.m_2.i((Y.m_2) this.secondary == null && input.l != position ? false : checked);
                                    input.n = 0;
                                    throw e;
                                }
                                consistent = (Y.m_2) this.secondary != null || input.l == position;
                            }
                            v.m_2.i(consistent);
                            input.n = 0;
                            i++;
                            continue;
                        }
                        input.n = 0;
                    }
                    // When no candidate matched, the message lists every extractor tried, and q0_2
                    // is thrown.
                    if ((Y.m_2) this.secondary != null) {
                        break;
                    }
                    H0.H_2 joiner = new H0.H_2(", ");
                    Iterator iterator = S0.p_2.u(S0.E_2.j(extractors), new C.c_2(29)).iterator();
                    StringBuilder builder = new StringBuilder();
                    joiner.a(builder, iterator);
                    String message = "None of the available extractors (" + builder.toString() + ") could read the stream.";
                    uri.getClass();
                    S0.U_2 sniffFailures = failures.f();
                    q0_2 exception = new q0_2(message, null, false, 1);
                    S0.E_2.i(sniffFailures);
                    throw exception;
                }
            } else {
                this.secondary = extractors[0];
            }
            ((Y.m_2) this.secondary).f(output);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * An explicit "mode_" + hash entry of "manual" or "auto" decides the result. The equals checks
     * guard against other strings that share the same hashCode. With no entry, or an unknown
     * value, the result is auto unless the defaults file holds true for this hash.
     */
    public boolean isAutoMode(CacheKey source) {
        String hash = sourceHash(source);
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
    public void G(Y.z_2 seekMap) {
        ((Y.o_2) this.primary).G(seekMap);
    }

    /**
     * Consumes the look-ahead line that hasNextLine stored. Throws NoSuchElementException at end
     * of input.
     */
    public String readLine2() throws IOException {
        if (!hasNextLine()) {
            throw new NoSuchElementException();
        }
        String line = (String) this.tertiary;
        this.tertiary = null;
        return line;
    }

    public SubtitleQuery getSearchResults() {
        Set types = MainActivity.contentTypes;
        return ((MainActivity) this.primary).buildPlayerInfo((ChannelEntry) this.tertiary);
    }

    /**
     * apply() writes in the background; a failed write is not reported.
     */
    public void saveTsSupport(CacheKey source, Capabilities capabilities) {
        ((SharedPreferences) this.secondary).edit()
                .putBoolean(ResultFormatter.concat("supported_ts_", sourceHash(source)),
                        ((List) capabilities.supported).contains("ts"))
                .apply();
    }

    /**
     * The controller is touched only for a codec this set actually held.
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
     * At least one page is always requested, even when maxPages is below 1. A total_pages below 1
     * or missing counts as 1. For example, total_pages 5 with maxPages 3 fetches pages 1, 2 and 3.
     */
    public List searchSubtitles(SubtitleQuery query, Session session, int maxPages) {
        LinkedHashMap results = new LinkedHashMap<>();
        int page = 1;
        int totalPages;
        do {
            String url = buildSearchUrl(query, session, page);
            Z0.f_2 headers = buildHeaders(session, false);
            JSONObject object = parseResponse(HttpClient.request("GET", url, headers, null));
            totalPages = object.optInt("total_pages", 1);
            if (totalPages < 1) {
                totalPages = 1;
            }
            HttpClient client = SubtitleUtils.httpClient;
            for (SubtitleResult result : (List<SubtitleResult>) SubtitleUtils.parseResults(object)) {
                // Results are de-duplicated by id, and the first occurrence is kept.
                results.putIfAbsent(result.id, result);
            }
        } while (++page <= totalPages && page <= maxPages);
        Collection values = results.values();
        ResultOrder order = new ResultOrder(8);
        SortComparator first = new SortComparator(3, order);
        SortComparator second = new SortComparator(4, first);
        return Y0.l_2.D0(values, new SortComparator(5, second));
    }

    public String buildSearchUrl(SubtitleQuery query, Session session, int page) {
        X0.a_2[] pairs = new X0.a_2[0];
        // TreeMap emits parameters in key order, so the same query always yields the same URL.
        TreeMap params = new TreeMap<>();
        Y0.A_2.h0(params, pairs);
        Iterable languages;
        ArrayList normalized = new ArrayList<>(Y0.o_2.k0(languages = query.languages, 10));
        for (String language : (Iterable<String>) languages) {
            Locale locale = Locale.ROOT;
            String lower = language.toLowerCase(locale);
            normalized.add(q1.k_2.J0(lower).toString());
        }
        ArrayList nonEmpty = new ArrayList<>();
        for (Object entry : normalized) {
            if (((String) entry).length() > 0) {
                nonEmpty.add(entry);
            }
        }
        String joined = Y0.l_2.y0(Y0.l_2.C0(Y0.l_2.s0(nonEmpty)), ",", null, 62);
        // The languages parameter is left out when no non-empty code remains.
        if (joined.length() > 0) {
            params.put("languages", joined);
        }
        // Page 1 is the default, so no page parameter is sent for it.
        if (page > 1) {
            params.put("page", String.valueOf(page));
        }
        String movieHash = query.movieHash;
        if (!q1.k_2.t0(movieHash)) {
            Locale locale = Locale.ROOT;
            params.put("moviehash", ResultFormatter.lowerCase(locale, "ROOT", movieHash, locale, "toLowerCase(...)"));
        }
        boolean episode = query.isEpisode();
        String title = query.title;
        // Episodes are matched by parent_tmdb_id, or by the lowercased title when that is blank,
        // and never by year. Movies use tmdb_id first, then imdb_id, then title with an optional
        // year. type is always set.
        if (episode) {
            params.put("season_number", String.valueOf(query.season));
            params.put("episode_number", String.valueOf(query.episode));
            params.put("type", "episode");
            String parentTmdbId = query.parentTmdbId;
            if (!q1.k_2.t0(parentTmdbId)) {
                params.put("parent_tmdb_id", parentTmdbId);
            } else {
                Locale locale = Locale.ROOT;
                params.put("query", ResultFormatter.lowerCase(locale, "ROOT", title, locale, "toLowerCase(...)"));
            }
        } else {
            String tmdbId = query.tmdbId;
            if (!q1.k_2.t0(tmdbId)) {
                params.put("tmdb_id", tmdbId);
            } else {
                String imdbId = query.imdbId;
                if (!q1.k_2.t0(imdbId)) {
                    Locale locale = Locale.ROOT;
                    // OpenSubtitles expects the numeric part without the "tt" prefix and leading zeros.
                    params.put("imdb_id",
                            q1.k_2.M0(q1.k_2.w0(ResultFormatter.lowerCase(locale, "ROOT", imdbId, locale, "toLowerCase(...)"), "tt"), '0'));
                } else {
                    Locale locale = Locale.ROOT;
                    params.put("query", ResultFormatter.lowerCase(locale, "ROOT", title, locale, "toLowerCase(...)"));
                    Number year = query.year;
                    if (year != null) {
                        params.put("year", String.valueOf(year.intValue()));
                    }
                }
            }
            params.put("type", "movie");
        }
        String base = baseUrl(session);
        Set entries = params.entrySet();
        return base + "/subtitles?" + Y0.l_2.y0(entries, "&", new ValueMapper(6), 30);
    }

    /**
     * True when text tracks (type 3) are disabled in the player parameters, or when no type 3
     * group has a selected track. The player must already be set, otherwise this throws.
     */
    public boolean isSubtitleTrackOff() {
        MainActivity activity = (MainActivity) this.primary;
        B.N_2 player = activity.player;
        if (player == null) {
            k1.f_2.g("player");
            throw null;
        }
        if (!player.J().s.contains(3)) {
            B.N_2 currentPlayer = activity.player;
            if (currentPlayer == null) {
                k1.f_2.g("player");
                throw null;
            }
            S0.E_2 groups = currentPlayer.B().a;
            if (!groups.isEmpty()) {
                for (s.Y_2 group : (Iterable<s.Y_2>) groups) {
                    if (group.b.c == 3) {
                        boolean[] selected = group.e;
                        int count = selected.length;
                        for (int i = 0; i < count; i++) {
                            if (selected[i]) {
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
     * A track whose label matches an added external subtitle for this key is marked "Added". It
     * shows that in place of its format type and gets no "Track N". Tracks for which group.b(i) is
     * false are left out.
     */
    public ArrayList getSubtitleTracks() {
        MainActivity activity = (MainActivity) this.primary;
        Iterable configured = (List) activity.externalSubtitles.get((String) this.secondary);
        Iterable configurations = configured == null ? Y0.u_2.i : configured;
        ArrayList labels = new ArrayList<>();
        for (s.x_2 configuration : (Iterable<s.x_2>) configurations) {
            String label = configuration.e;
            if (label != null) {
                labels.add(label);
            }
        }
        Set addedLabels = Y0.l_2.L0(labels);
        ArrayList tracks = new ArrayList<>();
        B.N_2 player = activity.player;
        if (player == null) {
            k1.f_2.g("player");
            throw null;
        }
        Iterable groups = player.B().a;
        ArrayList textGroups = new ArrayList<>();
        for (Object group : groups) {
            if (((s.Y_2) group).b.c == 3) {
                textGroups.add(group);
            }
        }
        for (s.Y_2 group : (ArrayList<s.Y_2>) textGroups) {
            int trackCount = group.a;
            for (int i = 0; i < trackCount; i++) {
                if (group.b(i)) {
                    s.n_2 format = group.a(i);
                    String language = format.d;
                    if (language == null) {
                        language = "";
                    }
                    String label = format.b;
                    String name;
                    // The display name is the format label, then a name derived from the language,
                    // then "Track N", where N is the track's position in the result plus one.
                    if (label == null) {
                        if (!q1.k_2.t0(language)) {
                            List knownLanguages = SubtitleLanguages.LANGUAGES;
                            String code = new Locale(q1.k_2.F0(language, '-', language)).getLanguage();
                            name = LanguageNames.displayName(code);
                        } else {
                            name = ResultFormatter.numbered(tracks.size() + 1, "Track ");
                        }
                    } else {
                        name = label;
                    }
                    boolean added;
                    if (label != null && Y0.l_2.r0(addedLabels, label)) {
                        added = true;
                    } else {
                        added = false;
                    }
                    String mimeType = format.n;
                    if (mimeType == null) {
                        mimeType = format.k;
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
                    if (added) {
                        typeLabel = "Added";
                    }
                    // Bit 2 of format.e is shown as "Forced", and bits 0x440 of format.f as "SDH".
                    String details = Y0.l_2.y0(Y0.n_2.f0(new String[]{typeLabel, (format.e & 2) != 0 ? "Forced" : null,
                            (format.f & 0x440) != 0 ? "SDH" : null, !added ? ResultFormatter.numbered(tracks.size() + 1, "Track ") : null}),
                            " \u00b7 ", null, 62);
                    tracks.add(new Track(name, language, group.e[i], added, details, new TrackSelectAction(activity, group, i, 1)));
                }
            }
        }
        return tracks;
    }

    /**
     * Only a view that is in the hidden list is restored. holder.o is cleared after its saved
     * state is applied or queued.
     */
    public void unhideView(View view) {
        if (((ArrayList) this.tertiary).remove(view)) {
            J0.O_2 callback = (J0.O_2) this.primary;
            p0_2 holder = RecyclerView.I(view);
            if (holder != null) {
                int savedState = holder.o;
                RecyclerView recyclerView = callback.a;
                if (recyclerView.L()) {
                    holder.p = savedState;
                    recyclerView.B0.add(holder);
                } else {
                    Field field = m.t_2.a;
                    m.h_2.s(holder.a, savedState);
                }
                holder.o = 0;
            }
        }
    }

    /**
     * Returns -1 when the lookup runs past the last stored time.
     */
    @Override
    public int a(long timeUs) {
        long[] times = (long[]) this.tertiary;
        int index = v.x_2.a(times, timeUs, false);
        if (index < times.length) {
            return index;
        }
        return -1;
    }

    @Override
    public void b(v.v_2 adjuster, Y.o_2 output, E0.I_2 idGenerator) {
        this.secondary = adjuster;
        idGenerator.a();
        idGenerator.b();
        Y.F_2 trackOutput = output.B(idGenerator.d, 5);
        this.tertiary = trackOutput;
        trackOutput.b((s.n_2) this.primary);
    }

    /**
     * Nothing is written until both the sample time and the offset are known. The value
     * -9223372036854775807L is treated as "not set" for each. The sample time is the last adjusted
     * time plus the offset, or adjuster.d() when no time has been recorded yet.
     */
    @Override
    public void c(v.p_2 data) {
        v.m_2.j((v.v_2) this.secondary);
        int unsetMarker = v.x_2.a;
        v.v_2 adjuster = (v.v_2) this.secondary;
        long sampleTimeUs;
        synchronized (adjuster) {
            long lastTime = adjuster.c;
            sampleTimeUs = lastTime != -9223372036854775807L ? lastTime + adjuster.b : adjuster.d();
        }
        v.v_2 currentAdjuster = (v.v_2) this.secondary;
        long offsetUs;
        synchronized (currentAdjuster) {
            offsetUs = currentAdjuster.b;
        }
        if (sampleTimeUs != -9223372036854775807L && offsetUs != -9223372036854775807L) {
            s.n_2 format = (s.n_2) this.primary;
            // The format is re-sent only when the offset changes, and always before the sample
            // that needs it, so the output sees the new offset first.
            if (offsetUs != format.s_3) {
                s.m_2 builder = format.a();
                builder.r = offsetUs;
                s.n_2 updated = new s.n_2(builder);
                this.primary = updated;
                ((Y.F_2) this.tertiary).b(updated);
            }
            int size = data.a();
            ((Y.F_2) this.tertiary).a(data, size, 0);
            ((Y.F_2) this.tertiary).c(sampleTimeUs, 1, size, 0, null);
        }
    }

    /**
     * A cue is active when start <= timeUs < end, so the end time is exclusive. Cues whose line
     * value e is -Float.MAX_VALUE are collected apart, sorted, and given lines -1, -2, -3 and so
     * on in that order, with f set to 1. Positioned cues keep their own values.
     */
    @Override
    public List d(long timeUs) {
        ArrayList cues = new ArrayList<>();
        ArrayList unpositioned = new ArrayList<>();
        for (int index = 0; index < ((List) this.primary).size(); index++) {
            List entries = (List) this.primary;
            long[] times = (long[]) this.secondary;
            int position = index * 2;
            if (times[position] <= timeUs && timeUs < times[position + 1]) {
                D0.d_2 entry = (D0.d_2) entries.get(index);
                u.b_2 cue = entry.a;
                if (cue.e == -3.4028235E38F) {
                    unpositioned.add(entry);
                } else {
                    cues.add(cue);
                }
            }
        }
        Collections.sort(unpositioned, new D0.e_2(1));
        for (int i = 0; i < unpositioned.size(); i++) {
            u.a_2 builder = ((D0.d_2) unpositioned.get(i)).a.a();
            builder.e = -1 - i;
            builder.f = 1;
            cues.add(builder.a());
        }
        return cues;
    }

    /**
     * The index must lie in 0..g()-1. The times are the sorted starts and ends, two per cue.
     */
    @Override
    public long e(int index) {
        v.m_2.c(index >= 0);
        long[] times = (long[]) this.tertiary;
        v.m_2.c(index < times.length);
        return times[index];
    }

    /**
     * A negative index appends at the end. The bucket is updated before the view is hidden and
     * added, so both agree on the offset.
     */
    public void addViewAt(View view, int index, boolean hidden) {
        RecyclerView recyclerView = ((J0.O_2) this.primary).a;
        int offset;
        if (index < 0) {
            offset = recyclerView.getChildCount();
        } else {
            offset = toChildIndex(index);
        }
        ((E.k_2) this.secondary).x(offset, hidden);
        if (hidden) {
            hideView(view);
        }
        recyclerView.addView(view, offset);
        p0_2 holder = RecyclerView.I(view);
        J0.Q_2 adapter = recyclerView.u;
        if (adapter != null && holder != null) {
            adapter.g(holder);
        }
        ArrayList listeners = recyclerView.K;
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ((J0.H_2) recyclerView.K.get(i)).getClass();
            }
        }
    }

    @Override
    public int g() {
        return ((long[]) this.tertiary).length;
    }

    /**
     * Only a detached child may be attached, otherwise this throws. Attaching clears flag 0x100,
     * which detachView sets.
     */
    public void attachView(View view, int index, ViewGroup.LayoutParams layoutParams, boolean hidden) {
        RecyclerView recyclerView = ((J0.O_2) this.primary).a;
        int offset;
        if (index < 0) {
            offset = recyclerView.getChildCount();
        } else {
            offset = toChildIndex(index);
        }
        ((E.k_2) this.secondary).x(offset, hidden);
        if (hidden) {
            hideView(view);
        }
        p0_2 holder = RecyclerView.I(view);
        if (holder != null) {
            if (!holder.k() && !holder.p()) {
                throw new IllegalArgumentException("Called attach on a child which is not detached: " + holder + recyclerView.z());
            }
            holder.i &= ~0x100;
        }
        RecyclerView.a(recyclerView, view, offset, layoutParams);
    }

    public String baseUrl(Session session) {
        if (session != null) {
            String url = session.baseUrl;
            if (q1.k_2.t0(url)) {
                url = null;
            }
            if (url != null) {
                boolean hasScheme = q1.s_2.l0(url, "http", false);
                char[] trimChars = new char[1];
                String result;
                if (hasScheme) {
                    trimChars[0] = '/';
                    result = q1.k_2.L0(url, trimChars);
                } else {
                    trimChars[0] = '/';
                    result = ResultFormatter.concat("https://", q1.k_2.L0(url, trimChars));
                }
                if (!q1.s_2.g0(result, "/api/v1", false)) {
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
     * primary holds one more literal piece than secondary has codes. Each code appends after its
     * piece: 1 is the id, 2 the number, 3 the rate, 4 the time. Codes 2 to 4 are formatted with
     * the pattern at the same index in tertiary; other codes add nothing. For example, pieces
     * ["seg-", ".ts"], codes [2], patterns ["%05d"] and number 7 give "seg-00007.ts".
     */
    public String formatMessage(String id, long number, int rate, long time) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ((ArrayList) this.secondary).size(); i++) {
            sb.append((String) ((ArrayList) this.primary).get(i));
            if (((Integer) ((ArrayList) this.secondary).get(i)).intValue() == 1) {
                sb.append(id);
            } else if (((Integer) ((ArrayList) this.secondary).get(i)).intValue() == 2) {
                // Locale.US keeps digits ASCII whatever the device locale is.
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
     * Synchronized with autoDetectFormat so the two preference writes of one call do not
     * interleave with another call. An EXPLICIT_UNVERIFIED result is turned into
     * UNKNOWN_CAPABILITIES with no format, and nothing is saved. Only an explicitly declared "ts"
     * or "m3u8" is stored, and mode is set to "manual".
     */
    public synchronized FormatSelection saveFormat(CacheKey source, Capabilities capabilities, String format) {
        String hash = sourceHash(source);
        FormatSelection selection = FormatResolver.resolveFormat(capabilities, null, format, 2);
        CapabilityReason reason = selection.reason;
        if (reason == CapabilityReason.EXPLICIT_UNVERIFIED) {
            return new FormatSelection(null, CapabilityReason.UNKNOWN_CAPABILITIES);
        }
        if (reason == CapabilityReason.EXPLICIT_DECLARED && Y0.l_2.r0(Y0.D_2.d0(new String[]{"ts", "m3u8"}), selection.format)) {
            // commit() is used instead of apply() so a failed write is reported to the caller as
            // an exception.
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
     * The TS support flag is saved first, even when no format is chosen. m3u8 is preferred over
     * ts. A chosen format is stored with mode "auto", and its hash is recorded in the tertiary
     * set.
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
     * Every format must be CEA-608 or CEA-708, otherwise the check fails. A missing format id is
     * replaced by one from the generator. Each output is stored at the same index as its format.
     */
    public void createCaptionOutputs(Y.o_2 output, E0.I_2 idGenerator) {
        int i = 0;
        while (true) {
            Y.F_2[] outputs = (Y.F_2[]) this.secondary;
            if (i >= outputs.length) {
                return;
            }
            idGenerator.a();
            idGenerator.b();
            Y.F_2 trackOutput = output.B(idGenerator.d, 3);
            s.n_2 format = (s.n_2) ((List) this.primary).get(i);
            String mimeType = format.n;
            boolean isCaption = "application/cea-608".equals(mimeType) || "application/cea-708".equals(mimeType);
            v.m_2.b("Invalid closed caption MIME type provided: " + mimeType, isCaption);
            String id = format.a;
            if (id == null) {
                idGenerator.b();
                id = idGenerator.e;
            }
            s.m_2 builder = new s.m_2();
            builder.a = id;
            builder.m = s.E_2.o(mimeType);
            builder.e = format.e;
            builder.d = format.d;
            builder.G = format.H;
            builder.p = format.q;
            trackOutput.b(new s.n_2(builder));
            outputs[i] = trackOutput;
            i++;
        }
    }

    /**
     * Detaching an already detached child throws. Flag 256 (0x100) marks it until attachView
     * clears it.
     */
    public void detachView(int index) {
        int offset = toChildIndex(index);
        ((E.k_2) this.secondary).z(offset);
        RecyclerView recyclerView = ((J0.O_2) this.primary).a;
        View view = recyclerView.getChildAt(offset);
        if (view != null) {
            p0_2 holder = RecyclerView.I(view);
            if (holder != null) {
                if (holder.k() && !holder.p()) {
                    throw new IllegalArgumentException("called detach on an already detached child " + holder + recyclerView.z());
                }
                holder.a(256);
            }
        }
        RecyclerView.b(recyclerView, offset);
    }

    public Download requestDownload(long fileId, Session session) {
        try {
            String body = new JSONObject().put("file_id", fileId).put("sub_format", "srt").toString();
            String url = baseUrl(session) + "/download";
            Z0.f_2 headers = buildHeaders(session, true);
            JSONObject object = parseResponse(HttpClient.request("POST", url, headers, body));
            String link = object.optString("link");
            if (!q1.s_2.l0(link, "https://", false) && !q1.s_2.l0(link, "http://", false)) {
                link = null;
            }
            if (link == null) {
                String message = object.optString("message");
                String text = q1.k_2.t0(message) ? "No download link was returned." : message;
                throw new CatalogException(0, text);
            }
            String fileName = object.optString("file_name");
            String name = q1.k_2.t0(fileName) ? "subtitles.srt" : fileName;
            int remaining = object.optInt("remaining", -1);
            String resetTime = object.optString("reset_time");
            return new Download(remaining, link, name, resetTime);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A 2xx reply with a blank body is treated as a failure, just like a non-2xx status.
     */
    public byte[] downloadBytes(String url) {
        try {
            Map headers = Y0.A_2.f0(new X0.a_2("User-Agent", "StreamApp v1.0"));
            HttpResponse response = HttpClient.request("GET", url, headers, null);
            int status = response.status;
            if (200 <= status && status < 300) {
                String body = response.body;
                if (!q1.k_2.t0(body)) {
                    return body.getBytes(q1.a_2.a);
                }
            }
            throw new CatalogException(status, "The subtitle file could not be downloaded (HTTP " + status + ").");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only "ts" or "m3u8" is returned from storage. A missing or other stored value gives "m3u8".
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

    public View getChildView(int index) {
        int offset = toChildIndex(index);
        return ((J0.O_2) this.primary).a.getChildAt(offset);
    }

    @Override
    public void t() {
        ((Y.o_2) this.primary).t();
    }

    @Override
    public String toString() {
        switch (kind) {
            case 7:
                return ((E.k_2) this.secondary).toString() + ", hidden list:" + ((ArrayList) this.tertiary).size();
            default:
                return super.toString();
        }
    }

    /**
     * Hidden views are still children, so they are subtracted from the count.
     */
    public int getUnhiddenChildCount() {
        return ((J0.O_2) this.primary).a.getChildCount() - ((ArrayList) this.tertiary).size();
    }

    /**
     * Returns -1 until initExtractor has created an input.
     */
    public long getInputPosition() {
        Y.j_2 input = (Y.j_2) this.tertiary;
        if (input != null) {
            return input.l;
        }
        return -1L;
    }

    /**
     * Returns -1 for a negative index, or when no child offset matches the index.
     */
    public int toChildIndex(int index) {
        if (index < 0) {
            return -1;
        }
        int childCount = ((J0.O_2) this.primary).a.getChildCount();
        int step;
        for (int offset = index; offset < childCount; offset += step) {
            E.k_2 bucket = (E.k_2) this.secondary;
            step = index - (offset - bucket.u(offset));
            if (step == 0) {
                for (; bucket.w(offset); offset++) {}
                return offset;
            }
        }
        return -1;
    }

    public View getChildAtIndex(int index) {
        return ((J0.O_2) this.primary).a.getChildAt(index);
    }

    public int getChildCount() {
        return ((J0.O_2) this.primary).a.getChildCount();
    }

    /**
     * Queued lines are served first, as they are, without trimming or blank skipping. Reader lines
     * are trimmed and blank ones skipped. At end of input tertiary is left null and false is
     * returned.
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
     * Formats and modes go in one file, and the per-hash default flags and TS support in another.
     * The hash set is synchronized.
     */
    public SubtitleSourceHelper(MainActivity activity) {
        this.kind = 11;
        this.primary = activity.getSharedPreferences("live_format_preferences", 0);
        this.secondary = activity.getSharedPreferences("live_format_defaults_v2", 0);
        this.tertiary = Collections.synchronizedSet(new LinkedHashSet<>());
    }

    /**
     * Cue times are stored interleaved, with the start at 2i and the end at 2i+1. A sorted copy of
     * all of them is kept in tertiary for event lookup. For example, cues [0,5] and [2,3] give
     * secondary {0,5,2,3} and tertiary {0,2,3,5}.
     */
    public SubtitleSourceHelper(ArrayList list) {
        this.kind = 3;
        this.primary = Collections.unmodifiableList(new ArrayList<>(list));
        this.secondary = new long[list.size() * 2];
        for (int i = 0; i < list.size(); i++) {
            D0.d_2 entry = (D0.d_2) list.get(i);
            int position = i * 2;
            long[] times = (long[]) this.secondary;
            times[position] = entry.b;
            times[position + 1] = entry.c;
        }
        long[] times = (long[]) this.secondary;
        long[] sorted = Arrays.copyOf(times, times.length);
        this.tertiary = sorted;
        Arrays.sort(sorted);
    }

    public SubtitleSourceHelper(List formats) {
        this.kind = 5;
        this.primary = formats;
        this.secondary = new Y.F_2[formats.size()];
        this.tertiary = new J0.b_2(new B.y_2(12, this));
    }

    /**
     * Kind 13 keeps the API key in primary and the default OpenSubtitles base URL in tertiary. Any
     * other kind builds a format holding only the MIME type derived from value.
     */
    public SubtitleSourceHelper(int kind, String value) {
        this.kind = kind;
        switch (kind) {
            case 13:
                {
                    HttpClient client = SubtitleUtils.httpClient;
                    this.primary = value;
                    this.secondary = client;
                    this.tertiary = "https://api.opensubtitles.com/api/v1";
                    return;
                }
            default:
                {
                    s.m_2 builder = new s.m_2();
                    builder.m = s.E_2.o(value);
                    this.primary = new s.n_2(builder);
                    return;
                }
        }
    }

    public SubtitleSourceHelper(J0.O_2 callback) {
        this.kind = 7;
        this.primary = callback;
        this.secondary = new E.k_2();
        this.tertiary = new ArrayList<>();
    }

    public SubtitleSourceHelper(Y.o_2 output, v0.l_2 parserFactory) {
        this.kind = 15;
        this.primary = output;
        this.secondary = parserFactory;
        this.tertiary = new SparseArray<>();
    }

    public SubtitleSourceHelper() {
        this.kind = 9;
        M.k_2 initial = M.k_2.i;
        this.primary = new HashSet<>();
        this.secondary = initial;
    }

    public SubtitleSourceHelper(Y.p_2 extractorsFactory) {
        this.kind = 10;
        this.primary = extractorsFactory;
    }

    /**
     * The chain is the given processors, then the extra processor, then the speed processor, in
     * that order. The speed processor starts at factors of 1.0, unset formats and empty buffers.
     */
    public SubtitleSourceHelper(t.d_2[] processors) {
        this.kind = 0;
        W_2 extraProcessor = new W_2();
        t.g_2 speedProcessor = new t.g_2();
        speedProcessor.c = 1.0F;
        speedProcessor.d = 1.0F;
        t.b_2 notSet = t.b_2.e;
        speedProcessor.e = notSet;
        speedProcessor.f = notSet;
        speedProcessor.g = notSet;
        speedProcessor.h = notSet;
        ByteBuffer emptyBuffer = t.d_2.a;
        speedProcessor.k = emptyBuffer;
        speedProcessor.l = emptyBuffer.asShortBuffer();
        speedProcessor.m = emptyBuffer;
        speedProcessor.b = -1;
        t.d_2[] chain = new t.d_2[processors.length + 2];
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
     * Handler(Looper.myLooper()) needs a thread with a Looper, so this must be built on one.
     * Routing changes are delivered on that thread.
     */
    public SubtitleSourceHelper(AudioTrack audioTrack, h_2 capabilities) {
        this.kind = 1;
        this.primary = audioTrack;
        this.secondary = capabilities;
        this.tertiary = new N_2(this);
        Handler handler = new Handler(Looper.myLooper());
        audioTrack.addOnRoutingChangedListener((N_2) this.tertiary, handler);
    }

    /**
     * This also needs a thread with a Looper, for the same reason.
     */
    public SubtitleSourceHelper(S_2 listener) {
        this.kind = 2;
        this.tertiary = listener;
        this.primary = new Handler(Looper.myLooper());
        this.secondary = new Q_2(this);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
