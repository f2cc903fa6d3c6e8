/*
 * Static helpers that turn provider JSON into app models and build, check and key provider URLs.
 * They parse account info, output formats, subtitles, VOD details and EPG listings, and page
 * through catalog entries with optional ranking. They also manage the gzip EPG cache files and
 * style TV widgets: text chips, scrims and subtitles. The only shared state is cacheLock, which
 * serializes every write and clear of the EPG cache directory. Several methods wrap their bodies
 * in try/catch and pass any Throwable to rethrow, so checked exceptions reach callers unchanged
 * without being declared.
 */
package app.lordalix.ui;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AtomicFile;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.SubtitleView;

import app.audio.ResultFormatter;
import app.lordalix.MainActivity;
import app.lordalix.PlaylistRefreshJob;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
public abstract class PlaylistUtilsKt {
    public static final SharedHelper sharedHelper = new SharedHelper();
    /**
     * Monitor held by writeEpgCache and clearEpgCache, so a clear never deletes files while an
     * AtomicFile write is in progress, and two writes never interleave.
     */
    public static final Object cacheLock = new Object();

    /**
     * Accepts only HTTPS portal addresses, with no credentials, query or fragment in the URL. It
     * returns them in a canonical form with a lowercased scheme and no trailing slash. Every
     * rejection throws the same IllegalArgumentException message, so callers cannot tell which
     * rule failed.
     */
    public static String normalizePortalUrl(String input) {
        Intrinsics.checkNotNullParameter(input, "input");
        String trimmed = StringsKt.trim(input).toString();
        if (trimmed.length() <= 0) {
            throw new IllegalArgumentException("Use an HTTPS portal URL.");
        }
        String with_scheme = StringsKt.startsWith(trimmed, "//", false) ? "https:".concat(trimmed) : !StringsKt.contains(trimmed, "://", false) ? "https://".concat(trimmed) : trimmed;
        URI uri;
        try {
            uri = new URI(with_scheme);
        } catch (Exception unused) {
            throw new IllegalArgumentException("Use an HTTPS portal URL.");
        }
        String scheme = uri.getScheme();
        // The scheme, when present, goes through ResultFormatter.lowerCase with Locale.ROOT and
        // must then equal "https". A null scheme can never match.
        String lowerCase = scheme != null ? ResultFormatter.lowerCase(Locale.ROOT, "ROOT", scheme, Locale.ROOT, "toLowerCase(...)") : null;
        if (Intrinsics.areEqual(lowerCase, "https")) {
            String host = uri.getHost();
            if (host != null && !StringsKt.isBlank(host)) {
                if (uri.getRawUserInfo() == null && uri.getRawQuery() == null && uri.getRawFragment() == null) {
                    // getPort returns -1 when no port was written. An explicit port must lie in
                    // 1..65535.
                    if (uri.getPort() == -1 || 1 <= uri.getPort() && uri.getPort() < 65536) {
                        // The first ':' in the string is the scheme separator, because the URI
                        // parsed with a scheme, so this keeps everything from "://" onward.
                        String substring = with_scheme.substring(StringsKt.indexOf(with_scheme, ':', 0, false));
                        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                        return lowerCase + StringsKt.trimEnd(substring, '/');
                    }
                }
            }
        }
        throw new IllegalArgumentException("Use an HTTPS portal URL.");
    }

