package app.lordalix.ui;

/**
 * One-shot guard: after a "behind live window" error (1002) PlayerEventListener seeks to the
 * live edge and prepares again only while used is false, then sets it.
 */
public final class LiveWindowGuard {
    public boolean used;
}
