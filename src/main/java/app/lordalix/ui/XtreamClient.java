/*
 * Turns Xtream-style panel responses and M3U playlists into lists of ChannelEntry. The constructor
 * fixes the live format, trims the server URL and URL-encodes the credentials once. listStreams
 * then takes one of two paths. For an "m3u" source it loads a playlist document, from the cache
 * function first and the loader otherwise, and parses it. For any other source it fetches
 * categories and then the catalog from player_api.php. parseCatalog reads the catalog JSON token
 * by token and hands each object to parseEntry. Series details regroup episodes by season and
 * build each episode's URL through buildStreamUrl.
 */
package app.lordalix.ui;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class XtreamClient {
    public final CacheKey source;
    public final Function1 playlistLoader;
    /**
     * Holds the passed cache function unless bit 8 of defaults is set, in which case it is null.
     * listStreams invokes it with the playlist URL and expects a PlaylistDocument, or null on a
     * miss.
     */
    public final Function1 playlistCache;
    /**
     * Always "m3u8" or "ts", because the constructor rejects any other value; parseEntry uses it
     * as the extension of every live stream URL.
     */
    public final String liveFormat;
    public final String serverUrl;
    /**
     * Encoded once here so buildStreamUrl can splice the username and password into paths without
     * encoding them again.
     */
    public final String encodedUsername;
    public final String encodedPassword;

    /**
     * Bit 2 of {@code defaults} selects the "m3u8" live format, bit 8 drops the playlist cache.
     */
    public XtreamClient(CacheKey source, String liveFormat, Function1 playlistCache, int defaults) {
        // Bit 2 overrides whatever format was passed. For example, defaults 10 (2|8) gives "m3u8"
        // and a null cache, while defaults 0 keeps both arguments.
        if ((defaults & 2) != 0) {
            liveFormat = "m3u8";
        }
        // The loader is always this new TransformFunction; callers cannot supply their own.
        TransformFunction loader = new TransformFunction(1);
        Function1 cache = (defaults & 8) != 0 ? null : playlistCache;
        this.source = source;
        this.liveFormat = liveFormat;
        this.playlistLoader = loader;
        this.playlistCache = cache;
        Set allowedLiveFormats = SetsKt.setOf(new String[]{"m3u8", "ts"});
        // The check runs after source, format, loader and cache are assigned, so an unsupported
        // format throws before serverUrl and the credentials are set.
        if (!allowedLiveFormats.contains(liveFormat)) {
            throw new IllegalArgumentException("Unsupported live output format");
        }
        this.serverUrl = StringsKt.trimEnd(source.getUrl(), new char[]{'/'});
        this.encodedUsername = XtreamClient.urlEncode(source.getUsername());
        this.encodedPassword = XtreamClient.urlEncode(source.getPassword());
    }

    /**
     * Only a String value counts. A numeric value, a blank value or the literal text "null" all
     * fall back to "mp4"; " mkv " gives "mkv".
     */
    public static String containerExtension(JSONObject object) {
        Object value = object.opt("container_extension");
        String text = value instanceof String ? (String) value : null;
        if (text != null) {
            String trimmed = StringsKt.trim(text).toString();
            if (trimmed.length() > 0 && !trimmed.equals("null")) {
                return trimmed;
            }
        }
        return "mp4";
    }

    /** The name LoadChannelsTask calls listStreams by. */
    public final List fetch(String kind) {
        return listStreams(kind);
    }

    /**
     * Checked exceptions raised on either path, including the one from Thread.sleep, leave this
     * method unchecked through sneakyThrow.
     */
    public final List listStreams(String kind) {
        try {
            if (Intrinsics.areEqual(this.source.getType(), "m3u")) {
                // M3U sources only serve the live kind; asking for movies or series fails at once.
                if (!kind.equals("live")) {
                    throw new IllegalArgumentException("This M3U source supplies Live TV. Use Xtream for a structured movie/series library.");
                }
                String url = this.source.getUrl();
                if (!MediaHelpers.isStreamUrl(url) && !StringsKt.startsWith(url, "content://", false)) {
                    throw new IllegalArgumentException("Use a playlist URL or select a local playlist file");
                }
                // A URL that is itself a playable stream yields a single entry with id
                // "direct-stream", category "Other" and number "1". Its MIME type is the guessed
                // one, or an empty string when none is guessed.
                if (MediaHelpers.isDirectStreamUrl(url)) {
                    String mimeType = MediaHelpers.guessMimeType(url);
                    return CollectionsKt.listOf(new ChannelEntry("direct-stream", this.source.getName(), "Other", url, false, "1", 0, null, mimeType != null ? mimeType : "", null, null, null, null, 0L, 16080));
                }
                // The cache is consulted first; on a miss the loader's text is wrapped with the
                // URL, which then serves as the base for resolving relative entries.
                PlaylistDocument document = this.playlistCache != null ? (PlaylistDocument) this.playlistCache.invoke(url) : null;
                if (document == null) {
                    document = new PlaylistDocument((String) this.playlistLoader.invoke(url), url);
                }
                String raw = document.raw;
                String baseUrl = document.baseUrl;
                // When the fetched text is an HLS media playlist rather than a channel list, the
                // source URL itself becomes the single playable entry.
                if (M3uParser.isHlsPlaylist(raw)) {
                    return CollectionsKt.listOf(new ChannelEntry("hls", this.source.getName(), "Other", this.source.getUrl(), false, "1", 0, null, "application/x-mpegURL", null, null, null, null, 0L, 16080));
                }
                return M3uParser.parsePlaylist(Integer.MAX_VALUE, raw, baseUrl);
            }
            // A failure reported as AccountInUseException gets one retry after three seconds. A
            // second failure, or any other exception, propagates.
            try {
                return this.fetchStreams(kind);
            }
            catch (AccountInUseException ignored) {
                Thread.sleep(3000L);
                return this.fetchStreams(kind);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A category response that is not a JSON array becomes an empty array here rather than an
     * error, so the catalog still loads with every entry filed under "Other".
     */
    public final List fetchStreams(String kind) throws JSONException {
        String categoryAction = Intrinsics.areEqual(kind, "movie") ? "get_vod_categories" : (Intrinsics.areEqual(kind, "series") ? "get_series_categories" : "get_live_categories");
        String categoryText = StringsKt.trim(PlaylistUtil.fetchText(this.buildApiUrl(categoryAction))).toString();
        JSONArray categories = StringsKt.startsWith(categoryText, "[", false) ? new JSONArray(categoryText) : new JSONArray();
        String action = Intrinsics.areEqual(kind, "movie") ? "get_vod_streams" : (Intrinsics.areEqual(kind, "series") ? "get_series" : "get_live_streams");
        // The catalog is streamed through PlaylistHttp.get with a CatalogCollector, and its result
        // is returned as the list.
        return (List) PlaylistHttp.get(this.buildApiUrl(action), new CatalogCollector(this, kind, categories, 0));
    }

    public final void loadStreams(String kind, JSONArray categories, String categoryId, Function1 accept) {
        String action = kind.equals("movie") ? "get_vod_streams" : (kind.equals("series") ? "get_series" : "get_live_streams");
        // A null category id fetches the whole catalog. Otherwise the encoded id is appended after
        // the action, e.g. "&action=get_vod_streams&category_id=12".
        String categoryPart = categoryId == null ? "" : ("&category_id=" + XtreamClient.urlEncode(categoryId));
        PlaylistHttp.get(this.buildApiUrl(action) + categoryPart, new CallbackTask(this, kind, categories, accept, 0));
    }

    public final String buildApiUrl(String action) {
        return StringsKt.trimEnd(this.source.getUrl(), '/') + "/player_api.php?username=" + XtreamClient.urlEncode(this.source.getUsername()) + "&password=" + XtreamClient.urlEncode(this.source.getPassword()) + "&action=" + action;
    }

    public final JSONArray fetchCategories(String kind) {
        try {
            String action = kind.equals("movie") ? "get_vod_categories" : (kind.equals("series") ? "get_series_categories" : "get_live_categories");
            String text = StringsKt.trim(PlaylistUtil.fetchText(this.buildApiUrl(action))).toString();
            // A body that does not start with "[" (for example an error object or an HTML page) is
            // reported as AccountInUseException instead of a parse failure.
            if (!StringsKt.startsWith(text, "[", false)) {
                throw new AccountInUseException();
            }
            return new JSONArray(text);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final ArrayList parseCatalog(String kind, JSONArray categories, Reader input, Function1 onEntry) {
        try {
            // Both maps are keyed by category_id; one supplies display names and the other the
            // category's position in the server list.
            LinkedHashMap categoryNames = new LinkedHashMap();
            LinkedHashMap categoryOrders = new LinkedHashMap();
            int catLength = categories.length();
            int i = 0;
            while (i < catLength) {
                JSONObject category = categories.optJSONObject(i);
                if (category != null) {
                    String categoryId = category.optString("category_id");
                    String categoryName = category.optString("category_name", "Other");
                    // Blank names become "Other", and a repeated id overwrites the earlier name
                    // and position. Example: [{"category_id":"5","category_name":""}] gives names
                    // {"5":"Other"} and orders {"5":0}. Skipped non-objects still use up an index,
                    // so orders always match array positions.
                    String label = StringsKt.isBlank(categoryName) ? "Other" : categoryName;
                    categoryNames.put(categoryId, label);
                    categoryOrders.put(category.optString("category_id"), Integer.valueOf(i));
                }
                ++i;
            }
            ArrayList results = new ArrayList();
            // Counts the entries kept so far. parseEntry uses it for default numbering, and the
            // empty-live check below uses it too.
            Ref.IntRef fallbackNumber = new Ref.IntRef();
            // Only these keys are copied out of each entry; every other key is skipped without
            // being read into memory.
            Set fields = SetsKt.setOf(new String[]{"stream_id", "series_id", "name", "category_id", "container_extension", "num", "cover", "stream_icon", "epg_channel_id", "rating", "rating_5based", "added"});
            JsonReader contentReader = new JsonReader(input);
            contentReader.setLenient(true);
            String idField = kind.equals("series") ? "series_id" : "stream_id";
            JsonToken firstToken = contentReader.peek();
            // An array response treats each element as an entry.
            if (firstToken == JsonToken.BEGIN_ARRAY) {
                contentReader.beginArray();
                while (contentReader.hasNext()) {
                    XtreamClient.parseEntry(contentReader, fields, idField, this, kind, fallbackNumber, categoryNames, categoryOrders, onEntry, results);
                }
                contentReader.endArray();
            } else if (firstToken == JsonToken.BEGIN_OBJECT) {
                // Object responses carry entries next to a "user_info" block whose "auth" flag reports a denied login.
                boolean authDenied = false;
                contentReader.beginObject();
                while (contentReader.hasNext()) {
                    String key = contentReader.nextName();
                    if (Intrinsics.areEqual(key, "user_info") && contentReader.peek() == JsonToken.BEGIN_OBJECT) {
                        contentReader.beginObject();
                        while (contentReader.hasNext()) {
                            String internalKey = contentReader.nextName();
                            // The auth flag may arrive as a string or a number; nextString returns
                            // either as text, so both "0" and 0 mark the login as denied.
                            if (Intrinsics.areEqual(internalKey, "auth") && SetsKt.setOf(new JsonToken[]{JsonToken.STRING, JsonToken.NUMBER}).contains(contentReader.peek())) {
                                if (Intrinsics.areEqual(contentReader.nextString(), "0")) {
                                    authDenied = true;
                                }
                                continue;
                            }
                            contentReader.skipValue();
                        }
                        contentReader.endObject();
                        continue;
                    }
                    XtreamClient.parseEntry(contentReader, fields, idField, this, kind, fallbackNumber, categoryNames, categoryOrders, onEntry, results);
                }
                contentReader.endObject();
                // Only object responses reach this check. It fires when auth was denied, or when a
                // live catalog kept no entries; either one raises the exception that listStreams
                // retries once. An empty array never triggers it.
                if (authDenied || fallbackNumber.element == 0 && kind.equals("live")) {
                    throw new AccountInUseException();
                }
            } else {
                throw new IllegalStateException("Invalid catalog response");
            }
            // Anything left after the top-level value makes the whole response invalid, even
            // though lenient mode would otherwise keep reading.
            if (contentReader.peek() != JsonToken.END_DOCUMENT) {
                throw new IllegalArgumentException("Invalid catalog response");
            }
            return results;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final void parseEntry(JsonReader reader, Set allowedStringFields, String idField, XtreamClient xtreamClient, String streamType, Ref.IntRef fallbackNumber, LinkedHashMap categoryNames, LinkedHashMap categoryOrders, Function1 onEntry, ArrayList results) throws IOException, JSONException {
        // Checking the interrupt flag before each entry lets a cancelled thread stop a long
        // catalog parse with InterruptedIOException.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("Catalog loading cancelled");
        }
        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            return;
        }
        JSONObject json = new JSONObject();
        reader.beginObject();
        while (reader.hasNext()) {
            String fieldName = reader.nextName();
            JsonToken token = reader.peek();
            // Keys outside the allowed set, and values that are objects, arrays, booleans or null,
            // are skipped. Numbers are stored as their text, so every kept field is a String.
            if (!allowedStringFields.contains(fieldName) || token != JsonToken.STRING && token != JsonToken.NUMBER) {
                reader.skipValue();
                continue;
            }
            json.put(fieldName, reader.nextString());
        }
        reader.endObject();
        // Entries without the id field for this kind are dropped before the counter moves, so they
        // never use up a fallback number.
        if (StringsKt.isBlank(json.optString(idField))) {
            return;
        }
        // Only kept entries advance the counter; the third kept entry without a usable "num" is
        // numbered "3".
        int fallback = ++fallbackNumber.element;
        String id = json.optString(Intrinsics.areEqual(streamType, "series") ? "series_id" : "stream_id");
        String name = json.optString("name", "Untitled");
        String category = (String) categoryNames.get(json.optString("category_id"));
        if (category == null) {
            category = "Other";
        }
        // Series get no URL here, because playable URLs exist only per episode. Live entries use
        // liveFormat and movies use their container extension; a live id 42 gives
        // serverUrl/live/user/pass/42.m3u8.
        String streamUrl = Intrinsics.areEqual(streamType, "series") ? "" : xtreamClient.buildStreamUrl(streamType, id, Intrinsics.areEqual(streamType, "live") ? xtreamClient.liveFormat : XtreamClient.containerExtension(json));
        boolean isSeries = Intrinsics.areEqual(streamType, "series");
        String numberValue = json.optString("num");
        String number = !StringsKt.isBlank(numberValue) && !numberValue.equals("null") ? numberValue : String.valueOf(fallback);
        Integer order = (Integer) categoryOrders.get(json.optString("category_id"));
        // An entry whose category is missing from the category list gets the largest int, so an
        // ascending sort on this value puts it last.
        int categoryOrder = order != null ? order.intValue() : Integer.MAX_VALUE;
        // Series take their artwork from "cover" and other kinds from "stream_icon"; a missing
        // value becomes an empty string.
        Object artwork = json.opt(Intrinsics.areEqual(streamType, "series") ? "cover" : "stream_icon");
        String stringArtwork = artwork instanceof String ? (String) artwork : null;
        if (stringArtwork == null) {
            stringArtwork = "";
        }
        String epgChannelId = json.optString("epg_channel_id");
        // Panels may send the literal text "null" for a missing EPG id; it is treated as absent
        // and stored as an empty string.
        if (Intrinsics.areEqual(epgChannelId, "null")) {
            epgChannelId = null;
        }
        String epgId = epgChannelId == null ? "" : epgChannelId;
        String rating = PlaylistUtilsKt.formatRating(json.optString("rating"));
        if (StringsKt.isBlank(rating)) {
            // Fall back to the five-star rating, doubled onto a ten-point scale.
            String scaled = null;
            // A comma decimal separator is accepted. For example, "4,5" parses to 4.5, which
            // doubles to 9.0 before formatting; values that are zero, negative or above 5 are
            // ignored.
            Double fiveBased = StringsKt.toDoubleOrNull(StringsKt.replace(json.optString("rating_5based"), ',', '.', false));
            if (fiveBased != null) {
                double value = fiveBased.doubleValue();
                if (value > 0.0 && value <= 5.0) {
                    scaled = PlaylistUtilsKt.formatRating(String.valueOf(2 * value));
                }
            }
            rating = scaled == null ? "" : scaled;
        }
        long addedAt = 0L;
        // Only movies carry an added timestamp; a value that is non-numeric or negative leaves it
        // at 0.
        if (Intrinsics.areEqual(streamType, "movie")) {
            Long added = StringsKt.toLongOrNull(StringsKt.trim(json.optString("added")).toString());
            if (added != null && added.longValue() >= 0L) {
                addedAt = added.longValue();
            }
        }
        ChannelEntry item = new ChannelEntry(id, name, category, streamUrl, isSeries, number, categoryOrder, stringArtwork, null, epgId, null, null, rating, addedAt, 3328);
        // With a callback each entry is handed over at once and results stays empty; without one,
        // entries are collected and returned.
        if (onEntry == null) {
            results.add(item);
        } else {
            onEntry.invoke(item);
        }
    }

    public final String liveUrl(String id, String format) {
        Set supportedFormats = SetsKt.setOf(new String[]{"ts", "m3u8"});
        if (supportedFormats.contains(format)) return this.buildStreamUrl("live", id, format);
        // Any format other than "ts" or "m3u8" is rejected with this generic message.
        throw new IllegalArgumentException("Failed requirement.");
    }

    public final String movieUrl(String id, String ext) {
        // A blank extension defaults to "mp4", matching containerExtension.
        return this.buildStreamUrl("movie", id, StringsKt.isBlank(ext) ? "mp4" : ext);
    }

    /**
     * The id and the extension are encoded here, the credentials are already encoded, and the type
     * is inserted as given. Example: type "movie", id "7 a" and extension "mkv" give
     * serverUrl/movie/user/pass/7%20a.mkv.
     */
    public final String buildStreamUrl(String type, String id, String extension) {
        return this.serverUrl + "/" + type + "/" + this.encodedUsername + "/" + this.encodedPassword + "/" + XtreamClient.urlEncode(id) + "." + XtreamClient.urlEncode(extension);
    }

    public final VodDetails fetchInfo(ChannelEntry entry) {
        boolean isSeries = entry.getSeries();
        // Series use series_id with get_series_info; everything else uses vod_id with
        // get_vod_info.
        String idName = isSeries ? "series_id" : "vod_id";
        String actionName = isSeries ? "get_series_info" : "get_vod_info";
        return MediaHelpers.parseMovieInfo(PlaylistUtil.requestJson(this.buildApiUrl(actionName) + "&" + idName + "=" + XtreamClient.urlEncode(entry.getId()), "GET", null, null));
    }

    public final SeriesData fetchSeriesDetails(ChannelEntry entry) {
        JSONObject json = PlaylistUtil.requestJson(this.buildApiUrl("get_series_info") + "&series_id=" + XtreamClient.urlEncode(entry.getId()), "GET", null, null);
        VodDetails details = MediaHelpers.parseMovieInfo(json);
        List found = this.parseEpisodes(json);
        LinkedHashMap infoById = new LinkedHashMap();
        // The server may send "episodes" as an object keyed by season or as an array of per-season
        // arrays. Each lookup returns null for the other shape, so at most one of the two loops
        // runs.
        JSONObject seasonMap = json.optJSONObject("episodes");
        if (seasonMap != null) {
            Iterator<String> iterator = seasonMap.keys();
            while (iterator.hasNext()) {
                JSONArray seasonArray = seasonMap.optJSONArray(iterator.next());
                if (seasonArray == null) continue;
                PlaylistUtilsKt.parseVodInfos(infoById, seasonArray);
            }
        }
        JSONArray seasonArray2 = json.optJSONArray("episodes");
        if (seasonArray2 != null) {
            int length = seasonArray2.length();
            int i = 0;
            while (i < length) {
                JSONArray episodes = seasonArray2.optJSONArray(i);
                if (episodes != null) {
                    PlaylistUtilsKt.parseVodInfos(infoById, episodes);
                }
                ++i;
            }
        }
        return new SeriesData(details, found, infoById);
    }

    public final List parseEpisodes(JSONObject info) {
        try {
            JSONObject seasons = info.optJSONObject("episodes");
            if (seasons != null) {
                return this.parseSeasonEpisodes(seasons);
            }
            // With neither shape present, the series has no episodes.
            JSONArray seasonArrays = info.optJSONArray("episodes");
            if (seasonArrays == null) {
                return CollectionsKt.emptyList();
            }
            // Regroup the list-of-lists layout by season so both layouts share one parser.
            JSONObject grouped = new JSONObject();
            int i = 0;
            int length = seasonArrays.length();
            while (i < length) {
                JSONArray container = seasonArrays.optJSONArray(i);
                // Empty inner arrays are skipped but still use up a position, so a later group
                // without a season field is numbered by its actual index.
                if (container != null && container.length() != 0) {
                    JSONObject first = container.optJSONObject(0);
                    // The season comes from the first episode's "season" field when it reads as an
                    // integer, otherwise from the list position plus one. For example,
                    // [[{"season":"2"}],[{}]] files both groups under "2", so the second list is
                    // merged into the first.
                    Object seasonField = first != null ? first.opt("season") : null;
                    String seasonValue = null;
                    if (seasonField != null) {
                        seasonValue = StringsKt.trim(seasonField.toString()).toString();
                        if (StringsKt.toIntOrNull(seasonValue) == null) {
                            seasonValue = null;
                        }
                    }
                    if (seasonValue == null) {
                        seasonValue = String.valueOf(i + 1);
                    }
                    JSONArray episodes = grouped.optJSONArray(seasonValue);
                    if (episodes == null) {
                        episodes = new JSONArray();
                        grouped.put(seasonValue, episodes);
                    }
                    int j = 0;
                    int jLength = container.length();
                    while (j < jLength) {
                        episodes.put(container.opt(j));
                        ++j;
                    }
                }
                ++i;
            }
            return this.parseSeasonEpisodes(grouped);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final ArrayList parseSeasonEpisodes(JSONObject episodesData) {
        Iterator<String> iterator = episodesData.keys();
        // Season keys are ordered with TrackSorter(0) before any episodes are built, and each
        // season's entries are appended as one contiguous block.
        Iterable iterable = CollectionsKt.sortedWith(SequencesKt.toList(SequencesKt.asSequence(iterator)), new TrackSorter(0));
        ArrayList list = new ArrayList();
        for (String season : (Iterable<String>) iterable) {
            JSONArray array = episodesData.optJSONArray(season);
            List seasonEntries;
            if (array == null) {
                seasonEntries = CollectionsKt.emptyList();
            } else {
                IntRange range = RangesKt.until(0, array.length());
                ArrayList episodes = new ArrayList();
                IntIterator indices = range.iterator();
                while (indices.hasNext()) {
                    int episodeIndex = indices.nextInt();
                    JSONObject source = array.optJSONObject(episodeIndex);
                    ChannelEntry episode = null;
                    if (source != null) {
                        Object idField = source.opt("id");
                        if (idField != null) {
                            String id = StringsKt.trim(idField.toString()).toString();
                            // Episodes without an id, or whose id is blank or the literal "null",
                            // are left out entirely.
                            if (id.length() > 0 && !id.equals("null")) {
                                Object numField = source.opt("episode_num");
                                String number = null;
                                if (numField != null) {
                                    number = StringsKt.trim(numField.toString()).toString();
                                    // A non-integer episode_num falls back to the position in the
                                    // season plus one; the third item becomes "3".
                                    if (StringsKt.toIntOrNull(number) == null) {
                                        number = null;
                                    }
                                }
                                if (number == null) {
                                    number = String.valueOf(episodeIndex + 1);
                                }
                                JSONObject info = source.optJSONObject("info");
                                Object image = info != null ? info.opt("movie_image") : null;
                                String artwork = null;
                                if (image instanceof String) {
                                    String trimmed = StringsKt.trim((String) image).toString();
                                    // Only absolute http or https image URLs are kept; anything
                                    // else leaves the artwork empty.
                                    if (StringsKt.startsWith(trimmed, "http://", false) || StringsKt.startsWith(trimmed, "https://", false)) {
                                        artwork = trimmed;
                                    }
                                }
                                if (artwork == null) {
                                    artwork = "";
                                }
                                String title = source.optString("title", "Episode " + (episodeIndex + 1));
                                String seasonLabel = "Season " + season;
                                String streamUrl = this.buildStreamUrl("series", id, XtreamClient.containerExtension(source));
                                // Each episode is filed under a "Season N" category and gets its
                                // own series stream URL built from its id and container extension.
                                episode = new ChannelEntry(id, title, seasonLabel, streamUrl, false, number, 0, artwork, null, null, null, null, null, 0L, 16208);
                            }
                        }
                    }
                    if (episode != null) {
                        episodes.add(episode);
                    }
                }
                // Episodes are reordered within their season with TrackSorter(1) before the season
                // block is added.
                seasonEntries = CollectionsKt.sortedWith(episodes, new TrackSorter(1));
            }
            CollectionsKt.addAll(list, seasonEntries);
        }
        return list;
    }

    public static String urlEncode(String value) {
        try {
            String encoded = URLEncoder.encode(value, "UTF-8");
            // Form encoding writes spaces as "+"; swapping them for "%20" makes the result valid
            // in both paths and queries. A literal "+" is already "%2B" at this point, so it is
            // not affected: "a b+c" gives "a%20b%2Bc".
            return StringsKt.replace(encoded, "+", "%20", false);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call sites T is inferred as RuntimeException, so the cast is unchecked and the
        // original throwable propagates unchanged. The RuntimeException return type lets callers
        // write "throw sneakyThrow(...)" so the compiler sees the path end.
        throw (T) thrown;
    }
}
