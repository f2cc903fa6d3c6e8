/*
 * Names the four actions offered on a list entry: move, refresh, favorites and EPG.
 */
package app.lordalix.ui;

public enum ListAction {
    MOVE,
    REFRESH,
    FAVORITES,
    EPG
}
