/*
 * Holds a playlist's raw text and its base URL as an immutable value object. Both fields are
 * compared in equals and combined in hashCode as raw.hashCode() * 31 + baseUrl.hashCode().
 */
package app.lordalix.ui;

public final class PlaylistDocument {
   public final String raw;
   public final String baseUrl;

   public PlaylistDocument(String raw, String baseUrl) {
      // A null for either field throws here, which lets equals and hashCode use the fields without
      // null checks.
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(raw, "raw");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
      this.raw = raw;
      this.baseUrl = baseUrl;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PlaylistDocument)) {
         return false;
      } else {
         PlaylistDocument document = (PlaylistDocument)other;
         String otherRaw = document.raw;
         if (!kotlin.jvm.internal.Intrinsics.areEqual(this.raw, otherRaw)) {
            return false;
         } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.baseUrl, document.baseUrl)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      int result = this.raw.hashCode() * 31;
      return result + this.baseUrl.hashCode();
   }

   @Override
   public final String toString() {
      // The output includes the whole raw text, which can be long.
      return "PlaylistDocument(raw=" + this.raw + ", baseUrl=" + this.baseUrl + ')';
   }
}
