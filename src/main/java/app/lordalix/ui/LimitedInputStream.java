/*
 * Wraps an input stream in one of two modes, fixed by the constructor used. Mode 0 takes a long
 * limit and subtracts every byte read from bytesLeft, throwing IOException once the total passes
 * the limit. Mode 1 takes a buffered stream, adds every byte read to bytesLeft as a running count,
 * and leaves the wrapped stream open on close.
 */
package app.lordalix.ui;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/* Mode 0 caps the number of bytes that may be read, mode 1 only counts them. */
public final class LimitedInputStream extends FilterInputStream {
    public final int $mode;
    /**
     * Holds the remaining allowance in mode 0 and the bytes counted so far in mode 1, where it
     * starts at 0.
     */
    public long bytesLeft;

    public LimitedInputStream(BufferedInputStream bufferedInputStream) {
        super(bufferedInputStream);
        this.$mode = 1;
        this.bytesLeft = 0L;
    }

    @Override
    public final int read() throws IOException {
        switch (this.$mode) {
            case 0:
                int read = super.read();
                if (read != -1) {
                    // With a limit of 100, the 100th byte leaves 0 and passes, while the 101st
                    // makes it -1 and throws; end of stream (-1) is never charged.
                    long j = this.bytesLeft - 1;
                    this.bytesLeft = j;
                    if (j < 0) {
                        throw new IOException("XMLTV is too large");
                    }
                }
                return read;
            default:
                int read2 = this.in.read();
                if (read2 != -1) {
                    long j2 = this.bytesLeft;
                    // Once the count has overflowed into a negative value it is left there and no
                    // longer grows.
                    if (j2 >= 0) {
                        this.bytesLeft = j2 + 1;
                    }
                }
                return read2;
        }
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        switch (this.$mode) {
            case 0:
                // The bytes are already in the caller's buffer when the limit exception is thrown.
                int read = this.in.read(bArr, i, i2);
                if (read > 0) {
                    long j = this.bytesLeft - read;
                    this.bytesLeft = j;
                    if (j < 0) {
                        throw new IOException("XMLTV is too large");
                    }
                }
                return read;
            default:
                int read2 = this.in.read(bArr, i, i2);
                if (read2 > 0) {
                    long j2 = this.bytesLeft;
                    if (j2 >= 0) {
                        this.bytesLeft = j2 + read2;
                    }
                }
                return read2;
        }
    }

    @Override
    public void close() throws IOException {
        switch (this.$mode) {
            // Closing does nothing in counting mode, so the wrapped stream stays open.
            case 1:
                return;
            default:
                super.close();
                return;
        }
    }

    /**
     * Limit mode: j is the largest number of bytes that may be read before the exception.
     */
    public LimitedInputStream(InputStream inputStream, long j) {
        super(inputStream);
        this.$mode = 0;
        this.bytesLeft = j;
    }
}
