package app.lordalix.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public abstract class AudioTrackReports {
    public static final LinkedHashMap codecNames;
    public static final Object codecNames2;

    static {
        // Lookup table from lowercase MIME type to its listed spelling, so a reported MIME matches
        // whatever its case but always displays in one canonical form.
        Iterable mimeTypes = Y0.j_2.Y(new String[]{"audio/mp4", "audio/mp4a-latm", "audio/x-matroska", "audio/webm", "audio/mpeg", "audio/mpeg-L1", "audio/mpeg-L2", "audio/mha1", "audio/mhm1", "audio/raw", "audio/g711-alaw", "audio/g711-mlaw", "audio/ac3", "audio/eac3", "audio/eac3-joc", "audio/ac4", "audio/true-hd", "audio/vnd.dts", "audio/vnd.dts.hd", "audio/vnd.dts.hd;profile=lbr", "audio/vnd.dts.uhd;profile=p2", "audio/vorbis", "audio/opus", "audio/amr", "audio/3gpp", "audio/amr-wb", "audio/flac", "audio/alac", "audio/gsm", "audio/ogg", "audio/wav", "audio/midi", "audio/iamf", "audio/x-exoplayer-midi"});
        // Presized so the map holds every entry without rehashing, never below 16.
        int capacity = Y0.A_2.e0(Y0.o_2.k0(mimeTypes, 10));
        if (capacity < 16) {
            capacity = 16;
        }
        LinkedHashMap byLowerCase = new LinkedHashMap(capacity);
        for (Object mimeType : mimeTypes) {
            byLowerCase.put(((String) mimeType).toLowerCase(Locale.ROOT), mimeType);
        }
        codecNames = byLowerCase;
        // Maps codec identifiers as they appear in a codecs string to display names. Several
        // identifiers share one name, e.g. "ac-3" and "dac3" both show as "AC-3".
        codecNames2 = Y0.A_2.g0(new X0.a_2[]{new X0.a_2("mp4a.40.2", "AAC-LC"), new X0.a_2("mp4a.40.5", "HE-AAC"), new X0.a_2("mp4a.40.29", "HE-AAC v2"), new X0.a_2("mp4a.40.42", "xHE-AAC"), new X0.a_2("mp4a.66", "AAC"), new X0.a_2("mp4a.67", "AAC"), new X0.a_2("mp4a.68", "AAC"), new X0.a_2("mp4a.69", "MP3"), new X0.a_2("mp4a.6b", "MP3"), new X0.a_2("ac-3", "AC-3"), new X0.a_2("dac3", "AC-3"), new X0.a_2("ec-3", "E-AC-3"), new X0.a_2("dec3", "E-AC-3"), new X0.a_2("ac-4", "AC-4"), new X0.a_2("dac4", "AC-4"), new X0.a_2("dtsc", "DTS"), new X0.a_2("dtse", "DTS Express"), new X0.a_2("dtsh", "DTS-HD"), new X0.a_2("dtsl", "DTS-HD"), new X0.a_2("dtsx", "DTS:X"), new X0.a_2("dtsy", "DTS:X"), new X0.a_2("opus", "Opus"), new X0.a_2("vorbis", "Vorbis"), new X0.a_2("flac", "FLAC"), new X0.a_2("alac", "ALAC"), new X0.a_2("mha1", "MPEG-H"), new X0.a_2("mhm1", "MPEG-H"), new X0.a_2("iamf", "IAMF"), new X0.a_2("ipcm", "PCM"), new X0.a_2("fpcm", "PCM")});
    }

    /**
     * One human-readable line for a track. A null channel count or sample rate prints as
     * "Unknown".
     */
    public static String describeFormat(AudioTrackInfo t) {
        String mime = t.mimeType;
        Integer channelCount = t.channelCount;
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
        return "MIME: " + mime + " · Codec: " + t.codecs + " · Channels: " + channels + " · Sample rate: " + sampleRate;
    }

    /**
     * Collects audio tracks across all groups in order, up to 16. The report is marked truncated
     * only when a 17th audio track exists. Exactly 16 tracks give a full, untruncated report.
     */
    public static TrackReport buildReport(s.Z_2 tracks) {
        ArrayList infos = new ArrayList();
        S0.C_2 groups = tracks.a.listIterator(0);
        while (groups.hasNext()) {
            s.Y_2 group = (s.Y_2) groups.next();
            // Only audio track groups are reported.
            if (group.b.c == 1) {
                for (int index = 0; index < group.a; index++) {
                    // Checked before reading the track, so the cap stops the scan as soon as one
                    // more track is found.
                    if (infos.size() == 16) {
                        return new TrackReport(infos, true);
                    }
                    s.n_2 trackFormat = group.a(index);
                    int supportLevel = group.d[index];
                    TrackSupport support;
                    // Support levels outside 0 to 4 become UNKNOWN rather than failing.
                    switch (supportLevel) {
                        case 0:
                            support = TrackSupport.TYPE;
                            break;
                        case 1:
                            support = TrackSupport.SUBTYPE;
                            break;
                        case 2:
                            support = TrackSupport.DRM;
                            break;
                        case 3:
                            support = TrackSupport.EXCEEDS;
                            break;
                        case 4:
                            support = TrackSupport.HANDLED;
                            break;
                        default:
                            support = TrackSupport.UNKNOWN;
                            break;
                    }
                    boolean selected = group.e[index];
                    String codecs = "Not signaled";
                    String mime = trackFormat.n;
                    String mimeName;
                    if (mime == null) {
                        mimeName = "Not signaled";
                    } else if (mime.length() <= 128) {
                        mimeName = (String) codecNames.get(q1.k_2.J0(mime).toString().toLowerCase(Locale.ROOT));
                        if (mimeName == null) {
                            mimeName = "Unrecognized";
                        }
                    } else {
                        mimeName = "Unrecognized";
                    }
                    String codecString = trackFormat.k;
                    if (codecString != null) {
                        // Codec strings over 256 characters are not split and show as
                        // "Unrecognized". Each identifier that is looked up but not found also
                        // becomes "Unrecognized".
                        if (codecString.length() > 256) {
                            codecs = "Unrecognized";
                        } else {
                            Iterable parts = Y0.l_2.E0(q1.k_2.A0(codecString, new char[]{','}, 6), 4);
                            ArrayList names = new ArrayList(Y0.o_2.k0(parts, 10));
                            for (String part : (Iterable<String>) parts) {
                                String name = (String) ((Map) codecNames2).get(q1.k_2.J0(part).toString().toLowerCase(Locale.ROOT));
                                if (name == null) {
                                    name = "Unrecognized";
                                }
                                names.add(name);
                            }
                            codecs = Y0.l_2.y0(Y0.l_2.s0(names), ", ", null, 62);
                        }
                    }
                    int channelCount = trackFormat.C;
                    // Only counts from 1 to 64 are kept. Zero, negative or larger values become
                    // null and later print as "Unknown".
                    Integer channels = 1 <= channelCount && channelCount < 65 ? Integer.valueOf(channelCount) : null;
                    int rate = trackFormat.D;
                    // Only rates from 1 to 768000 Hz are kept. Anything else becomes null.
                    Integer sampleRate = 1 <= rate && rate < 768001 ? Integer.valueOf(rate) : null;
                    infos.add(new AudioTrackInfo(selected, support, mimeName, codecs, channels, sampleRate));
                }
            }
        }
        return new TrackReport(infos, false);
    }

    /**
     * Builds a multi-line text summary: headline, counts, up to three selected formats, notes on
     * what was left out, and a closing caveat.
     */
    public static String summarize(TrackReport report) {
        String headline;
        ArrayList tracks = report.tracks;
        ArrayList selectedTracks = new ArrayList();
        for (Object track : tracks) {
            if (((AudioTrackInfo) track).selected) {
                selectedTracks.add(track);
            }
        }
        TrackSupport drm = TrackSupport.DRM;
        TrackSupport subtype = TrackSupport.SUBTYPE;
        TrackSupport type = TrackSupport.TYPE;
        int exceedsCount = 0;
        int unsupportedCount;
        if (tracks.isEmpty()) {
            unsupportedCount = 0;
        } else {
            unsupportedCount = 0;
            for (AudioTrackInfo track : (ArrayList<AudioTrackInfo>) tracks) {
                // TYPE, SUBTYPE and DRM all count as unsupported. UNKNOWN tracks fall into none of
                // the three counts, so the counts need not add up to the total.
                if (Y0.D_2.d0(new TrackSupport[]{type, subtype, drm}).contains(track.support) && ++unsupportedCount < 0) {
                    Y0.n_2.i0();
                    throw null;
                }
            }
        }
        TrackSupport exceeds = TrackSupport.EXCEEDS;
        // Headline priority among selected tracks: any unsupported, then any UNKNOWN, then any
        // EXCEEDS. Only if none apply are they called supported.
        if (tracks.isEmpty()) {
            headline = "No audio tracks detected.";
        } else if (selectedTracks.isEmpty()) {
            headline = "No selected audio track.";
        } else {
            headline = null;
            for (Object track : selectedTracks) {
                if (Y0.D_2.d0(new TrackSupport[]{type, subtype, drm}).contains(((AudioTrackInfo) track).support)) {
                    headline = "Selected audio includes unsupported tracks.";
                    break;
                }
            }
            if (headline == null) {
                for (Object track : selectedTracks) {
                    if (((AudioTrackInfo) track).support == TrackSupport.UNKNOWN) {
                        headline = "Selected audio capability status is unknown.";
                        break;
                    }
                }
            }
            if (headline == null) {
                for (Object track : selectedTracks) {
                    if (((AudioTrackInfo) track).support == exceeds) {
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
        // When truncated, the counts cover only the tracks inspected, so the label says
        // "Inspected" rather than "Detected".
        String label = truncated ? "Inspected" : "Detected";
        int supportedCount;
        if (tracks.isEmpty()) {
            supportedCount = 0;
        } else {
            supportedCount = 0;
            for (AudioTrackInfo track : (ArrayList<AudioTrackInfo>) tracks) {
                if (track.support == TrackSupport.HANDLED && ++supportedCount < 0) {
                    Y0.n_2.i0();
                    throw null;
                }
            }
        }
        if (!tracks.isEmpty()) {
            for (AudioTrackInfo track : (ArrayList<AudioTrackInfo>) tracks) {
                if (track.support == exceeds && ++exceedsCount < 0) {
                    Y0.n_2.i0();
                    throw null;
                }
            }
        }
        String counts = label + ": " + tracks.size() + " · Selected: " + selectedTracks.size() + " · Supported: " + supportedCount
                + " · Exceeds capabilities: " + exceedsCount + " · Unsupported: " + unsupportedCount;
        Iterable shownTracks = Y0.l_2.E0(selectedTracks, 3);
        ArrayList formatLines = new ArrayList(Y0.o_2.k0(shownTracks, 10));
        for (Object track : shownTracks) {
            formatLines.add("Selected format: " + describeFormat((AudioTrackInfo) track));
        }
        Z0.c_2 lines = Y0.m_2.w();
        lines.add(headline);
        lines.add(counts);
        lines.addAll(formatLines);
        if (truncated) {
            lines.add("More audio tracks omitted; these counts cover only the first 16.");
        }
        // This note pairs with the three-track limit on shown formats. The two must change
        // together.
        if (selectedTracks.size() > 3) {
            lines.add("Additional selected formats omitted.");
        }
        // Always added, because support flags do not prove that audio is actually heard.
        lines.add("Selection and support metadata do not confirm audible output.");
        return Y0.l_2.y0(Y0.m_2.e(lines), "\n", null, 62);
    }
}
