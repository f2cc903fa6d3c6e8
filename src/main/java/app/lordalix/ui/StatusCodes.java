package app.lordalix.ui;

import java.util.Set;

/**
 * Holds the four codes 183 to 186 as a set for membership checks.
 */
public abstract class StatusCodes {
    public static final Set statusCodes = Y0.D_2.d0(new Integer[]{183, 184, 185, 186});
}
