/*
 * Wraps an upstream DataSource so data flows only while OfflineManager allows it. open checks the
 * conditions before opening, and read checks again once at least 1 MiB has passed since the last
 * check. A failed check throws an IOException naming the reason, which ends the transfer. The
 * other calls pass straight through; delegate and upstream hold the same source.
 */
package app.lordalix.ui;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;
import androidx.media3.datasource.cache.SimpleCache;
import kotlin.jvm.internal.Intrinsics;

public final class WifiGatedDataSource implements DataSource {
    public final DataSource delegate;
    public final OfflineManager downloads;
    public final DataSource upstream;
    public final Context context;

    public long bytesSinceCheck;

    /**
     * Fails when canDownloadNow returns false, when offlineMode is set, when the no-backup
     * directory has under 128 MiB (134217728 bytes) usable, or when the cache already uses 4 GiB
     * (4294967296 bytes) or more; any throwable raised here is rethrown unchanged.
     */
    public final void checkDownloadConditions() {
        try {
            if (!((Boolean) this.downloads.canDownloadNow.invoke()).booleanValue()) {
                throw new IOException("Downloads wait for Wi-Fi");
            }
            if (OfflineManager.offlineMode) {
                throw new IOException("Video playback takes priority");
            }
            if (this.context.getNoBackupFilesDir().getUsableSpace() < 134217728) {
                throw new IOException("Not enough free storage");
            }
            SimpleCache cacheStore = this.downloads.cacheStore;
            long usedBytes;
            // The cache size is read while holding the cache's own lock.
            synchronized (cacheStore) {
                usedBytes = cacheStore.getCacheSpace();
            }
            if (usedBytes >= 4294967296L) {
                throw new IOException("Offline storage limit reached");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void close() throws IOException {
        this.delegate.close();
    }

    public WifiGatedDataSource(DataSource upstream, OfflineManager downloads, Context context) {
        this.upstream = upstream;
        this.downloads = downloads;
        this.context = context;
        this.delegate = upstream;
    }

    @Override
    public void addTransferListener(TransferListener p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        this.delegate.addTransferListener(p0);
    }

    @Override
    public Uri getUri() {
        return this.delegate.getUri();
    }

    @Override
    public int read(byte[] bArr, int i2, int i3) throws IOException {
        Intrinsics.checkNotNullParameter(bArr, "buffer");
        // The check runs before the read that goes past the budget: with 512 KiB reads, the third
        // read checks first, and then the counter restarts at 0.
        if (this.bytesSinceCheck >= 1048576) {
            checkDownloadConditions();
            this.bytesSinceCheck = 0L;
        }
        int i4 = this.upstream.read(bArr, i2, i3);
        // Only positive counts are added, so end-of-input results leave the counter unchanged.
        if (i4 > 0) {
            this.bytesSinceCheck += i4;
        }
        return i4;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
        checkDownloadConditions();
        this.bytesSinceCheck = 0L;
        return this.upstream.open(dataSpec);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
