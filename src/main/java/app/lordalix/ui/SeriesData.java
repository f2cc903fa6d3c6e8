/*
 * Value holder for a series: its details, an episode list and a metadata map. equals, hashCode and
 * toString all go by the same three fields.
 */
package app.lordalix.ui;

import java.util.LinkedHashMap;
import java.util.List;

public final class SeriesData {
   public final VodDetails info;
   /**
    * Declared as Object but always set from the constructor's List, so equality uses the list's
    * own equals.
    */
   public final Object episodes;
   public final LinkedHashMap meta;

   public SeriesData(VodDetails vodDetails, List list, LinkedHashMap linkedHashMap) {
      this.info = vodDetails;
      this.episodes = list;
      this.meta = linkedHashMap;
   }

   @Override
   public final boolean equals(Object obj) {
      if (this != obj) {
         if (!(obj instanceof SeriesData)) {
            return false;
         }
         SeriesData seriesData = (SeriesData) obj;
         if (!this.info.equals(seriesData.info) || !this.episodes.equals(seriesData.episodes) || !this.meta.equals(seriesData.meta)) {
            return false;
         }
         return true;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      // Combines the fields as (info*31 + episodes)*31 + meta, which stays consistent with equals.
      return this.meta.hashCode() + (this.episodes.hashCode() + this.info.hashCode() * 31) * 31;
   }

   @Override
   public final String toString() {
      return "SeriesData(info=" + this.info + ", episodes=" + this.episodes + ", meta=" + this.meta + ")";
   }
}
