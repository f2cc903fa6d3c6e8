/*
 * Holds a shared constant set of the integers 183 through 186.
 */
package app.lordalix.ui;

import java.util.Set;
import kotlin.collections.SetsKt;

public abstract class StatusCodes {
    public static final Set statusCodes = SetsKt.setOf(new Integer[]{183, 184, 185, 186});
}
