/*
 * Value type for a YouTube id: equality and hash go by id alone, and it prints as YouTube(id=...).
 */
package app.lordalix.ui;


import kotlin.jvm.internal.Intrinsics;
public final class YouTubeSource {
   public final String id;

   public YouTubeSource(String str) {
      this.id = str;
   }

   @Override
   public final boolean equals(Object obj) {
      if (this != obj) {
         if (!(obj instanceof YouTubeSource)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.id, ((YouTubeSource) obj).id)) {
            return false;
         }
         return true;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      return this.id.hashCode();
   }

   @Override
   public final String toString() {
      return ("YouTube(id=" + this.id) + ")";
   }
}
