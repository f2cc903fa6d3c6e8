package app.lordalix.ui;

import java.io.IOException;

public final class WrappingStreamSource implements O.e_2 {

    public final O.e_2 upstream;
    public final ChannelRepository transformer;
    public final O.e_2 delegate;

    public WrappingStreamSource(O.e_2 streamFactory, ChannelRepository propertyObserver) {
        this.upstream = streamFactory;
        this.transformer = propertyObserver;
        // upstream and delegate are the same stream factory.
        this.delegate = streamFactory;
    }

    @Override
    public final int a() {
        return this.delegate.a();
    }

    @Override
    public final O.d_2 b() {
        // Only b() is routed through the transformer. Every other call goes straight to the
        // delegate.
        return this.transformer.transformRequest(this.upstream.b(), false);
    }

    @Override
    public final void close() throws IOException {
        this.delegate.close();
    }

    @Override
    public final boolean f(int n) {
        return this.delegate.f(n);
    }
}
