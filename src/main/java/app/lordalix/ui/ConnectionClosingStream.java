/*
 * Wraps an HTTP response stream so that closing it also disconnects the connection it came from;
 * reads pass through FilterInputStream unchanged.
 */
package app.lordalix.ui;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class ConnectionClosingStream extends FilterInputStream {
    public final HttpURLConnection connection;

    public ConnectionClosingStream(HttpURLConnection httpURLConnection, InputStream inputStream) {
        super(inputStream);
        this.connection = httpURLConnection;
    }

    public final void close() throws IOException {
        HttpURLConnection httpURLConnection = this.connection;
        try {
            super.close();
        } finally {
            // Runs in finally, so the connection is released even when closing the inner stream
            // throws.
            httpURLConnection.disconnect();
        }
    }
}
