/*
 * Turns a Media3 Tracks snapshot into a capped list of audio track descriptions, and then into a
 * multi-line text report. buildReport walks the track groups and keeps only audio groups. For each
 * track it records the selection, the support level mapped to CodecSupport, a canonical MIME type,
 * display codec names, and range-checked channel count and sample rate, using the two static
 * lookup tables. summarize takes the resulting TrackSnapshot, counts tracks by support level,
 * picks one headline by priority, and adds per-format lines built by describeFormat.
 */
package app.lordalix.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.List;
import java.util.Map;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import com.google.common.collect.UnmodifiableListIterator;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

public abstract class AudioTrackReports {
    /**
     * Maps each known audio MIME type, lower-cased with Locale.ROOT, back to its listed spelling.
     * buildReport uses it to make a track's MIME type canonical, so a lookup of "audio/mpeg-l1"
     * yields "audio/mpeg-L1", and a type that is not listed counts as unrecognized.
     */
    public static final LinkedHashMap codecNames;
    /**
     * Maps a lower-cased entry from a Format's codecs string to a display name. Several keys share
     * one name: "mp4a.66", "mp4a.67" and "mp4a.68" all give "AAC".
     */
    public static final Object codecNames2;

    static {
        Iterable mimeTypes = ArraysKt.asList(new String[]{"audio/mp4", "audio/mp4a-latm", "audio/x-matroska", "audio/webm", "audio/mpeg", "audio/mpeg-L1", "audio/mpeg-L2", "audio/mha1", "audio/mhm1", "audio/raw", "audio/g711-alaw", "audio/g711-mlaw", "audio/ac3", "audio/eac3", "audio/eac3-joc", "audio/ac4", "audio/true-hd", "audio/vnd.dts", "audio/vnd.dts.hd", "audio/vnd.dts.hd;profile=lbr", "audio/vnd.dts.uhd;profile=p2", "audio/vorbis", "audio/opus", "audio/amr", "audio/3gpp", "audio/amr-wb", "audio/flac", "audio/alac", "audio/gsm", "audio/ogg", "audio/wav", "audio/midi", "audio/iamf", "audio/x-exoplayer-midi"});
        // Sizes the map from the list's 34 entries so it need not grow while being filled, with 16
        // as the floor.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(mimeTypes, 10));
        if (capacity < 16) {
            capacity = 16;
        }
        LinkedHashMap byLowerCase = new LinkedHashMap(capacity);
        // Insertion order follows the list, and the keys stay distinct after lower-casing, so no
        // entry overwrites another.
        for (Object mimeType : mimeTypes) {
            byLowerCase.put(((String) mimeType).toLowerCase(Locale.ROOT), mimeType);
        }
        codecNames = byLowerCase;
        codecNames2 = MapsKt.mapOf(new Pair[]{new Pair("mp4a.40.2", "AAC-LC"), new Pair("mp4a.40.5", "HE-AAC"), new Pair("mp4a.40.29", "HE-AAC v2"), new Pair("mp4a.40.42", "xHE-AAC"), new Pair("mp4a.66", "AAC"), new Pair("mp4a.67", "AAC"), new Pair("mp4a.68", "AAC"), new Pair("mp4a.69", "MP3"), new Pair("mp4a.6b", "MP3"), new Pair("ac-3", "AC-3"), new Pair("dac3", "AC-3"), new Pair("ec-3", "E-AC-3"), new Pair("dec3", "E-AC-3"), new Pair("ac-4", "AC-4"), new Pair("dac4", "AC-4"), new Pair("dtsc", "DTS"), new Pair("dtse", "DTS Express"), new Pair("dtsh", "DTS-HD"), new Pair("dtsl", "DTS-HD"), new Pair("dtsx", "DTS:X"), new Pair("dtsy", "DTS:X"), new Pair("opus", "Opus"), new Pair("vorbis", "Vorbis"), new Pair("flac", "FLAC"), new Pair("alac", "ALAC"), new Pair("mha1", "MPEG-H"), new Pair("mhm1", "MPEG-H"), new Pair("iamf", "IAMF"), new Pair("ipcm", "PCM"), new Pair("fpcm", "PCM")});
    }

    /**
     * Builds the one-line "MIME · Codec · Channels · Sample rate" text for a track. mime and codec
     * are printed as stored, while a null channel count or sample rate (which buildReport produces
     * for out-of-range values) prints as "Unknown". For example, 2 channels at 48000 give
     * "Channels: 2 · Sample rate: 48000 Hz".
     */
    public static String describeFormat(TrackFormat t) {
        String mime = t.mime;
        Integer channelCount = t.channels;
        String channels = "Unknown";
        if (channelCount != null) {
            String channelText = channelCount.toString();
            if (channelText != null) {
                channels = channelText;
            }
        }
        String sampleRate = "Unknown";
        Number rate = t.sampleRate;
        if (rate != null) {
            String rateText = rate.intValue() + " Hz";
            if (rateText != null) {
                sampleRate = rateText;
            }
        }
        return "MIME: " + mime + " · Codec: " + t.codec + " · Channels: " + channels + " · Sample rate: " + sampleRate;
    }

