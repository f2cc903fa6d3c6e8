/*
 * Renderer factory for the player. It wraps each text renderer built by the default factory in a
 * TimedRenderer that shares one SubtitleFactory. It also builds an audio sink whose processor
 * chain holds a soft-clip processor.
 */
package app.lordalix.ui;

import android.content.Context;
import android.os.Looper;

import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.text.TextOutput;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerRenderersFactory extends DefaultRenderersFactory {
    public final SubtitleFactory subtitleFactory;

    public PlayerRenderersFactory(Context context, SubtitleFactory subtitleFactory) {
        super(context);
        this.subtitleFactory = subtitleFactory;
    }

    @Override
    public final void buildTextRenderers(Context context, TextOutput output, Looper looper, int extensionMode, ArrayList arrayList) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(looper, "outputLooper");
        // The list may already hold renderers before this call; its size marks where the newly
        // added ones start.
        int size = arrayList.size();
        super.buildTextRenderers(context, output, looper, extensionMode, arrayList);
        int size2 = arrayList.size();
        // Wrap only the renderers added by the base factory.
        for (int i = size; i < size2; i++) {
            Object renderer = arrayList.get(i);
            Intrinsics.checkNotNullExpressionValue(renderer, "get(...)");
            // Each new renderer is replaced in place, so its position in the list, and with it the
            // renderer order, is kept.
            arrayList.set(i, new TimedRenderer((Renderer) renderer, this.subtitleFactory));
        }
    }

    @Override
    public final AudioSink buildAudioSink(Context context, boolean enableFloatOutput, boolean enableAudioTrackPlaybackParams) {
        Intrinsics.checkNotNullParameter(context, "context");
        DefaultAudioSink.Builder builder = new DefaultAudioSink.Builder(context);
        SoftClipProcessor[] processors = new SoftClipProcessor[1];
        SoftClipProcessor processor = new SoftClipProcessor();
        // The single processor is created with its gain field at 1.0 before it is handed to the
        // chain.
        processor.gain = 1.0F;
        processors[0] = processor;
        AudioProcessor[] audioProcessors = (AudioProcessor[]) processors;
        // The chain built from this one-element array is the one the sink uses for audio
        // processing.
        builder.setAudioProcessorChain(new DefaultAudioSink.DefaultAudioProcessorChain(audioProcessors));
        return builder.build();
    }
}
