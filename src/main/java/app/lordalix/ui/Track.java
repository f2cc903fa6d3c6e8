/*
 * Value describing one choosable track: label, language, selected and external flags, a detail
 * text and an onSelect callback. Equality includes the callback through its equals, so two tracks
 * with identical text and flags but different callback objects are unequal.
 */
package app.lordalix.ui;

import app.audio.ResultFormatter;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

 public final class Track {
   public final String label;
   public final String language;
   public final boolean selected;
   public final boolean external;
   public final String detail;
   public final Function0 onSelect;

   @Override
   public boolean equals(Object object) {
      if (this == object) {
         return true;
      } else if (!(object instanceof Track)) {
         return false;
      } else {
         Track other = (Track)object;
         if (!Intrinsics.areEqual(this.label, other.label)) {
            return false;
         } else if (!Intrinsics.areEqual(this.language, other.language)) {
            return false;
         } else if (this.selected != other.selected) {
            return false;
         } else if (this.external != other.external) {
            return false;
         } else if (!Intrinsics.areEqual(this.detail, other.detail)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.onSelect, other.onSelect);
         }
      }
   }

   @Override
   public int hashCode() {
      // Dereferences label and onSelect directly, so both must be non-null; language and detail go
      // through ResultFormatter.combineHash, and the fields are mixed in declaration order with
      // multiplier 31.
      return ResultFormatter.combineHash((Boolean.hashCode(this.external) + (Boolean.hashCode(this.selected) + ResultFormatter.combineHash(this.label.hashCode() * 31, 31, this.language)) * 31) * 31, 31, this.detail)
         + this.onSelect.hashCode();
   }

   @Override
   public String toString() {
      // The callback is printed under the name "select", not onSelect.
      return "Track(label="
         + this.label
         + ", language="
         + this.language
         + ", selected="
         + this.selected
         + ", external="
         + this.external
         + ", detail="
         + this.detail
         + ", select="
         + this.onSelect
         + ")";
   }

   public Track(String label, String language, boolean selected, boolean external, String detail, Function0 select) {
      super();
      this.label = label;
      this.language = language;
      this.selected = selected;
      this.external = external;
      this.detail = detail;
      this.onSelect = select;
   }
}
