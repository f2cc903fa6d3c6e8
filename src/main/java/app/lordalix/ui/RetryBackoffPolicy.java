/*
 * Media load error policy with two variants: 0 allows at least 6 retries with stepped delays, and
 * any other value allows at least 25 with delays that grow linearly. Both stop retrying on client
 * errors other than the timeout and rate-limit codes. Both ask the library's default policy next,
 * so an error it will not retry stays unretried.
 */
package app.lordalix.ui;

import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import java.io.IOException;

public final class RetryBackoffPolicy extends DefaultLoadErrorHandlingPolicy {
    public final int variant;

    public RetryBackoffPolicy(int i) {
        super();
        this.variant = i;
    }

    @Override // DefaultLoadErrorHandlingPolicy
    public final int getMinimumLoadableRetryCount(int i) {
        switch (this.variant) {
            case 0:
                return 6;
            default:
                return 25;
        }
    }

    @Override // DefaultLoadErrorHandlingPolicy
    public final long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo g_2Var) {
        switch (this.variant) {
            case 0: {
                IOException error = (IOException) g_2Var.exception;
                HttpDataSource.InvalidResponseCodeException httpException = error instanceof HttpDataSource.InvalidResponseCodeException ? (HttpDataSource.InvalidResponseCodeException) error : null;
                if (httpException != null) {
                    int i2 = httpException.responseCode;
                    if (400 <= i2 && i2 < 500 && i2 != 408 && i2 != 429) {
                        // Any 4xx except 408 and 429 returns the library's unset-time value, which
                        // means no retry.
                        return -9223372036854775807L;
                    }
                }
                long jO0 = super.getRetryDelayMsFor(g_2Var);
                if (jO0 == -9223372036854775807L) {
                    return jO0;
                }
                int i3 = g_2Var.errorCount - 1;
                // Delay by attempt: errors 1 to 4 wait 350, 700, 1200 and 1800 ms, and later ones
                // wait 2500 ms.
                return i3 != 0 ? i3 != 1 ? i3 != 2 ? i3 != 3 ? 2500L : 1800L : 1200L : 700L : 350L;
            }
            default: {
                IOException error2 = (IOException) g_2Var.exception;
                HttpDataSource.InvalidResponseCodeException httpException2 = error2 instanceof HttpDataSource.InvalidResponseCodeException ? (HttpDataSource.InvalidResponseCodeException) error2 : null;
                if (httpException2 != null) {
                    int i4 = httpException2.responseCode;
                    if (400 <= i4 && i4 < 500 && i4 != 408 && i4 != 429) {
                        return -9223372036854775807L;
                    }
                }
                long jO0 = super.getRetryDelayMsFor(g_2Var);
                if (jO0 == -9223372036854775807L) {
                    return jO0;
                }
                // One second per error, capped at three: 1 error waits 1000 ms, 2 wait 2000 ms, 3
                // and above wait 3000 ms.
                return Math.min(g_2Var.errorCount * 1000L, 3000L);
            }
        }
    }
}
