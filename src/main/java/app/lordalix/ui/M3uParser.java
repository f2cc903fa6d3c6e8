/*
 * Turns playlist text into ChannelEntry objects in two passes over its lines. The first pass finds
 * the first #EXTM3U header and takes EPG addresses from its url-tvg or x-tvg-url attribute; the
 * first of these is stored on every entry. The second pass is a small state machine. #EXTINF,
 * #EXTGRP and "name,#genre#" lines set the pending title, attributes, group and section, and each
 * other non-comment line is tried as a stream address that emits an entry and then clears the
 * pending fields. Size, channel count and thread interruption bound the work, and limit can end
 * parsing early.
 */
package app.lordalix.ui;

import app.audio.ResultFormatter;

import java.io.InterruptedIOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.text.CharsKt;
import kotlin.text.MatchGroup;
import kotlin.text.MatchGroupCollection;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
/**
 * M3U / IPTV playlist parser.
 */
public final class M3uParser {

    /**
     * Parses M3U {@code #EXTINF} lines or plain URL playlists. HLS master/media playlists are rejected
     * with an empty list.
     */
    public static List parsePlaylist(int limit, String rawText, String baseUrl) throws InterruptedIOException {
        Intrinsics.checkNotNullParameter(rawText, "raw");
        // limit must be at least 1; zero or a negative value throws before the text is examined.
        if (limit <= 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The size cap counts UTF-16 chars and is checked before any line is scanned, including
        // the HLS scan.
        if (rawText.length() > 16000000) {
            throw new IllegalArgumentException("Playlist is too large");
        }
        // A single #EXT-X- tag on any line is enough for the whole text to count as HLS.
        if (isHlsPlaylist(rawText)) {
            return EmptyList.INSTANCE;
        }
        String result = null;

        List<ChannelEntry> channelList = new ArrayList<ChannelEntry>();
        List epgSources = EmptyList.INSTANCE;
        // Only the first #EXTM3U line is read; later headers are ignored.
        Iterator lines1 = StringsKt.lineSequence(rawText).iterator();
        while (true) {
            if (!lines1.hasNext()) {
                break;
            }
            String part1 = (String) lines1.next();
            Intrinsics.checkNotNullParameter(part1, "it");
            String header = StringsKt.removePrefix(StringsKt.trim(part1).toString(), "\ufeff");
            if (StringsKt.startsWith(header, "#EXTM3U", true)) {
                result = header;
                break;
            }
        }
        if (result != null) {
            LinkedHashMap headerAttrs = parseAttributes(result);
            // url-tvg takes precedence over x-tvg-url.
            String tvgUrl2 = (String) headerAttrs.get("url-tvg");
            if (tvgUrl2 == null) {
                tvgUrl2 = (String) headerAttrs.get("x-tvg-url");
            }
            if (tvgUrl2 == null) {
                tvgUrl2 = "";
            }
            Iterable segment = StringsKt.split(tvgUrl2, new char[]{','}, false, 0);
            List urls = new ArrayList();
            for (String url : (Iterable<String>) segment) {
                String resolved = resolveUrl(url, baseUrl);
                if (resolved == null || !MediaHelpers.isHttpUrl(resolved)) {
                    resolved = null;
                }
                if (resolved != null) {
                    urls.add(resolved);
                }
            }

            // distinct keeps the first occurrence of each address, in order.
            epgSources = CollectionsKt.distinct(urls);
        }

        String tvgUrl = (String) CollectionsKt.firstOrNull(epgSources);
        if (tvgUrl == null) {
            tvgUrl = "";
        }
        // category is the current #genre# section and defaults to Other. currentGroup is the group
        // the next entry gets, and it is reset to category after each address line.
        String category = "Other";
        String title = "Channel", tvgId = "", tvgName = "", chno = "", logo = "", currentGroup = "Other";
        Iterator lines = StringsKt.lineSequence(rawText).iterator();
        while (lines.hasNext()) {
            String part = (String) lines.next();
            Intrinsics.checkNotNullParameter(part, "it");
            String line = StringsKt.removePrefix(StringsKt.trim(part).toString(), "\ufeff");

            // Interruption is checked once per line, so a cancelled worker stops with
            // InterruptedIOException instead of returning a partial list.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException("Playlist cancelled");
            }
            if (StringsKt.startsWith(line, "#EXTINF:", true)) {
                // the first comma outside quotes ends the attributes
                Character c = null;
                int length = line.length();
                int attrEnd = -1;
                for (int i = 0; i < length; ++i) {
                    char c2 = line.charAt(i);
                    if (c != null) {
                        if (c2 == c.charValue()) {
                            c = null;
                        }
                    } else if (c2 == '\"' || c2 == '\'') {
                        c = Character.valueOf(c2);
                    } else if (c2 == ',') {
                        attrEnd = i;
                        break;
                    }
                }
                // With no comma outside quotes, the whole line is parsed for attributes and the
                // title falls back to Channel.
                String content = attrEnd >= 0 ? line.substring(0, attrEnd) : line;
                LinkedHashMap<String, String> attrs = parseAttributes(content);
                if (attrEnd >= 0) {
                    String part2 = line.substring(attrEnd + 1);
                    Intrinsics.checkNotNullExpressionValue(part2, "substring(...)");
                    String obj = StringsKt.trim(part2).toString();
                    title = StringsKt.isBlank(obj) ? "Channel" : obj;
                } else {
                    title = "Channel";
                }

                String group = attrs.get("group-title");
                if (group == null) {
                    group = "";
                }

                // determine current group
                currentGroup = StringsKt.isBlank(group) ? category : group;

                logo = attrs.get("tvg-logo");
                if (logo == null) {
                    logo = "";
                }
                String id = attrs.get("tvg-id");
                if (id == null) {
                    id = "";
                }
                tvgId = id;
                String name = attrs.get("tvg-name");
                if (name == null) {
                    name = "";
                }
                tvgName = name;
                String chno2 = attrs.get("tvg-chno");
                if (chno2 == null) {
                    chno2 = "";
                }
                chno = chno2;
            } else {
                if (StringsKt.startsWith(line, "#EXTGRP:", true)) {
                    // A blank #EXTGRP value gives Other, not the current section.
                    String grp = StringsKt.trim(
                            StringsKt.substringAfter(line, ':', line)).toString();
                    currentGroup = StringsKt.isBlank(grp) ? "Other" : grp;
                } else if (line.length() != 0) {
                    if (line.length() > 0) {
                        char first = line.charAt(0);
                        char hash = '#';

                        // Other # lines are skipped with continue, which also skips the reset at
                        // the end. Pending #EXTINF data therefore survives comment lines between
                        // #EXTINF and its address.
                        if (CharsKt.equals(first, hash, false)) {
                            continue;
                        }
                    }

                    // Example: "Sports,#genre#" starts section Sports and clears any pending entry
                    // data; a blank name gives Other.
                    if (StringsKt.endsWith(line, ",#genre#", true)) {
                        category = StringsKt.trim(StringsKt.substringBeforeLast(line, ',', line)).toString();
                        if (StringsKt.isBlank(category)) {
                            category = "Other";
                        }
                        logo = "";
                        tvgName = "";
                        tvgId = "";
                        title = "Channel";
                        chno = "";
                        currentGroup = category;
                    } else {
                        // http(s) and rtmp lines are taken as the URL without any resolution.
                        String resolved = MediaHelpers.isStreamUrl(line) ? line : null;
                        if (resolved == null) {
                            // find first , or |
                            int sep = -1;
                            for (int i2 = 0; i2 < line.length(); ++i2) {
                                char c = line.charAt(i2);
                                if (c == ',' || c == '|') {
                                    sep = i2;
                                    break;
                                }
                            }
                            if (sep >= 0) {
                                String right = line.substring(sep + 1);
                                Intrinsics.checkNotNullExpressionValue(right, "substring(...)");
                                resolved = resolveUrl(right, baseUrl);
                                if (resolved != null) {
                                    String left = line.substring(0, sep);
                                    Intrinsics.checkNotNullExpressionValue(left, "substring(...)");
                                    String name = StringsKt.trim(left).toString();
                                    if (StringsKt.isBlank(name)) {
                                        name = "Channel";
                                    }
                                    title = name;
                                }
                            }
                        }

                        // A bare relative path is tried only when the line has no comma, bar or
                        // whitespace, so a name,address line that failed is never retried as a
                        // whole.
                        if (resolved == null
                                && line.indexOf(',', 0) < 0
                                && line.indexOf('|', 0) < 0) {
                            int i2 = 0;
                            boolean hasWhitespace = false;
                            while (true) {
                                if (i2 < line.length()) {
                                    char c3 = line.charAt(i2);
                                    if (Character.isWhitespace(c3) || Character.isSpaceChar(c3)) {
                                        hasWhitespace = true;
                                        break;
                                    }
                                    ++i2;
                                    continue;
                                }
                                break;
                            }
                            if (!hasWhitespace) {
                                if (Intrinsics.areEqual(title, "Channel")) {
                                    // an unnamed bare line must look like a media path
                                    Pattern pattern = Pattern.compile("\\.(?:m3u8?|ts|mp4|mkv|flv|mpd)(?:[?#].*)?$", 2
                                            | 64);
                                    if (pattern.matcher(line).find()) {
                                        resolved = resolveUrl(line, baseUrl);
                                    }
                                } else {
                                    resolved = resolveUrl(line, baseUrl);
                                }
                            }
                        }
                        if (resolved != null) {
                            // The cap is checked before adding, so the 200001st address throws
                            // instead of being dropped; a limit at or below 200000 returns first.
                            if (channelList.size() >= 200000) {
                                throw new IllegalArgumentException("Playlist has too many channels");
                            }
                            // number is the zero-based position. The channel number is tvg-chno
                            // or, failing that, the one-based position, so the third entry without
                            // tvg-chno gets "2" and "3".
                            String number = String.valueOf(channelList.size());
                            String channelNumber = StringsKt.isBlank(chno) ? String.valueOf(channelList.size() + 1) : chno;
                            channelList.add(new ChannelEntry(number, title, currentGroup, resolved, false, channelNumber, 0, logo, null, tvgId, tvgName, tvgUrl, null, 0L, 12624));
                            if (channelList.size() >= limit) {
                                return channelList;
                            }
                        }
                        // The reset runs whether or not the line resolved, so an address that
                        // fails to resolve also discards the pending #EXTINF data.
                        tvgName = "";
                        logo = "";
                        tvgId = "";
                        title = "Channel";
                        chno = "";
                        currentGroup = category;
                    }
                }
            }
        }

        return channelList;
    }

