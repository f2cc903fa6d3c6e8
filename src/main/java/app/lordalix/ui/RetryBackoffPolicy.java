package app.lordalix.ui;

import E0.g_2;
import java.io.IOException;
import y.w_2;

public final class RetryBackoffPolicy extends B.p_2 {
    public final int variant;

    public RetryBackoffPolicy(int i) {
        super(13);
        this.variant = i;
    }

    @Override // B.p_2
    public final int Z(int i) {
        switch (this.variant) {
            case 0:
                return 6;
            default:
                return 25;
        }
    }

    @Override // B.p_2
    public final long a0(g_2 g_2Var) {
        switch (this.variant) {
            case 0: {
                IOException error = (IOException) g_2Var.j;
                w_2 httpException = error instanceof w_2 ? (w_2) error : null;
                if (httpException != null) {
                    int i2 = httpException.l;
                    if (400 <= i2 && i2 < 500 && i2 != 408 && i2 != 429) {
                        return -9223372036854775807L;
                    }
                }
                long jO0 = super.a0(g_2Var);
                if (jO0 == -9223372036854775807L) {
                    return jO0;
                }
                int i3 = g_2Var.i - 1;
                return i3 != 0 ? i3 != 1 ? i3 != 2 ? i3 != 3 ? 2500L : 1800L : 1200L : 700L : 350L;
            }
            default: {
                IOException error2 = (IOException) g_2Var.j;
                w_2 httpException2 = error2 instanceof w_2 ? (w_2) error2 : null;
                if (httpException2 != null) {
                    int i4 = httpException2.l;
                    if (400 <= i4 && i4 < 500 && i4 != 408 && i4 != 429) {
                        return -9223372036854775807L;
                    }
                }
                long jO0 = super.a0(g_2Var);
                if (jO0 == -9223372036854775807L) {
                    return jO0;
                }
                return Math.min(g_2Var.i * 1000L, 3000L);
            }
        }
    }
}
