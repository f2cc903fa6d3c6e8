/*
 * Handles clicks from dialogs opened by MainActivity, in one of two modes fixed at construction.
 * Mode 0 confirms an export by rebuilding the current channel's path and comparing it with text.
 * In any other mode, which 0, 1 and 2 show a disclaimer built from text, the bundled open-source
 * notices and a list of supported formats drawn from the device's decoders and the FFmpeg
 * extension; any other which opens audio details. Failures while reading the notices or querying
 * codecs are caught and become a toast or an empty format set, not an exception.
 */
package app.lordalix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.media3.decoder.ffmpeg.FfmpegLibrary;

import app.audio.ResultFormatter;
import app.lordalix.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * 0 selects the export check, and any other value selects the information menu.
     */
    public final int mode;
    /**
     * In mode 0 this is the path the current channel must match; in the other mode it is the
     * disclaimer message. The notices, formats and audio items ignore it.
     */
    public final String text;
    public final MainActivity activity;

    public DialogClickHandler(MainActivity activity2, String str, int i) {
        this.mode = i;
        this.activity = activity2;
        this.text = str;
    }
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        Object failure;
        Object top;
        switch (this.mode) {
            case 0:
                String k = null;
                MainActivity playerActivity = this.activity;
                ChannelEntry entry = playerActivity.currentChannel2;
                if (entry != null) {
                    k = playerActivity.buildChannelPath(entry);
                }
                // The export runs only when Intrinsics.areEqual accepts the current channel's path against
                // text. With no current channel, the path passed is null.
                if (Intrinsics.areEqual(k, this.text)) {
                    playerActivity.handleExportRequest(playerActivity.exportRequestCode);
                }
                return;
            default:
                switch (which) {
                    case 0:
                        MainActivity playerActivity2 = this.activity;
                        AlertDialog dialog2 = new AlertDialog.Builder(playerActivity2).setTitle(LocalizedStrings.translate(playerActivity2, "Disclaimer")).setMessage(this.text).setPositiveButton(LocalizedStrings.translate(playerActivity2, "Close"), (DialogInterface.OnClickListener) null).create();
                        playerActivity2.showDialog(dialog2);
                        return;
                    case 1:
                        MainActivity playerActivity3 = this.activity;
                        try {
                            // Reads the notices asset as UTF-8. Any failure while opening or
                            // reading becomes Result.Failure and leads to a toast instead of a dialog.
                            InputStream openInputStream = playerActivity3.getAssets().open("open_source_notices.txt");
                            Charset utf8 = StandardCharsets.UTF_8;
                            InputStreamReader input = new InputStreamReader(openInputStream, utf8);
                            BufferedReader reader = new BufferedReader(input, 8192);
                            // On a read error the reader is closed through closeFinally with the
                            // error attached, and the error is rethrown to the outer catch. On
                            // success the reader is closed explicitly below.
                            try {
                                top = TextStreamsKt.readText(reader);
                            } catch (Throwable top2) {
                                try {
                                    throw top2;
                                } catch (Throwable top3) {
                                    CloseableKt.closeFinally(reader, top2);
                                    throw top3;
                                }
                            }
                            reader.close();
                        } catch (Throwable th) {
                            top = new Result.Failure(th);
                        }
                        // top holds either the text that was read or a Result.Failure, so
                        // failureOf is non-null only in the failure case.
                        Throwable failureOf = top instanceof Result.Failure ? ((Result.Failure) top).exception : null;
                        if (failureOf == null) {
                            // The notices go into a selectable label with text size 13f inside a
                            // ScrollView, so long text can be scrolled and copied.
                            TextView label = MainActivity.createLabel(playerActivity3, (String) top, 13.0f);
                            label.setTextIsSelectable(true);
                            AlertDialog.Builder positiveButton = new AlertDialog.Builder(playerActivity3).setTitle(LocalizedStrings.translate(playerActivity3, "Open-source notices"));
                            ScrollView scrollView = new ScrollView(playerActivity3);
                            scrollView.addView(label);
                            positiveButton.setView(scrollView).setPositiveButton(LocalizedStrings.translate(playerActivity3, "Close"), (DialogInterface.OnClickListener) null).show();
                            return;
                        }
                        playerActivity3.showToast(LocalizedStrings.translate(playerActivity3, "Open-source notices are unavailable in this package."));
                        return;
                    case 2:
                        MainActivity playerActivity4 = this.activity;
                        AlertDialog.Builder builder = new AlertDialog.Builder(playerActivity4);
                        String title = LocalizedStrings.translate(playerActivity4, "Supported formats");
                        builder.setTitle(title);
                        try {
                            // Encoders are dropped, and every MIME type that any remaining decoder
                            // supports is collected.
                            MediaCodecList mediaCodecList = new MediaCodecList(1);
                            MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
                            ArrayList<MediaCodecInfo> decoders = new ArrayList<>();
                            for (MediaCodecInfo info : codecInfos) {
                                if (!info.isEncoder()) {
                                    decoders.add(info);
                                }
                            }
                            ArrayList<String> mimeTypes = new ArrayList<>();
                            for (MediaCodecInfo info : decoders) {
                                Collections.addAll(mimeTypes, info.getSupportedTypes());
                            }
                            // Types are lowercased with Locale.ROOT and put into a LinkedHashSet,
                            // so duplicates across decoders collapse and first-seen order is kept.
                            // For example, VIDEO/AVC from one decoder and video/avc from another
                            // give one entry.
                            ArrayList<String> lowered = new ArrayList<>(mimeTypes.size());
                            for (String mimeType : mimeTypes) {
                                lowered.add(mimeType.toLowerCase(Locale.ROOT));
                            }
                            failure = new LinkedHashSet<>(lowered);
                        } catch (Throwable th2) {
                            failure = new Result.Failure(th2);
                        }
                        // If querying codecs throws, the set is empty, so the dialog still opens
                        // and every listed format is looked up against nothing.
                        if (failure instanceof Result.Failure) {
                            failure = Collections.emptySet();
                        }
                        Set supported = (Set) failure;

                        // The MP2 line reads Available with the FFmpeg version only when the
                        // FFmpeg library is available and supports audio/mpeg-L2; otherwise it
                        // reads Unavailable.
                        String label2 = ResultFormatter.formatLabel("MP2 software decoder: ", FfmpegLibrary.isAvailable() && FfmpegLibrary.supportsFormat("audio/mpeg-L2") ? ResultFormatter.formatVersioned("Available (FFmpeg ", FfmpegLibrary.getVersion(), ")") : "Unavailable");
                        // Each pair holds a display label and its MIME type, and the array order
                        // is the order of the lines in the dialog.
                        Pair[] pairArr = {new Pair("H.264 / AVC", "video/avc"), new Pair("H.265 / HEVC", "video/hevc"), new Pair("MPEG-2", "video/mpeg2"), new Pair("MPEG-4", "video/mp4v-es"), new Pair("MP3", "audio/mpeg"), new Pair("AAC", "audio/mp4a-latm"), new Pair("AC3 / Dolby Digital", "audio/ac3")};
                        // joinToString with limit -1 joins every pair without truncation, one line
                        // per pair, and SwitchFunction produces each line from the supported set.
                        // The fixed notes and the MP2 line follow after blank lines.
                        AlertDialog dialog3 = builder.setMessage(CollectionsKt.joinToString(ArraysKt.asList(pairArr), "\n", "", "", -1, "...", new SwitchFunction(4, supported)) + "\n\nContainer support and decoder support are separate. Resolution, profile, DRM and audio output also affect playback. 4K is not guaranteed.\n\nEmbedded DVB subtitles and SRT/VTT/SSA/ASS use Media3. Teletext is not decoded by this player; choose an installed external player that supports your stream.\n\n" + label2).setPositiveButton(LocalizedStrings.translate(playerActivity4, "Close"), (DialogInterface.OnClickListener) null).create();
                        playerActivity4.showDialog(dialog3);
                        return;
                    default:
                        MainActivity playerActivity5 = this.activity;
                        playerActivity5.showAudioDetails();
                        return;
                }
        }

    }
}
