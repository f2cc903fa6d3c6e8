package app.util;

import app.lordalix.ui.AppHost;

import kotlin.jvm.functions.Function1;

/**
 * Gives My List the loaded catalogue of a kind ("movie" or "series"): invoke(kind) returns the
 * activity's catalog view of that kind (its entries, groups and catalog source), or null while that
 * section is not loaded. My List shows its "Movies Group"/"Series Group" buttons only when it has
 * a provider.
 */
public interface GroupProvider extends Function1<String, AppHost> {
}
