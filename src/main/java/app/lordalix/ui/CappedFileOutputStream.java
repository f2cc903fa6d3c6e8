/*
 * Wraps a FileOutputStream for the EPG cache and counts every byte passed through either write
 * method. Once the running total would pass 16,000,000 bytes, the write throws IOException instead
 * of reaching the file.
 */
package app.lordalix.ui;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kotlin.jvm.internal.Intrinsics;

public final class CappedFileOutputStream extends OutputStream {
    public final FileOutputStream file;
    public long bytesWritten;

    public CappedFileOutputStream(FileOutputStream file) {
        this.file = file;
    }

    @Override
    public final void write(int i) throws IOException {
        // The count is raised before the check, so a rejected write stays counted and every later
        // write also fails.
        long total = this.bytesWritten + ((long) 1);
        this.bytesWritten = total;
        if (total > 16000000L) {
            throw new IOException("EPG cache is too large");
        }
        this.file.write(i);
    }

    @Override
    public final void write(byte[] bytes, int offset, int length) throws IOException {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        long total = this.bytesWritten + ((long) length);
        this.bytesWritten = total;
        // Example: with 15,999,995 bytes counted, a 10-byte write makes 16,000,005 and throws; a
        // total of exactly 16,000,000 still passes.
        if (total > 16000000L) {
            throw new IOException("EPG cache is too large");
        }
        this.file.write(bytes, offset, length);
    }
}