    /**
     * Collects audio tracks in group order and stops at 16. The truncated flag is true only when a
     * 17th audio track is reached, so exactly 16 tracks still report false.
     */
    public static TrackSnapshot buildReport(Tracks tracks) {
        ArrayList infos = new ArrayList();
        UnmodifiableListIterator groups = tracks.getGroups().listIterator(0);
        while (groups.hasNext()) {
            Tracks.Group group = (Tracks.Group) groups.next();
            // Only audio track groups are reported.
            if (group.getType() == 1) {
                for (int index = 0; index < group.length; index++) {
                    // Checked before each track is read, so the early return happens only when
                    // another audio track exists beyond the 16 already collected.
                    if (infos.size() == 16) {
                        return new TrackSnapshot(infos, true);
                    }
                    Format trackFormat = group.getTrackFormat(index);
                    int supportLevel = group.getTrackSupport(index);
                    CodecSupport support;
                    // Media3 support levels are 4 FORMAT_HANDLED, 3 EXCEEDS_CAPABILITIES, 2
                    // UNSUPPORTED_DRM, 1 UNSUPPORTED_SUBTYPE and 0 UNSUPPORTED_TYPE; any other
                    // value becomes UNKNOWN.
                    switch (supportLevel) {
                        case 0:
                            support = CodecSupport.TYPE;
                            break;
                        case 1:
                            support = CodecSupport.SUBTYPE;
                            break;
                        case 2:
                            support = CodecSupport.DRM;
                            break;
                        case 3:
                            support = CodecSupport.EXCEEDS;
                            break;
                        case 4:
                            support = CodecSupport.HANDLED;
                            break;
                        default:
                            support = CodecSupport.UNKNOWN;
                            break;
                    }
                    boolean selected = group.isTrackSelected(index);
                    String codecs = "Not signaled";
                    String mime = trackFormat.sampleMimeType;
                    String mimeName;
                    // MIME text longer than 128 characters is rejected before lookup. Otherwise it
                    // is trimmed and lower-cased, so " AUDIO/OPUS " finds "audio/opus". The stored
                    // value is the canonical MIME string, not a display name.
                    if (mime == null) {
                        mimeName = "Not signaled";
                    } else if (mime.length() <= 128) {
                        mimeName = (String) codecNames.get(StringsKt.trim((CharSequence) mime).toString().toLowerCase(Locale.ROOT));
                        if (mimeName == null) {
                            mimeName = "Unrecognized";
                        }
                    } else {
                        mimeName = "Unrecognized";
                    }
                    String codecString = trackFormat.codecs;
                    if (codecString != null) {
                        // A codecs string over 256 characters becomes "Unrecognized" as a whole,
                        // without being split.
                        if (codecString.length() > 256) {
                            codecs = "Unrecognized";
                        } else {
                            // Only the first four comma-separated entries are looked up. Each one
                            // is trimmed and lower-cased, unknown ones become "Unrecognized", and
                            // duplicates collapse, so "mp4a.40.2, EC-3, ec-3" becomes "AAC-LC,
                            // E-AC-3". With a limit of -1, joinToString never cuts the list short.
                            Iterable parts = CollectionsKt.take(StringsKt.split(codecString, new char[]{','}, false, 0), 4);
                            ArrayList names = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                            for (String part : (Iterable<String>) parts) {
                                String name = (String) ((Map) codecNames2).get(StringsKt.trim((CharSequence) part).toString().toLowerCase(Locale.ROOT));
                                if (name == null) {
                                    name = "Unrecognized";
                                }
                                names.add(name);
                            }
                            codecs = CollectionsKt.joinToString(CollectionsKt.distinct(names), ", ", "", "", -1, "...", null);
                        }
                    }
                    int channelCount = trackFormat.channelCount;
                    // Channel counts outside 1 to 64 and sample rates outside 1 to 768000 become
                    // null. Media3's unset marker Format.NO_VALUE (-1) falls outside both ranges.
                    Integer channels = 1 <= channelCount && channelCount < 65 ? Integer.valueOf(channelCount) : null;
                    int rate = trackFormat.sampleRate;
                    Integer sampleRate = 1 <= rate && rate < 768001 ? Integer.valueOf(rate) : null;
                    infos.add(new TrackFormat(selected, support, mimeName, codecs, channels, sampleRate));
                }
            }
        }
        // Reached only when every group was scanned without hitting the cap.
        return new TrackSnapshot(infos, false);
    }

