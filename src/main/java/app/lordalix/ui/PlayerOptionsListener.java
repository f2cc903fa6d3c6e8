/*
 * Handles a click in the player options list: index 0 opens a playback speed chooser, 1 a picture
 * mode chooser, 2 a sleep timer chooser, and any other index a read-only video info dialog. Each
 * chooser builds labels from a fixed option list and preselects the current value. It then hands
 * the same list, with a mode number of 0, 1 or 2, to DialogOptionClickListener, which receives the
 * chosen index. The info dialog reads the formats, position and duration from the activity's
 * ExoPlayer and joins whichever lines are available. Every dialog is shown through the activity's
 * showDialog.
 */
package app.lordalix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class PlayerOptionsListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    /**
     * Current playback speed, used only to preselect the matching entry in the speed chooser.
     */
    public final float speed;

    public PlayerOptionsListener(MainActivity activity, float speed) {
        this.activity = activity;
        this.speed = speed;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String string;
        String str;
        String str2;
        String str3;
        String string2;
        String format;
        String str4;
        String string3;
        String str5;
        Integer bitrate = null;
        Set set = MainActivity.SUPPORTED_TYPES;
        MainActivity mainActivity = this.activity;
        if (i == 0) {
            // The order matters: the index chosen in the dialog is an index into this same list,
            // which is passed on to DialogOptionClickListener.
            List speeds = kotlin.collections.ArraysKt.asList(new Float[]{0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f});
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity).setTitle(LocalizedStrings.translate(mainActivity, "Playback speed"));
            ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(speeds, 10));
            Iterator it = speeds.iterator();
            while (it.hasNext()) {
                arrayList.add(MainActivity.formatScale(((Number) it.next()).floatValue()));
            }
            CharSequence[] array = (CharSequence[]) arrayList.toArray(new String[0]);
            Iterator it2 = speeds.iterator();
            int i2 = 0;
            // Finds the index of the first speed within 0.01 of the current one, so 1.25 gives
            // index 3; if none matches, -1 leaves no item checked.
            while (true) {
                if (!it2.hasNext()) {
                    i2 = -1;
                    break;
                } else if (Math.abs(((Number) it2.next()).floatValue() - this.speed) < 0.01f) {
                    break;
                } else {
                    i2++;
                }
            }
            AlertDialog create = builder.setSingleChoiceItems(array, i2, new DialogOptionClickListener(mainActivity, speeds, 0)).setNegativeButton(LocalizedStrings.translate(mainActivity, "Cancel"), null).create();
            mainActivity.showDialog(create);
        } else if (i == 1) {
            List list = PictureModePrefs.modes;
            AlertDialog.Builder builder2 = new AlertDialog.Builder(mainActivity).setTitle(LocalizedStrings.translate(mainActivity, "Picture"));
            ArrayList arrayList2 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list, 10));
            Iterator it3 = list.iterator();
            while (it3.hasNext()) {
                arrayList2.add(mainActivity.pictureModeLabel((String) it3.next()));
            }
            CharSequence[] array2 = (CharSequence[]) arrayList2.toArray(new String[0]);
            // indexOf returns -1 when the activity's apiKey is not one of the modes, and Math.max
            // turns that into 0, so the first mode is checked.
            AlertDialog create2 = builder2.setSingleChoiceItems(array2, Math.max(0, list.indexOf(mainActivity.apiKey)), new DialogOptionClickListener(mainActivity, list, 1)).setNegativeButton(LocalizedStrings.translate(mainActivity, "Cancel"), null).create();
            mainActivity.showDialog(create2);
        } else if (i != 2) {
            // An unset player field raises UninitializedPropertyAccessException through the Kotlin
            // helper rather than a NullPointerException.
            androidx.media3.exoplayer.ExoPlayer exoPlayerHolder = mainActivity.player;
            if (exoPlayerHolder == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("player");
                throw null;
            }
            androidx.media3.common.Format trackFormat = exoPlayerHolder.getVideoFormat();
            androidx.media3.exoplayer.ExoPlayer exoPlayerHolder2 = mainActivity.player;
            if (exoPlayerHolder2 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("player");
                throw null;
            }
            androidx.media3.common.Format trackFormat2 = exoPlayerHolder2.getAudioFormat();
            ChannelEntry channelEntry = mainActivity.currentChannel2;
            String str6 = channelEntry != null ? channelEntry.name : null;
            // Example video line: width 1920, height 1080, MIME type video/avc and 29.97 fps give
            // "Video: 1920×1080 · avc · 30.0 fps", since %.3g keeps three significant digits; a
            // width that is not positive shows "?".
            if (trackFormat != null) {
                String translate = LocalizedStrings.translate(mainActivity, "Video");
                int i3 = trackFormat.width;
                String resolution;
                if (i3 > 0) {
                    resolution = i3 + "×" + trackFormat.height;
                } else {
                    resolution = "?";
                }
                String str7 = trackFormat.sampleMimeType;
                if (str7 != null) {
                    // substringAfter, with the string itself as the fallback, returns the whole
                    // MIME type when it has no slash; without a MIME type the codecs string is
                    // used, or "?" if that is missing too.
                    str3 = kotlin.text.StringsKt.substringAfter(str7, '/', str7);
                } else {
                    str3 = trackFormat.codecs;
                    if (str3 == null) {
                        str3 = "?";
                    }
                }
                float f2 = trackFormat.frameRate;
                if (f2 > 0.0f) {
                    format = " · " + String.format(Locale.ROOT, "%.3g fps", Arrays.copyOf(new Object[]{Float.valueOf(f2)}, 1));
                } else {
                    format = "";
                }
                str = translate + ": " + resolution + " · " + str3 + format;
            } else {
                str = null;
            }
            if (trackFormat2 != null) {
                String translate2 = LocalizedStrings.translate(mainActivity, "Audio");
                String str9 = trackFormat2.sampleMimeType;
                if (str9 != null) {
                    str5 = kotlin.text.StringsKt.substringAfter(str9, '/', str9);
                } else {
                    String str11 = trackFormat2.codecs;
                    if (str11 == null) {
                        str5 = "?";
                    } else {
                        str5 = str11;
                    }
                }
                // Channel counts and sample rates that are not positive are left out; 2 channels
                // at 44100 Hz give " · 2 ch · 44 kHz", as integer division drops the remainder.
                int i4 = trackFormat2.channelCount;
                if (i4 > 0) {
                    str4 = " · " + i4 + " ch";
                } else {
                    str4 = "";
                }
                int i5 = trackFormat2.sampleRate;
                if (i5 > 0) {
                    string3 = " · " + (i5 / 1000) + " kHz";
                } else {
                    string3 = "";
                }
                str2 = translate2 + ": " + str5 + str4 + string3;
            } else {
                str2 = null;
            }
            // The video bitrate is used when it is positive, otherwise the audio one; Media3 marks
            // an unknown bitrate as -1 (NO_VALUE), so with neither known the line is omitted.
            // Example: 4500000 becomes "Bitrate: 4500 kbps".
            if (trackFormat != null && trackFormat.bitrate > 0) {
                bitrate = trackFormat.bitrate;
            } else if (trackFormat2 != null && trackFormat2.bitrate > 0) {
                bitrate = trackFormat2.bitrate;
            }
            if (bitrate != null) {
                string2 = LocalizedStrings.translate(mainActivity, "Bitrate") + ": " + (bitrate.intValue() / 1000) + " kbps";
            } else {
                string2 = null;
            }
            String translate3 = LocalizedStrings.translate(mainActivity, "Position");
            int i6 = VodControls.DEFAULT_MODE;
            androidx.media3.exoplayer.ExoPlayer exoPlayerHolder3 = mainActivity.player;
            if (exoPlayerHolder3 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("player");
                throw null;
            }
            String formatDuration = MediaHelpers.formatDuration(exoPlayerHolder3.getCurrentPosition());
            androidx.media3.exoplayer.ExoPlayer exoPlayerHolder4 = mainActivity.player;
            if (exoPlayerHolder4 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("player");
                throw null;
            }
            // listOfNotNull drops lines that could not be built, the channel name included, while
            // the position line is always present; the remaining lines are joined one per line.
            ArrayList lines = (ArrayList) kotlin.collections.CollectionsKt.listOfNotNull(new String[]{str6, str, str2, string2, translate3 + ": " + formatDuration + " / " + MediaHelpers.formatDuration(exoPlayerHolder4.getDuration())});
            AlertDialog create3 = new AlertDialog.Builder(mainActivity).setTitle(LocalizedStrings.translate(mainActivity, "Video info")).setMessage(kotlin.collections.CollectionsKt.joinToString(lines, "\n", "", "", -1, "...", null)).setPositiveButton(LocalizedStrings.translate(mainActivity, "Close"), null).create();
            mainActivity.showDialog(create3);
        } else {
            // Values are in minutes; 0 is labelled with the translated "Off" and the others as "N
            // min", e.g. "45 min".
            List timers = kotlin.collections.ArraysKt.asList(new Integer[]{0, 15, 30, 45, 60, 90, 120});
            AlertDialog.Builder builder3 = new AlertDialog.Builder(mainActivity).setTitle(LocalizedStrings.translate(mainActivity, "Sleep timer"));
            ArrayList arrayList3 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(timers, 10));
            Iterator it4 = timers.iterator();
            while (it4.hasNext()) {
                int intValue = ((Number) it4.next()).intValue();
                if (intValue == 0) {
                    string = LocalizedStrings.translate(mainActivity, "Off");
                } else {
                    string = intValue + " min";
                }
                arrayList3.add(string);
            }
            CharSequence[] array3 = (CharSequence[]) arrayList3.toArray(new String[0]);
            // A sleepMinutes value that is not in the list falls back to index 0, the "Off" entry.
            AlertDialog create4 = builder3.setSingleChoiceItems(array3, Math.max(0, timers.indexOf(mainActivity.sleepMinutes)), new DialogOptionClickListener(mainActivity, timers, 2)).setNegativeButton(LocalizedStrings.translate(mainActivity, "Cancel"), null).create();
            mainActivity.showDialog(create4);
        }
    }
}