    public static LinkedHashMap parseAttributes(String rawText) {
        // Each match is a key of word characters and hyphens, at the start or after whitespace,
        // followed by = and a double- or single-quoted value; unquoted values are not matched.
        // Keys pass through ResultFormatter.toLowerCase with Locale.ROOT, and parsePlaylist looks
        // them up in lowercase, so tvg-ID="x" group-title='News' is found as tvg-id and
        // group-title.
        Sequence filteredMatches = ATTRIBUTE_PATTERN.findAll(rawText, 0);
        LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
        Iterator iterator = filteredMatches.iterator();

        while (iterator.hasNext()) {
            String key;
            String value;
            MatchResult matchHolder = (MatchResult) iterator.next();
            List groupValues = matchHolder.getGroupValues();
            String rawKey = (String) groupValues.get(1);
            Locale lc = Locale.ROOT;
            key = ResultFormatter.toLowerCase(lc, "ROOT", rawKey, lc, "toLowerCase(...)");
            MatchGroupCollection matchGroupCollection = matchHolder.getGroups();
            // Group 2 holds a double-quoted value and group 3 a single-quoted one. For a repeated
            // key the last value is stored, while the key keeps its first position in the map.
            MatchGroup matchGroup1 = matchGroupCollection.get(2);
            if (matchGroup1 != null) {
                value = matchGroup1.getValue();
            } else {
                MatchGroup matchGroup2 = matchGroupCollection.get(3);
                value = matchGroup2 != null ? matchGroup2.getValue() : null;
                if (value == null) {
                    value = "";
                }
            }

            attributes.put(key, value);
        }

        return attributes;
    }

