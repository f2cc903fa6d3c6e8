/*
 * Signals a failed HTTP request, keeping its status code and a message that names it.
 */
package app.lordalix.ui;

public final class HttpFailureException extends IllegalStateException {
   public final int statusCode;

   public HttpFailureException(int i) {
      super("Request failed (HTTP " + i + "). Check connection and credentials.");
      this.statusCode = i;
   }
}
