/*
 * Immutable value object holding a playlist source, a kind string and two flags. Equality and
 * hashing cover all four fields, so two items are equal only when every field matches.
 */
package app.lordalix.ui;

public final class PlaylistItem {
   public final boolean active;
   public final String kind;
   public final boolean local;
   public final CacheKey source;

   public PlaylistItem(CacheKey source, String kind, boolean active, boolean local) {
      this.source = source;
      this.kind = kind;
      this.active = active;
      this.local = local;
   }

   @Override
   public final boolean equals(Object other) {
      // An identical reference returns true at once. Otherwise the object must be a PlaylistItem
      // with equal fields.
      if (this != other) {
         if (other instanceof PlaylistItem) {
            PlaylistItem item = (PlaylistItem) other;
            if (this.source.equals(item.source)
               && this.kind.equals(item.kind)
               && this.active == item.active
               && this.local == item.local) {
               return true;
            }
         }

         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      // Fields are folded with a multiplier of 31 in the order source, kind, active, local, so
      // equal items always get equal hashes.
      return Boolean.hashCode(this.local)
         + (Boolean.hashCode(this.active) + (this.source.hashCode() * 31 + this.kind.hashCode()) * 31) * 31;
   }

   @Override
   public final String toString() {
      return "Item(source=" + this.source + ", kind=" + this.kind + ", active=" + this.active + ", local=" + this.local + ")";
   }
}
