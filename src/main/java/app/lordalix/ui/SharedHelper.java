package app.lordalix.ui;

/**
 * Holds no state. PlaylistUtilsKt keeps one instance in a static field that nothing reads.
 */
public final class SharedHelper {
}
