/*
 * Applies the outcome of a PIN check only if the activity still matches the state captured when
 * the check began. The reset count, size and key must match, the EPG must be available, and no
 * load may be running. On SUCCESS, query + "/" + linkId is added to expandedGroups and callback
 * runs; any other status shows a PIN error.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

public final class PendingSuccessTask implements Runnable {
    public final MainActivity activity;
    public final int requestId;
    public final int viewId;
    public final String query;
    public final String linkId;
    public final PinResult status;
    public final ActionTask callback;

    public PendingSuccessTask(MainActivity activity, int requestId, int viewId, String query, String linkId, PinResult status, ActionTask callback) {
        this.activity = activity;
        this.requestId = requestId;
        this.viewId = viewId;
        this.query = query;
        this.linkId = linkId;
        this.status = status;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // If any part of the state differs, the result is dropped with no message; a null
        // currentKey() simply fails the match.
        if (this.requestId == this.activity.resetCount && this.activity.isEpgAvailable && !this.activity.isLoading2 && this.viewId == this.activity.currentSize && this.query.equals(this.activity.currentKey())) {
            if (this.status == PinResult.SUCCESS) {
                this.activity.expandedGroups.add(this.query + "/" + this.linkId);
                this.callback.invoke();
            } else {
                this.activity.showPinError(this.status);
            }
        }
    }
}
