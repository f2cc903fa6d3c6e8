package app.lordalix.ui;

import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.audio.BaseAudioProcessor;

import java.nio.ByteBuffer;

import kotlin.ranges.RangesKt;

/**
 * Automatic gain control for 16-bit PCM audio.
 *
 * Tracks the RMS level over blocks of samples and moves the gain toward a
 * constant target, quickly when lowering and slowly when raising it; peaks
 * above the knee are then soft-clipped with a tanh curve.
 */
public final class SoftClipProcessor extends BaseAudioProcessor {
    private static final float TARGET_RMS = 0.10f;                  // ≈ −20 dBFS
    private static final float GAIN_MIN = 0.125f;
    private static final float GAIN_MAX = 8.0f;                     // max +18 dB boost
    private static final float SLEW_DOWN = 0.08f;
    private static final float SLEW_UP = 0.004f;
    private static final int BLOCK = 1920;                          // samples per gain update

    private static final float KNEE = 0.92f;
    private static final float CEILING = 1.0f;
    private static final float HEADROOM = CEILING - KNEE;

    public float gain;
    public double energy;
    public int sampleCount;

    @Override
    public final AudioProcessor.AudioFormat onConfigure(AudioProcessor.AudioFormat inputFormat) throws AudioProcessor.UnhandledAudioFormatException {
        // Only 16-bit PCM (encoding 2) is accepted.
        if (inputFormat.encoding != 2) {
            throw new AudioProcessor.UnhandledAudioFormatException(inputFormat);
        }
        return inputFormat;
    }

    @Override
    public final void queueInput(ByteBuffer input) {
        if (!input.hasRemaining()) return;
        ByteBuffer out = replaceOutputBuffer(input.remaining());
        while (input.hasRemaining()) {
            // Scales the sample to [-1, 1). Dividing by 32768 maps -32768 to exactly -1.
            float s = input.getShort() / 32768f;
            energy += s * s;
            sampleCount++;
            if (sampleCount >= BLOCK) {
                // Gain updates once every 1920 samples, counted across all channels. For example,
                // an rms of 0.05 gives a target gain of 0.10 / 0.05 = 2.0, clamped to [0.125, 8].
                float rms = (float) Math.sqrt(energy / sampleCount);
                // The floor avoids dividing by zero on silence, where the target then becomes the
                // maximum gain.
                if (rms < 1e-6f) rms = 1e-6f;
                float target = RangesKt.coerceIn(TARGET_RMS / rms, GAIN_MIN, GAIN_MAX);
                // Each block closes 8% of the gap when lowering the gain but only 0.4% when
                // raising it.
                float rate = (target < gain) ? SLEW_DOWN : SLEW_UP;
                gain += (target - gain) * rate;
                energy = 0;
                sampleCount = 0;
            }
            s *= gain;
            float a = Math.abs(s);
            // Above 0.92 the excess is bent by tanh, so the output approaches 1.0 without reaching
            // it. The excess is capped at 4, where tanh is about 0.9993.
            if (!(a <= KNEE)) {
                float over = (a - KNEE) / HEADROOM;
                if (over > 4f) over = 4f;
                s = (s >= 0 ? 1f : -1f) * (KNEE + HEADROOM * (float) Math.tanh(over));
            }
            // The clamp to ±32767 means -32768 is never written.
            out.putShort((short) RangesKt.coerceIn((int) (s * 32767f), -32767, 32767));
        }
        out.flip();
    }

    /**
     * Resets to unity gain and an empty measurement block.
     */
    @Override
    public final void onFlush() {
        gain = 1.0f;
        energy = 0;
        sampleCount = 0;
    }

    @Override
    public final void onReset() {
        gain = 1.0f;
        energy = 0;
        sampleCount = 0;
    }
}
