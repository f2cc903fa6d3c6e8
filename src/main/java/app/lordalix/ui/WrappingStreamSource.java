/*
 * DownloadCursor wrapper that forwards cursor movement, counting and closing to the wrapped
 * cursor. Each Download it returns first passes through ChannelRepository.transformRequest with
 * false.
 */
package app.lordalix.ui;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadCursor;

public final class WrappingStreamSource implements DownloadCursor {

    public final DownloadCursor upstream;
    public final ChannelRepository transformer;
    /**
     * Same object as upstream; both fields refer to the wrapped cursor.
     */
    public final DownloadCursor delegate;

    public WrappingStreamSource(DownloadCursor streamFactory, ChannelRepository propertyObserver) {
        this.upstream = streamFactory;
        this.transformer = propertyObserver;
        this.delegate = streamFactory;
    }

    @Override
    public final int getPosition() {
        return this.delegate.getPosition();
    }

    @Override
    public final Download getDownload() {
        // Each call reads the download at the current position and transforms it again, with no
        // result kept between calls.
        return this.transformer.transformRequest(this.upstream.getDownload(), false);
    }

    @Override
    public final void close() {
        this.delegate.close();
    }

    @Override
    public final boolean moveToPosition(int n) {
        return this.delegate.moveToPosition(n);
    }

    // getCount and isClosed are abstract in DownloadCursor; they go straight to the delegate.
    @Override
    public final int getCount() {
        return this.delegate.getCount();
    }

    @Override
    public final boolean isClosed() {
        return this.delegate.isClosed();
    }
}
