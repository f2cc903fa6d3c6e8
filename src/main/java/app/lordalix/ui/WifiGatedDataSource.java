package app.lordalix.ui;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/**
 * Refuses reads unless the download conditions hold. They are checked on every open and again
 * after each 1 MiB read.
 */
public final class WifiGatedDataSource implements y.h_2 {
    public final y.p_2 delegate;
    public final OfflineManager downloads;
    public final y.p_2 upstream;
    public final Context context;

    public long bytesSinceCheck;

    public final void checkDownloadConditions() {
        try {
            if (!((Boolean) this.downloads.connectivityGate.b()).booleanValue()) {
                throw new IOException("Downloads wait for Wi-Fi");
            }
            if (OfflineManager.offlineMode) {
                throw new IOException("Video playback takes priority");
            }
            // 134217728 bytes is 128 MiB of usable space.
            if (this.context.getNoBackupFilesDir().getUsableSpace() < 134217728) {
                throw new IOException("Not enough free storage");
            }
            z.s_2 cacheStore = this.downloads.cacheStore;
            long usedBytes;
            synchronized (cacheStore) {
                usedBytes = cacheStore.g;
            }
            // 4294967296 bytes is a 4 GiB cap on offline storage.
            if (usedBytes >= 4294967296L) {
                throw new IOException("Offline storage limit reached");
            }
        } catch (Throwable e) {
            // Rethrows the original exception unchanged, so callers still receive the IOException
            // even though the method declares none.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void close() {
        this.delegate.close();
    }

    public WifiGatedDataSource(y.p_2 upstream, OfflineManager downloads, Context context) {
        this.upstream = upstream;
        this.downloads = downloads;
        this.context = context;
        this.delegate = upstream;
    }

    @Override
    public void f(y.D_2 p0) {
        k1.Intrinsics.e(p0, "p0");
        this.delegate.f(p0);
    }

    @Override
    public Uri i() {
        return this.delegate.i();
    }

    @Override
    public int q(byte[] bArr, int i2, int i3) {
        k1.Intrinsics.e(bArr, "buffer");
        // 1048576 is 1 MiB. If a check throws, the counter is not reset, so the next read checks
        // again.
        if (this.bytesSinceCheck >= 1048576) {
            checkDownloadConditions();
            this.bytesSinceCheck = 0L;
        }
        int i4 = this.upstream.q(bArr, i2, i3);
        // End-of-input and zero-length reads add nothing to the count.
        if (i4 > 0) {
            this.bytesSinceCheck += i4;
        }
        return i4;
    }

    @Override
    public long r(y.l_2 dataSpec) throws y.w_2 {
        k1.Intrinsics.e(dataSpec, "dataSpec");
        checkDownloadConditions();
        // A fresh open gets a full 1 MiB before the next check.
        this.bytesSinceCheck = 0L;
        return this.upstream.r(dataSpec);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