    public static boolean isHlsPlaylist(String text) {
        Intrinsics.checkNotNullParameter(text, "raw");
        // Scans every line until the first tag, after trimming and removing a leading BOM, and
        // compares case-insensitively.
        Iterator lineSequence = StringsKt.lineSequence(text).iterator();
        Iterator it = lineSequence;
        while (it.hasNext()) {
            String line = (String) it.next();
            line = StringsKt.removePrefix(StringsKt.trim(line).toString(), "\ufeff");
            if (StringsKt.startsWith(line, "#EXT-X-", true)) {
                return true;
            }
        }

        return false;
    }

    /**
     * http(s) and rtmp paths are returned trimmed. Other paths are resolved only when baseUrl passes
     * isHttpUrl, and the result must pass it too; otherwise the method returns null.
     */
    public static String resolveUrl(String path, String baseUrl) {
        String trimmed = StringsKt.trim(path).toString();
        if (MediaHelpers.isStreamUrl(trimmed)) {
            return trimmed;
        }
        String resolvedUrl = null;
        if (baseUrl != null && MediaHelpers.isHttpUrl(baseUrl) && !StringsKt.contains(trimmed, "://", false)) {
            Object outcome;
            try {
                outcome = new URI(baseUrl).resolve(trimmed).toString();
            }
            catch (Throwable e) {
                outcome = new Result.Failure(e);
            }

            // A malformed base or path throws inside the try and ends up as null.
            String candidate = (String) (outcome instanceof Result.Failure ? null : outcome);
            if (candidate != null && MediaHelpers.isHttpUrl(candidate)) {
                resolvedUrl = candidate;
            }
        }
        return resolvedUrl;
    }

    /**
     * One shared instance serves every parseAttributes call; it is built when the class is
     * initialized, before any method runs.
     */
    public static final Regex ATTRIBUTE_PATTERN = new Regex("(?:^|\\s)([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
}
