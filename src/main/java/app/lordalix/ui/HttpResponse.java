/*
 * Immutable pair of an HTTP status code and a response body with value equality, so two responses
 * match only when both fields match; toString prints both fields.
 */
package app.lordalix.ui;


import kotlin.jvm.internal.Intrinsics;
public final class HttpResponse {
    public final int status;
    public final String body;

    public HttpResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HttpResponse)) {
            return false;
        }
        HttpResponse response = (HttpResponse) other;
        return this.status == response.status && Intrinsics.areEqual(this.body, response.body);
    }

    @Override
    public final int hashCode() {
        // The hash is body.hashCode() plus 31 times the status, built from the same two fields
        // equals compares; e.g. status 200 adds 6200 to the body hash.
        return this.body.hashCode() + (Integer.hashCode(this.status) * 31);
    }

    @Override
    public final String toString() {
        return "Response(status=" + this.status + ", body=" + this.body + ")";
    }
}