    /**
     * Prefers the entry's own channelNumber when it parses as an int. Otherwise it returns the
     * 1-based position of the entry among the entries that share its group, in list order.
     */
    public static int episodeNumberInGroup(ChannelEntry episode, List episodes) {
        Intrinsics.checkNotNullParameter(episode, "episode");
        Intrinsics.checkNotNullParameter(episodes, "episodes");
        Integer num = StringsKt.toIntOrNull(episode.channelNumber);
        if (num != null) {
            return num.intValue();
        }
        ArrayList arrayList = new ArrayList();
        Iterator it = episodes.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (Intrinsics.areEqual(((ChannelEntry) next).group, episode.group)) {
                arrayList.add(next);
            }
        }
        // indexOf uses equals, so an episode that is not in the list yields -1 + 1 = 0. Entries
        // from other groups never count toward the position.
        return arrayList.indexOf(episode) + 1;
    }

    /**
     * Reads the "user_info" object from a player_api response into an AccountState, with j stored
     * as its checked time. It returns null when that object is absent, so callers can tell "no
     * account info" apart from "inactive".
     */
    public static final AccountState parseUserInfo(JSONObject object, long j) {
        JSONObject optJSONObject = object.optJSONObject("user_info");
        if (optJSONObject == null) {
            return null;
        }
        String status = optJSONObject.optString("status");
        Intrinsics.checkNotNullExpressionValue(status, "optString(...)");
        String optString = StringsKt.trim(status).toString();
        // A blank status or the literal text "null" counts as missing.
        if (optString.length() <= 0 || optString.equals("null")) {
            optString = null;
        }
        if (optString == null) {
            // With no usable status, "auth" decides: 0 means "Disabled", and any other value, or a
            // missing key (default 1), means "Active".
            optString = optJSONObject.optInt("auth", 1) == 0 ? "Disabled" : "Active";
        }
        Object opt = optJSONObject.opt("exp_date");
        Long l = null;
        // exp_date may come as a JSON number or a numeric string, such as "1700000000" with spaces
        // around it. Anything else, or a value of 0 or below, leaves the expiry null.
        Long valueOf = opt instanceof Number ? Long.valueOf(((Number) opt).longValue()) : opt instanceof String ? StringsKt.toLongOrNull(StringsKt.trim((String) opt).toString()) : null;
        if (valueOf != null && valueOf.longValue() > 0) {
            l = valueOf;
        }
        String username = optJSONObject.optString("username");
        Intrinsics.checkNotNullExpressionValue(username, "optString(...)");
        String obj = StringsKt.trim(username).toString();
        // The username gets the same blank and "null" filtering as the status. The connection
        // counts go through optIntegerValue, so they stay null when they are missing or not
        // numeric.
        return new AccountState(optString, l, j, (obj.length() <= 0 || obj.equals("null")) ? null : obj, optIntegerValue(optJSONObject, "active_cons"), optIntegerValue(optJSONObject, "max_connections"));
    }

    /**
     * Numbers are narrowed with intValue, so 2.9 becomes 2. Strings are trimmed and parsed
     * strictly, so " 3 " gives 3 and "3.0" gives null. Any other type, or a missing key, gives
     * null.
     */
    public static final Integer optIntegerValue(JSONObject jSONObject, String str) {
        Object opt = jSONObject.opt(str);
        if (opt instanceof Number) {
            return Integer.valueOf(((Number) opt).intValue());
        }
        if (opt instanceof String) {
            return StringsKt.toIntOrNull(StringsKt.trim((String) opt).toString());
        }
        return null;
    }

    /**
     * Validates user_info.allowed_output_formats and builds a Capabilities from four values. A
     * missing key gives (false, empty, empty, true). Any malformed list gives (true, empty, empty,
     * false). A valid list gives true, then every distinct token, then the tokens in
     * FormatResolver.SUPPORTED_FORMATS, then true.
     */
    public static app.lordalix.ui.Capabilities parseAllowedFormats(JSONObject object) {
        JSONObject optJSONObject = object.optJSONObject("user_info");
        JSONArray optJSONArray = optJSONObject != null ? optJSONObject.optJSONArray("allowed_output_formats") : null;
        List emptyList = EmptyList.INSTANCE;
        // An array longer than 128 entries is refused before any entry is looked at. optJSONArray
        // returns null for a non-array value, so that case falls through to the type check below.
        if (optJSONArray != null && optJSONArray.length() > 128) {
            return new app.lordalix.ui.Capabilities(true, emptyList, emptyList, false);
        }
        Set supportedFormats = FormatResolver.SUPPORTED_FORMATS;
        JSONObject optJSONObject2 = object.optJSONObject("user_info");
        Object opt = (optJSONObject2 == null || !optJSONObject2.has("allowed_output_formats")) ? null : optJSONObject2.opt("allowed_output_formats");
        // has() together with opt() separates a missing key from one that is present. Only a
        // missing key reaches this return.
        if (opt == null) {
            return new app.lordalix.ui.Capabilities(false, emptyList, emptyList, true);
        }
        // A present value that is not a JSON array, such as a string or an object, is treated as
        // malformed.
        if (!(opt instanceof JSONArray)) {
            return new app.lordalix.ui.Capabilities(true, emptyList, emptyList, false);
        }
        ArrayList arrayList = new ArrayList();
        JSONArray jSONArray = (JSONArray) opt;
        int length = jSONArray.length();
        for (int i = 0; i < length; i++) {
            Object opt2 = jSONArray.opt(i);
            // One non-string entry, such as a number or a null, makes the whole list malformed
            // rather than being skipped.
            if (!(opt2 instanceof String)) {
                return new app.lordalix.ui.Capabilities(true, emptyList, emptyList, false);
            }
            String obj2 = StringsKt.trim((String) opt2).toString();
            Locale locale = Locale.ROOT;
            String lowerCase = ResultFormatter.lowerCase(locale, "ROOT", obj2, locale, "toLowerCase(...)");
            // After trimming and lowercasing with Locale.ROOT, each token must be 1 to 32
            // characters of a-z, 0-9, '_' or '-'. One bad token rejects the whole list.
            if (!Pattern.compile("[a-z0-9_-]{1,32}").matcher(lowerCase).matches()) {
                return new app.lordalix.ui.Capabilities(true, emptyList, emptyList, false);
            }
            // Duplicates after normalizing are dropped and first-seen order is kept. For example,
            // ["TS", "m3u8", " ts"] becomes ["ts", "m3u8"].
            if (!arrayList.contains(lowerCase)) {
                arrayList.add(lowerCase);
            }
        }
        // The third Capabilities value is the same ordered list filtered to the formats the app
        // supports. The second value keeps every valid token the provider sent.
        List H0 = CollectionsKt.toList(arrayList);
        ArrayList arrayList2 = new ArrayList();
        for (Object obj3 : arrayList) {
            if (FormatResolver.SUPPORTED_FORMATS.contains((String) obj3)) {
                arrayList2.add(obj3);
            }
        }
        return new app.lordalix.ui.Capabilities(true, H0, arrayList2, true);
    }

    /**
     * Collects playable external subtitles from a VOD info object. A null object gives an empty
     * list.
     */
    public static List parseSubtitles(JSONObject object) {
        String optString;
        String optString2;
        String optString3;
        String optString4;
        if (object == null) {
            return EmptyList.INSTANCE;
        }
        ArrayList arrayList = new ArrayList();
        JSONArray optJSONArray = object.optJSONArray("subtitles");
        if (optJSONArray != null) {
            // At most the first 30 array entries are looked at. Entries that are not objects are
            // skipped.
            int min = Math.min(optJSONArray.length(), 30);
            for (int i = 0; i < min; i++) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                if (optJSONObject != null) {
                    String optString5 = optJSONObject.optString("url");
                    // Each entry may name its link "url" or "subtitle_url", and its language
                    // "language" or "lang". The second key is read only when the first is blank,
                    // and a missing language ends up as an empty string.
                    if (StringsKt.isBlank(optString5)) {
                        optString2 = optJSONObject.optString("subtitle_url");
                        optString = "ifBlank(...)";
                    } else {
                        optString = "ifBlank(...)";
                        optString2 = optString5;
                    }
                    Intrinsics.checkNotNullExpressionValue(optString2, optString);
                    String optString6 = optJSONObject.optString("language");
                    if (StringsKt.isBlank(optString6)) {
                        optString4 = optJSONObject.optString("lang");
                        optString3 = "ifBlank(...)";
                    } else {
                        optString3 = "ifBlank(...)";
                        optString4 = optString6;
                    }
                    Intrinsics.checkNotNullExpressionValue(optString4, optString3);
                    // A subtitle is kept only if MediaHelpers accepts it as an HTTP(S) URL and can
                    // map it to a subtitle MIME type.
                    if (MediaHelpers.isHttpUrl(optString2) && MediaHelpers.subtitleMimeType(optString2) != null) {
                        arrayList.add(new ProviderSubtitle(optString2, optString4));
                    }
                }
            }
        }
        // A single top-level subtitle_url and subtitle_language pair is checked by the same rule
        // and added after the array entries.
        String optString7 = object.optString("subtitle_url");
        Intrinsics.checkNotNullExpressionValue(optString7, "optString(...)");
        String optString8 = object.optString("subtitle_language");
        Intrinsics.checkNotNullExpressionValue(optString8, "optString(...)");
        if (MediaHelpers.isHttpUrl(optString7) && MediaHelpers.subtitleMimeType(optString7) != null) {
            arrayList.add(new ProviderSubtitle(optString7, optString8));
        }
        // Removes duplicate URLs and keeps the first occurrence. An array entry therefore wins
        // over the same top-level URL, and so does its language.
        HashSet hashSet = new HashSet();
        ArrayList arrayList2 = new ArrayList();
        for (Object obj : arrayList) {
            if (hashSet.add(((ProviderSubtitle) obj).url)) {
                arrayList2.add(obj);
            }
        }
        return arrayList2;
    }

    /**
     * Fills linkedHashMap with one EpisodeMeta per object in jSONArray, keyed by the object's
     * trimmed "id". It holds a duration label, a date cut to 10 characters, and the subtitles from
     * its "info" object. A later object with the same id replaces the earlier one.
     */
    public static final void parseVodInfos(LinkedHashMap linkedHashMap, JSONArray jSONArray) {
        Object obj;
        String minutesLabel;
        int length = jSONArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject optJSONObject = jSONArray.optJSONObject(i);
            if (optJSONObject != null) {
                Object obj2 = optJSONObject.opt("id");
                String obj3 = obj2 != null ? obj2.toString() : null;
                if (obj3 != null) {
                    String obj4 = StringsKt.trim(obj3).toString();
                    if (obj4 != null) {
                        // The id may be any JSON type and is turned into text with toString. A
                        // blank id, a missing id or the text "null" skips the object.
                        String str = obj4.length() <= 0 || obj4.equals("null") ? null : obj4;
                        if (str != null) {
                            JSONObject optJSONObject2 = optJSONObject.optJSONObject("info");
                            // The date comes from the first non-empty string among releasedate,
                            // release_date and air_date, in that order. Non-string values are
                            // ignored. StringsKt.take(…, 10) keeps only the first 10 characters.
                            Iterable asList = ArraysKt.asList(new Object[]{optJSONObject2 != null ? optJSONObject2.opt("releasedate") : null, optJSONObject2 != null ? optJSONObject2.opt("release_date") : null, optJSONObject2 != null ? optJSONObject2.opt("air_date") : null});
                            ArrayList arrayList = new ArrayList();
                            for (Object obj5 : asList) {
                                String str2 = obj5 instanceof String ? (String) obj5 : null;
                                String obj6 = str2 != null ? StringsKt.trim(str2).toString() : null;
                                if (obj6 != null) {
                                    arrayList.add(obj6);
                                }
                            }
                            Iterator it = arrayList.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    obj = null;
                                    break;
                                }
                                obj = it.next();
                                String str3 = (String) obj;
                                if (str3.length() > 0 && !str3.equals("null")) {
                                    break;
                                }
                            }
                            String str4 = (String) obj;
                            // With no "info" object, the label stays empty and
                            // parseSubtitles(null) returns an empty list.
                            minutesLabel = "";
                            if (str4 == null) {
                                str4 = "";
                            }
                            if (optJSONObject2 != null) {
                                // duration_secs may be a number or numeric text. It is parsed as a
                                // double and truncated toward zero before rounding to minutes.
                                Object opt = optJSONObject2.opt("duration_secs");
                                String secsText = opt != null ? opt.toString() : null;
                                String obj7 = secsText != null ? StringsKt.trim(secsText).toString() : null;
                                Double d2 = obj7 != null ? StringsKt.toDoubleOrNull(obj7) : null;
                                Long l = null;
                                if (d2 != null) {
                                    l = Long.valueOf((long) d2.doubleValue());
                                }
                                if (l != null && l.longValue() > 0) {
                                    // Adding 30 before dividing by 60 rounds to the nearest
                                    // minute. 150 s gives 3 min, 89 s gives 1 min, and 20 s gives
                                    // 0, which is raised to the 1-minute floor.
                                    long longValue = (l.longValue() + 30) / 60;
                                    if (longValue < 1) {
                                        longValue = 1;
                                    }
                                    minutesLabel = longValue + " min";
                                } else {
                                    Object durationValue = optJSONObject2.opt("duration");
                                    String durationString = durationValue instanceof String ? (String) durationValue : null;
                                    String durationText = durationString != null ? StringsKt.trim(durationString).toString() : null;
                                    if (durationText == null) {
                                        durationText = "";
                                    }
                                    // The fallback "duration" string is split on ':'. Parts that
                                    // do not parse as ints are dropped, so "01:35:20" gives [1,
                                    // 35, 20] and "1h:30" gives [30].
                                    Iterable B0 = StringsKt.split(durationText, new String[]{":"}, false, 0);
                                    ArrayList arrayList2 = new ArrayList();
                                    for (Object obj8 : B0) {
                                        Integer e0 = StringsKt.toIntOrNull(StringsKt.trim((String) obj8).toString());
                                        if (e0 != null) {
                                            arrayList2.add(e0);
                                        }
                                    }
                                    int size = arrayList2.size();
                                    int i2 = -1;
                                    // Only two parts (m:s) or three parts (h:m:s) count.
                                    // "01:35:20" gives 3600 + 2100 + 20 = 5720 s, so (5720+30)/60
                                    // = 95 min, and "45:10" gives 2710 s, so 45 min. Any other
                                    // count leaves i2 at -1.
                                    if (size != 2) {
                                        if (size == 3) {
                                            i2 = (((Number) arrayList2.get(0)).intValue() * 3600) + (((Number) arrayList2.get(1)).intValue() * 60) + ((Number) arrayList2.get(2)).intValue();
                                        }
                                    } else {
                                        i2 = (((Number) arrayList2.get(0)).intValue() * 60) + ((Number) arrayList2.get(1)).intValue();
                                    }
                                    if (i2 > 0) {
                                        int i3 = (i2 + 30) / 60;
                                        minutesLabel = (i3 >= 1 ? i3 : 1) + " min";
                                    } else {
                                        // Keep the raw text only when it contains a digit.
                                        if (durationText.length() > 0 && !durationText.equals("null")) {
                                            int length2 = durationText.length();
                                            int i4 = 0;
                                            while (true) {
                                                if (i4 >= length2) {
                                                    durationText = null;
                                                    break;
                                                } else if (Character.isDigit(durationText.charAt(i4))) {
                                                    break;
                                                } else {
                                                    i4++;
                                                }
                                            }
                                        } else {
                                            durationText = null;
                                        }
                                        if (durationText != null) {
                                            minutesLabel = durationText;
                                        }
                                    }
                                }
                            }
                            // EpisodeMeta is built from the label, the date cut to 10 characters
                            // and the info's subtitles. The LinkedHashMap keeps the order of first
                            // insertion for each id.
                            linkedHashMap.put(str, new EpisodeMeta(minutesLabel, StringsKt.take(str4, 10), parseSubtitles(optJSONObject2)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Brings an existing catalog SQLite file into the expected shape. A missing path, or a path
     * that is not a file, is left alone. The file is opened read-write, because flag 0 is
     * OPEN_READWRITE.
     */
    public static void migrateCatalogDatabase(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        if (!file.isFile()) {
            return;
        }
        // Best-effort migration; any failure is ignored.
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, 0)) {
            // Only a file still at user_version 0 gets the column check. The column is added only
            // when the catalog_item table exists.
            if (database.getVersion() == 0) {
                boolean hasTable;
                try (Cursor cursor = database.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name='catalog_item'", null)) {
                    hasTable = cursor.moveToFirst();
                }
                if (hasTable) {
                    boolean hasAddedColumn = false;
                    // table_info returns one row per column. The loop looks for a column whose
                    // "name" is "added", and the default of 0 lets existing rows satisfy NOT NULL.
                    try (Cursor columns = database.rawQuery("PRAGMA table_info(catalog_item)", null)) {
                        int columnIndex = columns.getColumnIndex("name");
                        while (columns.moveToNext()) {
                            if (Intrinsics.areEqual(columns.getString(columnIndex), "added")) {
                                hasAddedColumn = true;
                            }
                        }
                    }
                    if (!hasAddedColumn) {
                        database.execSQL("ALTER TABLE catalog_item ADD COLUMN added INTEGER NOT NULL DEFAULT 0");
                    }
                }
            }
            boolean hasIndex;
            // The index is looked up by a bound name in sqlite_master. Everything else this branch
            // does depends on whether it exists.
            try (Cursor cursor = database.rawQuery("SELECT 1 FROM sqlite_master WHERE type='index' AND name=?", new String[]{"idx_catalog_added"})) {
                hasIndex = cursor.moveToFirst();
            }
            if (hasIndex) {
                database.execSQL("DROP INDEX IF EXISTS idx_catalog_added");
                // room_master_table is dropped only when the index was present and user_version is
                // 2 or higher.
                if (database.getVersion() >= 2) {
                    database.execSQL("DROP TABLE IF EXISTS room_master_table");
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Turns a short-EPG response into Program objects, sorted by TrackSorter(5). A missing
     * "epg_listings" array gives an empty list.
     */
    public static List parseEpgListings(JSONObject object) {
        JSONArray optJSONArray = object.optJSONArray("epg_listings");
        if (optJSONArray == null) {
            return EmptyList.INSTANCE;
        }
        ArrayList arrayList = new ArrayList();
        // At most 1000 entries are read. Non-object entries are skipped.
        int min = Math.min(optJSONArray.length(), 1000);
        for (int i = 0; i < min; i++) {
            JSONObject optJSONObject = optJSONArray.optJSONObject(i);
            if (optJSONObject != null) {
                String optString3 = optJSONObject.optString("start_timestamp");
                Intrinsics.checkNotNullExpressionValue(optString3, "optString(...)");
                // The start must parse as a whole Long from its string form. Decimal or missing
                // values skip the entry.
                Long f0 = StringsKt.toLongOrNull(optString3);
                if (f0 != null) {
                    long longValue = f0.longValue();
                    String optString4 = optJSONObject.optString("stop_timestamp");
                    Intrinsics.checkNotNullExpressionValue(optString4, "optString(...)");
                    // The stop time is read from stop_timestamp and falls back to end_timestamp.
                    // With neither parsable, continue skips the entry.
                    Long f02 = StringsKt.toLongOrNull(optString4);
                    if (f02 == null) {
                        String optString2 = optJSONObject.optString("end_timestamp");
                        Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
                        f02 = StringsKt.toLongOrNull(optString2);
                        if (f02 == null) {
                            continue;
                        }
                    }
                    long longValue2 = f02.longValue();
                    // Keeps only entries with a non-negative start and a stop strictly after the
                    // start. A zero-length or reversed slot is dropped.
                    if (longValue >= 0 && longValue2 > longValue) {
                        String optString5 = optJSONObject.optString("title");
                        Intrinsics.checkNotNullExpressionValue(optString5, "optString(...)");
                        // Titles are cut to 256 characters and descriptions to 2048 by
                        // sanitizeText. A title that ends up blank is replaced so every Program
                        // has display text.
                        String sanitizeText = sanitizeText(256, optString5);
                        if (StringsKt.isBlank(sanitizeText)) {
                            sanitizeText = "Untitled programme";
                        }
                        String optString6 = optJSONObject.optString("description");
                        Intrinsics.checkNotNullExpressionValue(optString6, "optString(...)");
                        arrayList.add(new Program(sanitizeText, sanitizeText(2048, optString6), longValue, longValue2));
                    }
                }
            }
        }
        return CollectionsKt.sortedWith(arrayList, new TrackSorter(5));
    }

    /**
     * Returns at most maxLength characters of displayable text. It first tries to read raw as
     * Base64Decoder.decode2 input that decodes to strict UTF-8, and otherwise uses raw itself.
     */
    public static String sanitizeText(final int maxLength, final String raw) {
        // Only the first maxLength*8 characters are considered, which is 2048 for a 256 limit.
        // Oversized input is never fully decoded.
        final String truncated = StringsKt.take(raw, maxLength * 8);
        Object invoke;
        try {
            byte[] base64Bytes = Base64Decoder.decode2(truncated);
            CharsetDecoder newDecoder = Charsets.UTF_8.newDecoder();
            CodingErrorAction codingErrorAction = CodingErrorAction.REPORT;
            // REPORT makes malformed or unmappable bytes throw instead of becoming replacement
            // characters, so binary data falls back to the raw text.
            invoke = newDecoder.onMalformedInput(codingErrorAction).onUnmappableCharacter(codingErrorAction).decode(ByteBuffer.wrap(base64Bytes)).toString();
        } catch (Throwable th) {
            invoke = new Result.Failure(th);
        }
        String decoded = (String) (invoke instanceof Result.Failure ? null : invoke);
        // Any failure, in decoding the Base64 or the UTF-8, uses the truncated raw text instead.
        final String sb2 = decoded != null ? decoded : truncated;
        StringBuilder sb3 = new StringBuilder();
        int length = sb2.length();
        int i = 0;
        while (i < length) {
            char charAt = sb2.charAt(i);
            // Drops ISO control characters but keeps line feed and tab. Carriage returns and NULs
            // are therefore removed.
            if (!Character.isISOControl(charAt) || charAt == '\n' || charAt == '\t') {
                sb3.append(charAt);
            }
            i++;
        }
        // The final cut to maxLength happens after filtering, so removed control characters do not
        // use up the length budget.
        return StringsKt.take(sb3.toString(), maxLength);
    }

    /**
     * Pulls entries page by page from pager(startIndex, pageSize) and keeps those for which filter
     * returns true. With a null transform, it returns matches in scan order from offset, up to
     * limit. With a transform, each match is scored by the Pair it returns and ordered with a
     * comparator built on TrackSorter. Failures, including InterruptedIOException on thread
     * interruption, are rethrown unchanged.
     */
    public static final List collectCatalogItems(int offset, int limit, Function2 pager, Function1 filter, CallbackTask transform) {
        try {
            List emptyList = EmptyList.INSTANCE;
            // Pages are requested 200 at a time. A page shorter than 200 is taken as the last one,
            // so a page of exactly 200 always causes one more request.
            Integer pageSize = 200;
            if (offset <= 0) {
                if (limit > 0) {
                    ArrayList arrayList = new ArrayList();
                    ArrayList ranked = new ArrayList();
                    TrackSorter sorter = new TrackSorter(11);
                    SortComparator baseComparator = new SortComparator(11, sorter);
                    SortComparator comparator = new SortComparator(12, baseComparator);
                    long position = 0L;
                    int i = 0;
                    // Interruption is checked before each page request. A cancelled worker throws
                    // instead of returning a partial list.
                    while (!Thread.currentThread().isInterrupted()) {
                        List page = (List) pager.invoke(i, pageSize);
                        for (ChannelEntry obj : (List<ChannelEntry>) page) {
                            long nextPosition = position + 1L;
                            if (((Boolean) filter.invoke(obj)).booleanValue()) {
                                if (transform == null) {
                                    arrayList.add(obj);
                                    // Without a transform, returning as soon as limit matches are
                                    // found avoids fetching further pages.
                                    if (arrayList.size() == limit) {
                                        return arrayList;
                                    }
                                } else {
                                    Pair score = (Pair) transform.invoke(obj);
                                    // position counts every entry scanned, matched or not, so the
                                    // comparator can break score ties by scan order.
                                    ranked.add(new RankedEntry(obj, ((Number) score.getFirst()).intValue(), ((Number) score.getSecond()).intValue(), position));
                                }
                            }
                            position = nextPosition;
                        }
                        if (transform != null) {
                            // After each page, the ranking is sorted and cut back to limit. Memory
                            // stays at limit plus one page of matches, and the full catalog is
                            // still considered.
                            CollectionsKt.sortWith(ranked, comparator);
                            while (ranked.size() > limit) {
                                ranked.remove(CollectionsKt.getLastIndex(ranked));
                            }
                        }
                        // Advancing by the page's real size keeps startIndex correct even if the
                        // pager returns fewer than were asked for.
                        if (page.size() >= 200) {
                            i += page.size();
                            continue;
                        }
                        if (transform != null) {
                            ArrayList result = new ArrayList(CollectionsKt.collectionSizeOrDefault(ranked, 10));
                            for (RankedEntry ranking : (ArrayList<RankedEntry>) ranked) {
                                result.add(ranking.entry);
                            }
                            return result;
                        }
                        return arrayList;
                    }
                    throw new InterruptedIOException("Catalog page cancelled");
                }
            } else if (limit > 0) {
                // Plain offset paging: the first offset matches are counted down and skipped, and
                // the next limit matches are returned. A short page ends the scan early with
                // whatever was found.
                if (transform == null) {
                    List arrayList = new ArrayList();
                    int i = 0;
                    while (!Thread.currentThread().isInterrupted()) {
                        List list3 = (List) pager.invoke(i, pageSize);
                        for (ChannelEntry obj : (List<ChannelEntry>) list3) {
                            if (((Boolean) filter.invoke(obj)).booleanValue()) {
                                if (offset > 0) {
                                    offset--;
                                } else {
                                    arrayList.add(obj);
                                    if (arrayList.size() == limit) {
                                        return arrayList;
                                    }
                                }
                            }
                        }
                        if (list3.size() < 200) {
                            return arrayList;
                        }
                        i += list3.size();
                    }
                    throw new InterruptedIOException("Catalog page cancelled");
                }
                // Ranked paging with an offset. Each pass rescans the whole catalog and keeps only
                // the 200 best entries ranked after lastTaken, so the work is bounded by repeated
                // scans rather than by memory.
                TrackSorter sorter = new TrackSorter(10);
                SortComparator baseComparator = new SortComparator(9, sorter);
                SortComparator comparator = new SortComparator(10, baseComparator);
                ArrayList selected = new ArrayList();
                RankedEntry lastTaken = null;
                // Each pass keeps the best entries ranked after the last one already taken.
                pass:
                while (true) {
                    ArrayList ranked = new ArrayList();
                    int i = 0;
                    long position = 0L;
                    while (!Thread.currentThread().isInterrupted()) {
                        List page = (List) pager.invoke(i, pageSize);
                        for (ChannelEntry obj : (List<ChannelEntry>) page) {
                            long nextPosition = position + 1L;
                            if (((Boolean) filter.invoke(obj)).booleanValue()) {
                                Pair score = (Pair) transform.invoke(obj);
                                RankedEntry candidate = new RankedEntry(obj, ((Number) score.getFirst()).intValue(), ((Number) score.getSecond()).intValue(), position);
                                // On the first pass lastTaken is null and every match qualifies.
                                // On later passes only entries the comparator puts strictly after
                                // lastTaken are considered.
                                if (lastTaken == null || comparator.compare(candidate, lastTaken) > 0) {
                                    ranked.add(candidate);
                                    CollectionsKt.sortWith(ranked, comparator);
                                    // The ranking is re-sorted after each insert and cut to 200
                                    // entries, so each pass sees at most 200 candidates.
                                    if (ranked.size() > 200) {
                                        ranked.remove(CollectionsKt.getLastIndex(ranked));
                                    }
                                }
                            }
                            position = nextPosition;
                        }
                        if (page.size() >= 200) {
                            i += page.size();
                            continue;
                        }
                        if (!ranked.isEmpty()) {
                            // offset is used up across passes. With offset 250 and limit 50, pass
                            // one skips all 200 and takes none, leaving offset 50. Pass two ranks
                            // the next 200 after the 200th entry, skips 50 and takes 50, which
                            // fills the result.
                            int skipped = Math.min(offset, ranked.size());
                            offset -= skipped;
                            Iterable taken = CollectionsKt.take(CollectionsKt.drop(ranked, skipped), limit - selected.size());
                            ArrayList entries = new ArrayList(CollectionsKt.collectionSizeOrDefault(taken, 10));
                            for (RankedEntry ranking : (Iterable<RankedEntry>) taken) {
                                entries.add(ranking.entry);
                            }
                            selected.addAll(entries);
                            // While the result is short, the next pass starts after the worst
                            // entry of this window, including entries just skipped or taken.
                            if (selected.size() != limit) {
                                lastTaken = (RankedEntry) CollectionsKt.last(ranked);
                                continue pass;
                            }
                        }
                        // A pass with no qualifying entries means the catalog is used up, so
                        // whatever was selected is returned.
                        return selected;
                    }
                    throw new InterruptedIOException("Catalog page cancelled");
                }
            }
            // A limit of 0 or below returns an empty list without calling pager.
            return emptyList;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Schedules the persisted refresh job with id 240601 for the next local 06:00. When the flag
     * is false, an already pending job is left untouched. When it is true, the job is always
     * rescheduled.
     */
    public static final void scheduleDailyRefresh(Context context, boolean unmetered_responses) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JobScheduler.class);
        if (unmetered_responses || jobScheduler.getPendingJob(240601) == null) {
            long currentTimeMillis = System.currentTimeMillis();
            Calendar instance = Calendar.getInstance();
            // Fields 11 to 14 are java.util.Calendar's HOUR_OF_DAY, MINUTE, SECOND and
            // MILLISECOND, so the calendar is set to 06:00:00.000 today in the default time zone.
            instance.set(11, 6);
            instance.set(12, 0);
            instance.set(13, 0);
            instance.set(14, 0);
            // If 06:00 has already passed, the date moves one day ahead (field 6 is DAY_OF_YEAR).
            // At 07:15 the delay is about 22 h 45 min, and at 05:00 it is 1 h.
            if (instance.getTimeInMillis() <= currentTimeMillis) {
                instance.add(6, 1);
            }
            // The job needs any network connection (type 1), survives reboots, and retries with a
            // 30-minute initial exponential backoff (policy 1).
            jobScheduler.schedule(new JobInfo.Builder(240601, new ComponentName(context, PlaylistRefreshJob.class)).setMinimumLatency(instance.getTimeInMillis() - currentTimeMillis).setRequiredNetworkType(1).setPersisted(true).setBackoffCriteria(30 * 60 * 1000, 1).build());
        }
    }

    /**
     * Finds the list element equal to str when case is ignored and returns the list's own
     * spelling. For example, "HLS" in ["hls"] gives "hls". No match gives "Unknown".
     */
    public static final String firstMatchOrUnknown(String str, List list) {
        Object str2;
        Iterator it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                str2 = null;
                break;
            }
            str2 = it.next();
            if (StringsKt.equals((String) str2, str, true)) {
                break;
            }
        }
        String str3 = (String) str2;
        return str3 == null ? "Unknown" : str3;
    }

    /**
     * Builds the get_short_epg player_api URL for one stream. It refuses non-Xtream sources and
     * blank stream IDs before any text is built.
     */
    public static final String buildEpgUrl(CacheKey source, String streamId, int limit) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(streamId, "streamId");
        if (!Intrinsics.areEqual(source.type, "xtream")) {
            throw new IllegalArgumentException("EPG requires an Xtream source");
        }
        if (StringsKt.isBlank(streamId)) {
            throw new IllegalArgumentException("A stream ID is required");
        }
        // Accepts only limits from 1 to 20. A limit of 0 or 21 throws.
        if (1 > limit || limit >= 21) {
            throw new IllegalArgumentException("EPG limit must be between 1 and 20");
        }
        final char[] cArr = {'/'};
        // Trailing slashes on the server are removed so the path never gets a double slash.
        String L0 = StringsKt.trimEnd(source.url, cArr);
        StringBuilder sb = new StringBuilder();
        sb.append(L0);
        sb.append("/player_api.php?username=");
        sb.append(urlEncodeParam(source.username));
        sb.append("&password=");
        sb.append(urlEncodeParam(source.password));
        sb.append("&action=get_short_epg&stream_id=");
        sb.append(urlEncodeParam(streamId));
        sb.append("&limit=");
        sb.append(limit);
        return sb.toString();
    }

    /**
     * URLEncoder uses form encoding, which turns spaces into '+'. A literal '+' is already encoded
     * as %2B, so only the spaces are affected: "a b+c" becomes "a%20b%2Bc".
     */
    public static final String urlEncodeParam(String param) {
        try {
            String encode = URLEncoder.encode(param, "UTF-8");
            Intrinsics.checkNotNullExpressionValue(encode, "encode(...)");
            return StringsKt.replace(encode, "+", "%20", false);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Depth-first, pre-order search for the first focusable view whose content description equals
     * description. A parent is checked before its children. Views that are not focusable never
     * match, even when their description matches.
     */
    public static final View findViewByDescription(View view, CharSequence description) {
        if (view.isFocusable() && Intrinsics.areEqual(view.getContentDescription(), description)) {
            return view;
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        Iterator it = RangesKt.until(0, viewGroup.getChildCount()).iterator();
        while (((IntIterator) it).hasNext()) {
            View childAt = viewGroup.getChildAt(((IntIterator) it).nextInt());
            Intrinsics.checkNotNullExpressionValue(childAt, "getChildAt(...)");
            View findViewByDescription = findViewByDescription(childAt, description);
            if (findViewByDescription != null) {
                return findViewByDescription;
            }
        }
        return null;
    }

    /**
     * True when view2 is view itself or any of its ancestors. The walk ends at the first parent
     * that is not a View, such as the view root, or at null.
     */
    public static final boolean isDescendantOf(View view, View view2) {
        Object obj = view;
        while (obj instanceof View) {
            if (obj == view2) {
                return true;
            }
            obj = ((View) obj).getParent();
        }
        return false;
    }

    /**
     * Styles a tab-like chip from two scale factors, f and f2. z marks it selected, and z2 marks
     * it focused. A focused chip gets a filled background and a border. A selected chip also gets
     * a bar along the bottom under its text.
     */
    public static final void styleTextChip(float f, float f2, TextView textView, boolean z, boolean z2) {
        Drawable rect;
        textView.setSelected(z);
        // -1 is opaque white. It is used when the chip is selected or focused, and a dimmer color
        // is used otherwise.
        textView.setTextColor((z || z2) ? -1 : -6645082);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(z2 ? -15592940 : 0);
        // The corner radius and the border and bar sizes below all scale with the product f*f2.
        // The border is kept at least 1 px, so small factors still draw it.
        gradientDrawable.setCornerRadius((int) (f * 5.0f * f2));
        if (z2) {
            int i = (int) (1.0f * f * f2);
            gradientDrawable.setStroke(i < 1 ? 1 : i, -1);
        }
        Drawable drawable = textView.getCompoundDrawablesRelative()[0];
        int width = drawable != null ? drawable.getBounds().width() : 0;
        // The bar's left inset skips the start compound drawable and its padding, so the underline
        // begins where the text does. With no drawable, or one with zero width, only the left
        // padding counts.
        int paddingLeft = textView.getPaddingLeft() + (width > 0 ? width + textView.getCompoundDrawablePadding() : 0);
        if (z) {
            rect = new LayerDrawable(new Drawable[]{gradientDrawable, new ColorDrawable(-1896418)});
            LayerDrawable layerDrawable = (LayerDrawable) rect;
            layerDrawable.setLayerHeight(1, (int) (2.0f * f * f2));
            // Gravity 87 is BOTTOM (80) combined with FILL_HORIZONTAL (7), so the 2*f*f2-high bar
            // lies along the bottom and is narrowed by the insets.
            layerDrawable.setLayerGravity(1, 87);
            layerDrawable.setLayerInset(1, paddingLeft, 0, textView.getPaddingRight(), 0);
        } else {
            rect = gradientDrawable;
        }
        textView.setBackground(rect);
    }

    /**
     * Re-applies the selection held in ref.element. It notifies handler, restyles every chip in
     * linkedHashMap, rebuilds the content pane through mainActionHandler, and scrolls back to the
     * top.
     */
    public static final void refreshFocus(ActionHandler handler, Ref.ObjectRef ref, LinkedHashMap linkedHashMap, final SettingsContentView settingsContentView, final MainActionHandler mainActionHandler, ScrollView scrollView, float density, float scale) {
        handler.invoke(ref.element);
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            String str = (String) entry.getKey();
            TextView textView = (TextView) entry.getValue();
            // A chip counts as selected when its map key equals the current selection. Its focused
            // look follows whether it holds focus right now.
            styleTextChip(density, scale, textView, Intrinsics.areEqual(str, ref.element), textView.hasFocus());
        }
        // The content pane is emptied and its focusedView reset before mainActionHandler fills it
        // again, so no view or focus target is left over from the previous selection.
        settingsContentView.removeAllViews();
        settingsContentView.focusedView = null;
        mainActionHandler.invoke(ref.element, settingsContentView);
        scrollView.scrollTo(0, 0);
    }

    /**
     * Derives a string key that identifies the provider account. Xtream-style sources become
     * "x|username|host", and sources without a username become "m|" plus the normalized URL.
     */
    public static final String buildProviderKey(CacheKey source) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(source.type, "type");
        String str = source.url;
        Intrinsics.checkNotNullParameter(str, "server");
        String str2 = source.username;
        Intrinsics.checkNotNullParameter(str2, "username");
        // A blank username is recovered from the URL when it is a get.php link. For example,
        // ".../get.php?username=u&password=p" gives "u".
        if (StringsKt.isBlank(str2)) {
            CacheKey w = parseXtreamLink(normalizeUrlScheme(str), "");
            str2 = w != null ? w.username : null;
            if (str2 == null) {
                str2 = "";
            }
        }
        String D0 = StringsKt.substringAfter(normalizeUrlScheme(str), "://", normalizeUrlScheme(str));
        String F0 = StringsKt.substringBefore(D0, '/', D0);
        Locale locale = Locale.ROOT;
        String lowerCase = StringsKt.substringBefore(F0, '?', F0).toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        // So the key for a username of "u" on that server is "x|u|tv.example:8080".
        if (!StringsKt.isBlank(str2)) {
            return "x|" + str2 + '|' + lowerCase;
        }
        return ResultFormatter.concat("m|", StringsKt.trim(normalizeUrlScheme(str)).toString());
    }

    /**
     * Repairs and completes the scheme of a playlist link. Unlike normalizePortalUrl, a link with
     * no scheme defaults to http.
     */
    public static final String normalizeUrlScheme(String link) {
        Intrinsics.checkNotNullParameter(link, "link");
        String replace = Pattern.compile("^(https?):?/+", 66).matcher(StringsKt.trim(link).toString()).replaceAll("$1://");
        if (StringsKt.startsWith(replace, "//", false)) {
            return "http:".concat(replace);
        }
        if (replace.length() <= 0 || Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://").matcher(replace).find()) {
            return replace;
        }
        return "http://".concat(replace);
    }

    /**
     * Returns the SHA-256 of the UTF-8 bytes as 64 lowercase hex characters. A blank identifier
     * throws IllegalArgumentException.
     */
    public static final String sha256Hex(String stableIdentifier) {
        try {
            Intrinsics.checkNotNullParameter(stableIdentifier, "stableIdentifier");
            if (!StringsKt.isBlank(stableIdentifier)) {
                MessageDigest instance = MessageDigest.getInstance("SHA-256");
                String str = stableIdentifier;
                byte[] bytes = str.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                byte[] digest = instance.digest(bytes);
                char[] cArr = new char[digest.length * 2];
                int length = digest.length;
                for (int i = 0; i < length; i++) {
                    byte b = digest[i];
                    int i2 = i * 2;
                    // Each byte becomes two characters, high nibble first. Masking with 255 stops
                    // the sign extension of negative bytes, so the byte 0xF0 gives "f0".
                    cArr[i2] = "0123456789abcdef".charAt((b & 255) >>> 4);
                    cArr[i2 + 1] = "0123456789abcdef".charAt(b & 15);
                }
                return new String(cArr);
            }
            throw new IllegalArgumentException("Source identifier required");
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Replaces the EPG cache file for url through AtomicFile, so readers never see a half-written
     * file. writer streams the data into a gzip stream layered over a CappedFileOutputStream.
     */
    public static final void writeEpgCache(Context context, String url, SearchIndex writer) throws IOException {
        Intrinsics.checkNotNullParameter(url, "url");
        synchronized (cacheLock) {
            AtomicFile epgCacheFile = epgCacheFile(context, url);
            File parentFile = epgCacheFile.getBaseFile().getParentFile();
            Intrinsics.checkNotNull(parentFile);
            // Creates the epg directory on first use. mkdirs returns false when it already exists,
            // and that is fine.
            parentFile.mkdirs();
            FileOutputStream startWrite = epgCacheFile.startWrite();
            try {
                CappedFileOutputStream cappedFileOutputStream = new CappedFileOutputStream(startWrite);
                GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(cappedFileOutputStream);
                writer.write(gZIPOutputStream);
                // finish writes the gzip trailer into the underlying stream. It must run before
                // finishWrite commits the file, or the saved archive would be cut short.
                gZIPOutputStream.finish();
                epgCacheFile.finishWrite(startWrite);
            } catch (Exception e) {
                // On failure, the partial new file is discarded, the previous cache file is kept,
                // and the exception goes on to the caller.
                epgCacheFile.failWrite(startWrite);
                throw e;
            }
        }
    }

    /**
     * Deletes cached EPG files under the no-backup "epg" directory while holding cacheLock. A
     * missing directory does nothing.
     */
    public static final void clearEpgCache(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        synchronized (cacheLock) {
            File[] listFiles = new File(context.getNoBackupFilesDir(), "epg").listFiles();
            if (listFiles != null) {
                ArrayList arrayList = new ArrayList();
                for (File file : listFiles) {
                    if (file.isFile()) {
                        String name = file.getName();
                        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                        // Only names of 64 lowercase hex digits followed by ".bin.gz" match, with
                        // an optional ".bak" or ".new" left by AtomicFile. Other files in the
                        // directory are kept.
                        if (Pattern.compile("[0-9a-f]{64}\\.bin\\.gz(?:\\.bak|\\.new)?").matcher(name).matches()) {
                            arrayList.add(file);
                        }
                    }
                }
                // Matching files are gathered first and deleted afterwards. A failed delete is
                // ignored.
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    ((File) it.next()).delete();
                }
            }
        }
    }

    /**
     * Builds the xmltv.php URL for an Xtream source. Credentials are encoded the same way as in
     * urlEncodeParam, and a non-Xtream source throws.
     */
    public static final String buildXmltvUrl(CacheKey source) {
        try {
            Intrinsics.checkNotNullParameter(source, "source");
            if (!Intrinsics.areEqual(source.type, "xtream")) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            final char[] cArr = {'/'};
            String L0 = StringsKt.trimEnd(source.url, cArr);
            String encode = URLEncoder.encode(source.username, "UTF-8");
            Intrinsics.checkNotNullExpressionValue(encode, "encode(...)");
            String username = StringsKt.replace(encode, "+", "%20", false);
            String encode2 = URLEncoder.encode(source.password, "UTF-8");
            Intrinsics.checkNotNullExpressionValue(encode2, "encode(...)");
            return L0 + "/xmltv.php?username=" + username + "&password=" + StringsKt.replace(encode2, "+", "%20", false);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Recognizes an M3U get.php link that carries its credentials in the query string. It turns
     * the link into an Xtream CacheKey named name. Any link that does not qualify gives null
     * instead of an exception.
     */
    public static final CacheKey parseXtreamLink(String link, String name) {
        Intrinsics.checkNotNullParameter(link, "link");
        Intrinsics.checkNotNullParameter(name, "name");
        Object invoke;
        try {
            URI uri = new URI(StringsKt.trim(link).toString());
            String scheme = uri.getScheme();
            Locale locale = Locale.ROOT;
            String lowerCase = scheme != null ? scheme.toLowerCase(locale) : null;
            if (CollectionsKt.contains(SetsKt.setOf(new String[]{"http", "https"}), lowerCase)) {
                String host = uri.getHost();
                if (host != null && !StringsKt.isBlank(host)) {
                    // Credentials in the authority part, as in user:pass@host, make the link
                    // unusable here.
                    if (uri.getRawUserInfo() != null) {
                        return null;
                    }
                    String rawPath = uri.getRawPath();
                    if (rawPath == null) {
                        rawPath = "";
                    }
                    Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                    // The path must end with "/get.php", ignoring case. The eight characters of
                    // that ending are later cut off to get the server base.
                    if (!StringsKt.endsWith(rawPath.toLowerCase(locale), "/get.php", false)) {
                        return null;
                    }
                    String rawQuery = uri.getRawQuery();
                    if (rawQuery == null) {
                        return null;
                    }
                    Iterable A0 = StringsKt.split(rawQuery, new char[]{'&'}, false, 0);
                    ArrayList arrayList = new ArrayList();
                    for (Object obj : A0) {
                        String str = (String) obj;
                        String key = StringsKt.substringBefore(str, '=', "");
                        // Each '&' part is split at the first '='. Parts without '=' or with an
                        // empty key are skipped, keys are lowercased, and keys and values are
                        // percent-decoded. "a=b=c" gives the value "b=c".
                        Pair pair = key.length() == 0 ? null : new Pair(URLDecoder.decode(key, "UTF-8").toLowerCase(locale), URLDecoder.decode(StringsKt.substringAfter(str, '=', ""), "UTF-8"));
                        if (pair != null) {
                            arrayList.add(pair);
                        }
                    }
                    // When a key repeats, toMap keeps the last value. Both username and password
                    // must be non-blank.
                    Map m = MapsKt.toMap(arrayList);
                    String str2 = (String) m.get("username");
                    if (str2 != null && (!StringsKt.isBlank(str2))) {
                        String str3 = (String) m.get("password");
                        if (str3 != null && (!StringsKt.isBlank(str3))) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(lowerCase);
                            sb.append("://");
                            sb.append(uri.getHost());
                            sb.append(uri.getPort() != -1 ? ":" + uri.getPort() : "");
                            String rawPath2 = uri.getRawPath();
                            sb.append(StringsKt.trimEnd(StringsKt.dropLast(rawPath2 != null ? rawPath2 : "", 8), '/'));
                            invoke = new CacheKey(name, "xtream", sb.toString(), str2, str3, 32);
                            return (CacheKey) invoke;
                        }
                        return null;
                    }
                    return null;
                }
                return null;
            }
            return null;
        } catch (Throwable th) {
            // A malformed URI or a bad percent escape in the query ends here and gives null.
            invoke = new Result.Failure(th);
        }

        return (CacheKey) (invoke instanceof Result.Failure ? null : invoke);
    }

    /**
     * Builds the player_api.php URL after checking the stored server address. Any address that
     * fails a check throws IllegalArgumentException, which is rethrown.
     */
    public static String buildPlayerApiUrl(CacheKey source) {
        try {
            Intrinsics.checkNotNullParameter(source, "source");
            if (!Intrinsics.areEqual(source.type, "xtream")) {
                throw new IllegalArgumentException("Provider formats require an Xtream source");
            }
            String L0 = StringsKt.trimEnd(StringsKt.trim(source.url).toString(), '/');
            Object parsed;
            try {
                parsed = new URI(L0);
            } catch (Throwable th) {
                parsed = new Result.Failure(th);
            }
            URI serverUri = (URI) (parsed instanceof Result.Failure ? null : parsed);
            // The scheme must be exactly "http" or "https". This check does not lowercase it,
            // unlike normalizePortalUrl.
            if (serverUri != null && ArraysKt.asList(new String[]{"https", "http"}).contains(serverUri.getScheme())) {
                String host = serverUri.getHost();
                // Host, user info, query, fragment and port get the same checks as in
                // normalizePortalUrl.
                if (host != null && !StringsKt.isBlank(host) && serverUri.getRawUserInfo() == null && serverUri.getRawQuery() == null && serverUri.getRawFragment() == null) {
                    if (serverUri.getPort() == -1 || 1 <= serverUri.getPort() && serverUri.getPort() < 65536) {
                        String encode = URLEncoder.encode(source.username, "UTF-8");
                        Intrinsics.checkNotNullExpressionValue(encode, "encode(...)");
                        String username = StringsKt.replace(encode, "+", "%20", false);
                        String encode2 = URLEncoder.encode(source.password, "UTF-8");
                        Intrinsics.checkNotNullExpressionValue(encode2, "encode(...)");
                        return L0 + "/player_api.php?username=" + username + "&password=" + StringsKt.replace(encode2, "+", "%20", false);
                    }
                }
            }
            throw new IllegalArgumentException("The provider server address is not supported");
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Sets a top-to-bottom gradient: transparent, then a dark translucent tint, then
     * UiStyle.background. Focus raises the tint's alpha from 160 to 180 and adds a border of 1.5
     * density units, at least 1 px wide.
     */
    public static void applyScrimBackground(View view, boolean focused) {
        float density = view.getResources().getDisplayMetrics().density;
        int argb = Color.argb(focused ? 180 : 160, 18, 18, 20);
        int[] colors = new int[3];
        colors[0] = 0;
        colors[1] = argb;
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        colors[2] = UiStyle.background;
        GradientDrawable drawable = new GradientDrawable(orientation, colors);
        drawable.setCornerRadius(0.0f);
        if (focused) {
            int i = (int) (density * 1.5f);
            drawable.setStroke(i < 1 ? 1 : i, Color.rgb(255, 52, 77));
        }
        view.setBackground(drawable);
    }

    /**
     * Applies the subtitle preferences stored in playbackSettings.prefs to an ExoPlayer
     * SubtitleView. A null view does nothing.
     */
    public static final void applySubtitleStyle(SubtitleView subtitleView, PlaybackSettings playbackSettings) {
        Typeface typeface;
        if (subtitleView == null) {
            return;
        }
        List subtitleFgColors = PlaybackSettings.CHANNEL_COLORS;
        SharedPreferences sharedPreferences = playbackSettings.prefs;
        int colorIndex = sharedPreferences.getInt("sub_color", 0);
        // sub_color selects an entry in CHANNEL_COLORS, and the color is taken from the second
        // value of that Pair. An out-of-range index falls back to the first entry.
        int intValue = ((Number) ((Pair) (colorIndex >= 0 && colorIndex < subtitleFgColors.size() ? subtitleFgColors.get(colorIndex) : subtitleFgColors.get(0))).getSecond()).intValue();
        // sub_opacity is a percentage turned into alpha. 100 gives 255, and 50 gives 127.5,
        // truncated to 127.
        int alpha = (int) (sharedPreferences.getInt("sub_opacity", 100) * 255 / 100.0f);
        int opacity = Color.argb(alpha, Color.red(intValue), Color.green(intValue), Color.blue(intValue));
        int intValue2 = ((Number) ((Pair) PlaybackSettings.BACKGROUND_COLORS.get(playbackSettings.getSubBackgroundColor())).getSecond()).intValue();
        // The background uses the same percentage scaled to a maximum alpha of 160. 100 gives 160
        // and 50 gives 80. A disabled background is fully transparent (0).
        int opacity2 = playbackSettings.isSubBackgroundEnabled()
                ? Color.argb((int) (sharedPreferences.getInt("sub_opacity", 100) * 160 / 100.0f), Color.red(intValue2), Color.green(intValue2), Color.blue(intValue2)) : 0;
        // Embedded cue styles and font sizes are switched off so the user's settings take effect
        // over those carried in the subtitle file.
        subtitleView.setApplyEmbeddedStyles(false);
        subtitleView.setApplyEmbeddedFontSizes(false);
        if (sharedPreferences.getBoolean("sub_bold", false)) {
            typeface = Typeface.DEFAULT_BOLD;
        } else {
            typeface = Typeface.DEFAULT;
        }
        // The arguments are foreground, background, a transparent window (0), the drop-shadow edge
        // type (2), and a black edge color at the foreground's alpha.
        subtitleView.setStyle(new CaptionStyleCompat(opacity, opacity2, 0, 2, Color.argb(alpha, 0, 0, 0), typeface));
        float sub_size2 = playbackSettings.getSubSize();
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size follows the system font scale.
        subtitleView.setFixedTextSize(2, sub_size2);
    }

    /**
     * Picks a subtitle search result by language preference. For each language in query.languages,
     * in order, it returns the first acceptable result in that language, so language order
     * outweighs result order. It returns null when none qualify.
     */
    public static final SubtitleResult findBestMatch(SubtitleQuery query, List results) throws IOException {
        Object obj;
        Intrinsics.checkNotNullParameter(results, "results");
        String normalizeName = normalizeName(query.title);
        Iterator it = query.languages.iterator();
        while (it.hasNext()) {
            String language = (String) it.next();
            Iterator it2 = results.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    obj = null;
                    break;
                }
                obj = it2.next();
                SubtitleResult searchResult = (SubtitleResult) obj;
                // A result is acceptable when its language matches and it is not excluded. It must
                // also either match by hash, or need a name match and have a normalized release
                // name equal to a non-empty normalized query title.
                if (LanguageCodes2.matches2(searchResult.language, language) && !searchResult.excluded && (searchResult.hashMatch || (searchResult.requiresNameMatch && normalizeName.length() > 0 && Intrinsics.areEqual(normalizeName(searchResult.releaseName), normalizeName)))) {
                    break;
                }
            }
            SubtitleResult searchResult2 = (SubtitleResult) obj;
            if (searchResult2 != null) {
                return searchResult2;
            }
        }
        return null;
    }

    /**
     * Reduces a release name to a comparison key. It takes the title part from
     * SubtitleUtils.parseReleaseInfo, lowercases it with Locale.ROOT, and keeps only letters and
     * digits, so "Doctor Who!" gives "doctorwho".
     */
    public static final String normalizeName(String str) throws IOException {
        Object rateLimiter = SubtitleUtils.rateLimiter;
        ParsedTitle parseReleaseInfo = SubtitleUtils.parseReleaseInfo(str);
        String str2 = parseReleaseInfo.title;
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
        String lowerCase = str2.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        StringBuilder sb = new StringBuilder();
        int length = lowerCase.length();
        for (int i = 0; i < length; i++) {
            char charAt = lowerCase.charAt(i);
            if (Character.isLetterOrDigit(charAt)) {
                sb.append(charAt);
            }
        }
        return sb.toString();
    }

    /**
     * True only for a non-null account whose status is "banned" or "disabled" in any letter case.
     */
    public static boolean isAccountDisabled(AccountState accountState) {
        if (accountState != null) {
            Set set = SetsKt.setOf(new String[]{"banned", "disabled"});
            Locale locale = Locale.ROOT;
            Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
            String lowerCase = accountState.status.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            if (set.contains(lowerCase)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null source id is hashed as "all", so the combined list gets its own key. The result is
     * "channels_" followed by 64 hex characters.
     */
    public static final String channelsCacheKey(String sourceId) {
        return "channels_".concat(sha256Hex(sourceId == null ? "all" : sourceId));
    }

    /**
     * Builds an episode code like "S2E5". The season is the first run of digits in the episode's
     * group name, and the episode number comes from episodeNumberInGroup.
     */
    public static String episodeCode(ChannelEntry episode, List episodes) {
        Intrinsics.checkNotNullParameter(episode, "episode");
        Intrinsics.checkNotNullParameter(episodes, "episodes");
        String str = episode.group;
        Pattern compile = Pattern.compile("\\d+");
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        Matcher matcher = compile.matcher(str);
        Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
        // Only the first digit run counts. "Season 2 (2019)" gives 2. A run too long for an int
        // parses to null and is treated as no season.
        MatchResult match = new Regex(compile).find(str, 0);
        Integer season;
        if (match != null) {
            String group = match.getValue();
            Intrinsics.checkNotNullExpressionValue(group, "group(...)");
            season = StringsKt.toIntOrNull(group);
        } else {
            season = null;
        }
        int episodeNumberInGroup = episodeNumberInGroup(episode, episodes);
        if (season != null) {
            // Group "Season 2" with the episode fifth in its group gives "S2E5". A group without
            // digits goes through ResultFormatter.prefixNumber with "E".
            return "S" + season + "E" + episodeNumberInGroup;
        }
        return ResultFormatter.prefixNumber(episodeNumberInGroup, "E");
    }

    public static Rect displayCutoutRect(WindowInsets insets) {
        return cutoutInsets(insets);
    }

    /**
     * Returns the display cutout insets in pixels as a Rect. It is empty when there is no cutout,
     * or on API levels below 28, where the platform does not report one.
     */
    public static Rect cutoutInsets(WindowInsets insets) {
        int sdk = Build.VERSION.SDK_INT;
        // API 30 and later read the cutout through the typed insets API.
        if (sdk >= 30) {
            Insets cutout = insets.getInsets(WindowInsets.Type.displayCutout());
            return new Rect(cutout.left, cutout.top, cutout.right, cutout.bottom);
        }
        // API 28 and 29 use DisplayCutout's safe insets. A null cutout means the display has none.
        if (sdk >= 28) {
            DisplayCutout displayCutout = insets.getDisplayCutout();
            if (displayCutout != null) {
                return new Rect(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(),
                        displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
            }
            return new Rect();
        }
        return new Rect();
    }

    /**
     * Reads back the JSON written by episodeToJson. id, name, group and url are required, and
     * getString throws JSONException when they are missing. The other fields default to false or
     * to empty strings.
     */
    public static ChannelEntry episodeFromJson(JSONObject object) throws JSONException {
        String id = object.getString("id");
        Intrinsics.checkNotNullExpressionValue(id, "getString(...)");
        String name = object.getString("name");
        Intrinsics.checkNotNullExpressionValue(name, "getString(...)");
        String group = object.getString("group");
        Intrinsics.checkNotNullExpressionValue(group, "getString(...)");
        String url = object.getString("url");
        Intrinsics.checkNotNullExpressionValue(url, "getString(...)");
        boolean series = object.optBoolean("series");
        String number = object.optString("number");
        Intrinsics.checkNotNullExpressionValue(number, "optString(...)");
        String artwork = object.optString("artwork");
        Intrinsics.checkNotNullExpressionValue(artwork, "optString(...)");
        String mime = object.optString("mime");
        Intrinsics.checkNotNullExpressionValue(mime, "optString(...)");
        String rating = object.optString("rating");
        Intrinsics.checkNotNullExpressionValue(rating, "optString(...)");
        return new ChannelEntry(id, name, group, url, series, number, 0, artwork, mime, null, null, null, rating, 0L, 11840);
    }

    /**
     * Maps the aspect modes "4:3" and "16:9" to width/height ratios (4/3 and 16/9). Any other mode
     * gives null.
     */
    public static final Float aspectRatioFor(String value) {
        Intrinsics.checkNotNullParameter(value, "mode");
        if (value.equals("4:3")) {
            return Float.valueOf(1.3333334f);
        }
        if (value.equals("16:9")) {
            return Float.valueOf(1.7777778f);
        }
        return null;
    }

    /**
     * Gives an English display label for a language code. A few special codes and region variants
     * have fixed labels, then SubtitleUtils.languageNames is checked, then the platform's Locale
     * name is used.
     */
    public static final String languageLabel(String code) {
        Intrinsics.checkNotNullParameter(code, "code");
        switch (code) {
            case "device":
                return "Device language";
            case "fa":
                return "Persian (Iran)";
            case "ku":
                return "Kurdish";
            case "ckb":
                return "Kurdish (Sorani)";
            case "off":
                return "Off";
            case "original":
                return "Original";
            default:
                break;
        }
        String str2 = (String) SubtitleUtils.languageNames.get(code);
        if (str2 == null) {
            // Only the part before '-' is used, so "pt-BR" is named from "pt". A blank platform
            // name makes the method return the code itself.
            str2 = new Locale(StringsKt.substringBefore(code, '-', code)).getDisplayLanguage(Locale.ENGLISH);
            if (StringsKt.isBlank(str2)) {
                return code;
            }
        }
        return str2;
    }

    /**
     * Treats a device as low on memory when the system reports it as a low-RAM device, or when the
     * app's maximum heap is under 192 MiB (201,326,592 bytes).
     */
    public static final boolean isLowRamDevice(MainActivity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(ActivityManager.class);
        return (activityManager != null && activityManager.isLowRamDevice()) || Runtime.getRuntime().maxMemory() < 192 * 1024 * 1024;
    }

    /**
     * Reorders list2 by the order in list. Positions in list2 held by values that appear in list
     * are refilled, one after another, with list's values in list's order. list's leftover values
     * go to SwitchFunction(0, mutableList), and duplicates are removed at the end.
     */
    public static final List mergeUniqueValues(List list2, ArrayList list) {
        List copyList = CollectionsKt.distinct(list);
        HashSet hashSet = CollectionsKt.toHashSet(copyList);
        Iterator it = copyList.iterator();
        Iterable copyList2 = CollectionsKt.distinct(list2);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(copyList2, 10));
        for (String str : (Iterable<String>) copyList2) {
            // For example, list2 = [a, b, c, d] and list = [c, a]. a becomes c, b stays, c becomes
            // a, d stays, giving [c, b, a, d]. Both list values were used, so nothing is left
            // over.
            if (hashSet.contains(str) && it.hasNext()) {
                str = (String) it.next();
            }
            arrayList.add(str);
        }
        ArrayList mutableList = (ArrayList) CollectionsKt.toMutableList(arrayList);
        it.forEachRemaining((new SwitchFunction(0, mutableList))::invoke);
        return CollectionsKt.distinct(mutableList);
    }

    /**
     * Writes an episode with the keys episodeFromJson reads. channelNumber is stored as "number"
     * and mimeType as "mime".
     */
    public static final JSONObject episodeToJson(ChannelEntry e) {
        try {
            Intrinsics.checkNotNullParameter(e, "e");
            return new JSONObject().put("id", e.id).put("name", e.name).put("group", e.group).put("url", e.url).put("series", e.series).put("number", e.channelNumber).put("artwork", e.artwork).put("mime", e.mimeType).put("rating", e.rating);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Hands message to execSQL with no bind arguments, so message must be a complete SQL
     * statement.
     */
    public static void logMessage(SqlDatabase logger, String message) {
        logger.execSQL(message, new Object[0]);
    }

    /**
     * Formats a rating as one decimal place. A comma is read as the decimal point and a "/10"
     * suffix is allowed, so "7,56/10" gives "7.6" and "8" gives "8.0". Unparsable values, or
     * values outside (0, 10], give "".
     */
    public static final String formatRating(String raw) {
        Intrinsics.checkNotNullParameter(raw, "raw");
        Double d2 = StringsKt.toDoubleOrNull(StringsKt.trim(StringsKt.removeSuffix(StringsKt.replace(StringsKt.trim(raw).toString(), ',', '.', false), "/10")).toString());
        if (d2 != null) {
            // abs(x) <= MAX_VALUE is false for NaN and for both infinities, so non-finite values
            // are rejected along with 0 and anything above 10.
            if (!(Math.abs(d2.doubleValue()) <= Double.MAX_VALUE) || (d2.doubleValue() <= 0.0d || d2.doubleValue() > 10.0d)) {
                d2 = null;
            }
        }
        if (d2 == null) {
            return "";
        }
        String format = String.format(Locale.ROOT, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(d2.doubleValue())}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        return format;
    }

    /**
     * True when a known account has the status "Expired", ignoring case, or an expiry at or before
     * j. A null account, or no expiry with another status, gives false.
     */
    public static final boolean optStringOrNull(AccountState accountState, long j) {
        Long l;
        if (accountState != null) {
            if (accountState.status.equalsIgnoreCase("Expired") || ((l = accountState.expiresAt) != null && l.longValue() <= j)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps url to its cache file "epg/<digest>.bin.gz" under the no-backup files directory. The
     * name is the SHA-256 digest of the URL's UTF-8 bytes, joined by TransformFunction(6) with no
     * separator.
     */
    public static AtomicFile epgCacheFile(Context context, String url) {
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            byte[] bytes = url.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            byte[] digest = instance.digest(bytes);
            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
            String hex = ArraysKt.joinToString(digest, "", "", "", -1, "...", new TransformFunction(6));
            return new AtomicFile(new File(context.getNoBackupFilesDir(), ResultFormatter.concat3("epg/", hex, ".bin.gz")));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Reads an AccountState stored under one-letter keys. isNull is true for both a missing key
     * and JSON null, so absent optional fields become null. A missing checked time reads as 0 and
     * a missing status as "".
     */
    public static AccountState accountStateFromJson(JSONObject object) {
        String status = object.optString("s");
        Intrinsics.checkNotNullExpressionValue(status, "optString(...)");
        Long expiresAt = object.isNull("e") ? null : Long.valueOf(object.optLong("e"));
        long checkedAt = object.optLong("c");
        String username = object.isNull("u") ? null : object.optString("u");
        Integer activeConnections = object.isNull("a") ? null : Integer.valueOf(object.optInt("a"));
        Integer maxConnections = !object.isNull("m") ? Integer.valueOf(object.optInt("m")) : null;
        return new AccountState(status, expiresAt, checkedAt, username, activeConnections, maxConnections);
    }

    /**
     * Builds a playlist source from stored JSON. The name defaults to "My playlist" and the type
     * to "xtream". The address is read from "url" only when the type is exactly "m3u", and from
     * "server_url" otherwise. Username, password and id default to "".
     */
    public static final CacheKey parsePlaylist(JSONObject object) {
        String optString7 = object.optString("name", "My playlist");
        Intrinsics.checkNotNullExpressionValue(optString7, "optString(...)");
        String optString8 = object.optString("type", "xtream");
        Intrinsics.checkNotNullExpressionValue(optString8, "optString(...)");
        String optString2 = object.optString(Intrinsics.areEqual(object.optString("type"), "m3u") ? "url" : "server_url");
        Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
        String optString9 = object.optString("username");
        Intrinsics.checkNotNullExpressionValue(optString9, "optString(...)");
        String optString10 = object.optString("password");
        Intrinsics.checkNotNullExpressionValue(optString10, "optString(...)");
        String optString11 = object.optString("id");
        Intrinsics.checkNotNullExpressionValue(optString11, "optString(...)");
        return new CacheKey(optString7, optString8, optString2, optString9, optString10, optString11);
    }

    /**
     * Groups entries by their group name and returns only the distinct names. LinkedHashMap keeps
     * first-seen order before TrackSorter(2) orders the groups.
     */
    public static final ArrayList groupByCategory(List entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (Object obj : entries) {
            String str = ((ChannelEntry) obj).group;
            Object obj2 = linkedHashMap.get(str);
            if (obj2 == null) {
                obj2 = new ArrayList();
                linkedHashMap.put(str, obj2);
            }
            ((List) obj2).add(obj);
        }
        Iterable<Map.Entry> D0 = CollectionsKt.sortedWith(linkedHashMap.entrySet(), new TrackSorter(2));
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(D0, 10));
        for (Map.Entry entry : D0) {
            arrayList.add((String) entry.getKey());
        }
        return arrayList;
    }

    /**
     * Finds the HTTP status behind a playback error by walking the cause chain. It returns the
     * first InvalidResponseCodeException code in the range 100–599, or null when there is none.
     */
    public static final Integer findHttpStatus(PlaybackException error) {
        Throwable th = error;
        Intrinsics.checkNotNullParameter(error, "error");
        Set seen = Collections.newSetFromMap(new IdentityHashMap());
        int i = 0;
        // Walks the cause chain, guarding against cycles and very deep chains.
        for (; i < 12 && th != null && seen.add(th); th = th.getCause(), i++) {
            if (th instanceof HttpDataSource.InvalidResponseCodeException) {
                int responseCode = ((HttpDataSource.InvalidResponseCodeException) th).responseCode;
                // Codes outside 100–599 are skipped and the search continues down the chain.
                if (100 <= responseCode && responseCode < 600) {
                    return responseCode;
                }
            }
        }
        return null;
    }

    // Rethrows checked exceptions without declaring them.
    private static final <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing at runtime and the original throwable, with its
        // stack trace, is thrown unchanged. The RuntimeException return type lets callers write
        // "throw rethrow(t)" so the compiler sees the branch end.
        throw (T) thrown;
    }
}