    /**
     * Builds the report text from several lines joined with newlines: a headline, a counts line,
     * up to three "Selected format" lines, optional notes about truncation and extra selected
     * formats, and a closing caveat.
     */
    public static String summarize(TrackSnapshot report) {
        String headline;
        ArrayList tracks = report.tracks;
        ArrayList selectedTracks = new ArrayList();
        for (Object track : tracks) {
            if (((TrackFormat) track).selected) {
                selectedTracks.add(track);
            }
        }
        CodecSupport drm = CodecSupport.DRM;
        CodecSupport subtype = CodecSupport.SUBTYPE;
        CodecSupport type = CodecSupport.TYPE;
        int exceedsCount = 0;
        int unsupportedCount;
        // Unsupported covers TYPE, SUBTYPE and DRM. The pre-increment check throws through
        // throwCountOverflow if the count wraps past Integer.MAX_VALUE.
        if (tracks.isEmpty()) {
            unsupportedCount = 0;
        } else {
            unsupportedCount = 0;
            for (TrackFormat track : (ArrayList<TrackFormat>) tracks) {
                if (SetsKt.setOf(new CodecSupport[]{type, subtype, drm}).contains(track.support) && ++unsupportedCount < 0) {
                    CollectionsKt.throwCountOverflow();
                    throw null;
                }
            }
        }
        CodecSupport exceeds = CodecSupport.EXCEEDS;
        // Headline priority is: no tracks, then no selected track, then any selected unsupported
        // track, then any selected UNKNOWN track, then any selected EXCEEDS track, and otherwise
        // supported. So a selection holding one EXCEEDS track and one UNKNOWN track gets the
        // unknown-status headline.
        if (tracks.isEmpty()) {
            headline = "No audio tracks detected.";
        } else if (selectedTracks.isEmpty()) {
            headline = "No selected audio track.";
        } else {
            headline = null;
            for (Object track : selectedTracks) {
                if (SetsKt.setOf(new CodecSupport[]{type, subtype, drm}).contains(((TrackFormat) track).support)) {
                    headline = "Selected audio includes unsupported tracks.";
                    break;
                }
            }
            if (headline == null) {
                for (Object track : selectedTracks) {
                    if (((TrackFormat) track).support == CodecSupport.UNKNOWN) {
                        headline = "Selected audio capability status is unknown.";
                        break;
                    }
                }
            }
            if (headline == null) {
                for (Object track : selectedTracks) {
                    if (((TrackFormat) track).support == exceeds) {
                        headline = "Selected audio exceeds advertised device capabilities.";
                        break;
                    }
                }
            }
            if (headline == null) {
                headline = "Selected audio is supported by advertised device capabilities.";
            }
        }
        boolean truncated = report.truncated;
        // "Inspected" signals that the counts stop at the 16-track cap rather than covering every
        // track.
        String label = truncated ? "Inspected" : "Detected";
        int supportedCount;
        // UNKNOWN tracks fall in none of the supported, exceeds or unsupported counts, so those
        // three can sum to less than the total.
        if (tracks.isEmpty()) {
            supportedCount = 0;
        } else {
            supportedCount = 0;
            for (TrackFormat track : (ArrayList<TrackFormat>) tracks) {
                if (track.support == CodecSupport.HANDLED && ++supportedCount < 0) {
                    CollectionsKt.throwCountOverflow();
                    throw null;
                }
            }
        }
        if (!tracks.isEmpty()) {
            for (TrackFormat track : (ArrayList<TrackFormat>) tracks) {
                if (track.support == exceeds && ++exceedsCount < 0) {
                    CollectionsKt.throwCountOverflow();
                    throw null;
                }
            }
        }
        String counts = label + ": " + tracks.size() + " · Selected: " + selectedTracks.size() + " · Supported: " + supportedCount
                + " · Exceeds capabilities: " + exceedsCount + " · Unsupported: " + unsupportedCount;
        // Only the first three selected tracks get a format line; a note is added further down
        // when more were selected.
        Iterable shownTracks = CollectionsKt.take(selectedTracks, 3);
        ArrayList formatLines = new ArrayList(CollectionsKt.collectionSizeOrDefault(shownTracks, 10));
        for (Object track : shownTracks) {
            formatLines.add("Selected format: " + describeFormat((TrackFormat) track));
        }
        List lines = CollectionsKt.createListBuilder();
        lines.add(headline);
        lines.add(counts);
        lines.addAll(formatLines);
        if (truncated) {
            lines.add("More audio tracks omitted; these counts cover only the first 16.");
        }
        if (selectedTracks.size() > 3) {
            lines.add("Additional selected formats omitted.");
        }
        // Appended in every case, including when no audio tracks were found.
        lines.add("Selection and support metadata do not confirm audible output.");
        return CollectionsKt.joinToString(CollectionsKt.build(lines), "\n", "", "", -1, "...", null);
    }
}
