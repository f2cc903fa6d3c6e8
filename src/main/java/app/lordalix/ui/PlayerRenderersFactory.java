package app.lordalix.ui;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;

public final class PlayerRenderersFactory extends B.r_2 {
    public final SubtitleFactory subtitleFactory;

    public PlayerRenderersFactory(Context context, SubtitleFactory subtitleFactory) {
        super(context);
        this.subtitleFactory = subtitleFactory;
    }

    @Override
    public final void b(Context context, S.e_2 output, Looper looper, int extensionMode, ArrayList arrayList) {
        k1.f_2.e(context, "context");
        k1.f_2.e(looper, "outputLooper");
        // Only renderers appended by the base call get wrapped. If the list held 2 and the base
        // added 3, indices 2 to 4 are wrapped.
        int size = arrayList.size();
        super.b(context, output, looper, extensionMode, arrayList);
        int size2 = arrayList.size();
        // Wrap only the renderers added by the base factory.
        for (int i = size; i < size2; i++) {
            Object renderer = arrayList.get(i);
            k1.f_2.d(renderer, "get(...)");
            arrayList.set(i, new TimedRenderer((B.v0_2) renderer, this.subtitleFactory));
        }
    }

    @Override
    public final D.S_2 a(Context context) {
        k1.f_2.e(context, "context");
        D.J_2 builder = new D.J_2();
        SoftClipProcessor[] processors = new SoftClipProcessor[1];
        SoftClipProcessor processor = new SoftClipProcessor();
        // The single soft-clip processor starts at a gain of 1.0.
        processor.gain = 1.0F;
        processors[0] = processor;
        t.d_2[] audioProcessors = (t.d_2[]) processors;
        builder.d = new D.L_2(audioProcessors);
        builder.g = new Q.K_2(6);
        return builder.a();
    }
}
