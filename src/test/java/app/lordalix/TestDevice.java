package app.lordalix;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The device's part under Robolectric: registers Robolectric's own MediaCodec decoders for the
 * formats of the stand-in's media (H.264 video, AAC audio), as a device's codec list would. The
 * video decoder passes the samples through; the audio one gives silence of the decoded length.
 */
public final class TestDevice {
    private TestDevice() {
    }

    public static void registerDecoders() {
        decoder("video/avc", "test.avc.decoder", 1920, 1080);
        decoder("audio/mp4a-latm", "test.aac.decoder", 0, 0);
    }

    /**
     * The device's network: Robolectric's default network carries no capabilities, so the app
     * would take it as no internet. A connected device's default network has INTERNET and VALIDATED.
     */
    public static void connectNetwork() {
        android.net.ConnectivityManager cm = org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private static void decoder(String mime, String name, int width, int height) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfo.CodecCapabilities caps = mime.startsWith("video/")
                ? MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()
                : MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false).build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(caps).build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, mime.startsWith("video/")
                ? (in, out) -> out.put(in)
                // an AAC frame decodes to 1024 samples: 16-bit PCM silence of that length per channel
                : (in, out) -> out.put(new byte[Math.min(out.remaining(), 1024 * 2 * 2)])));
    }
}
