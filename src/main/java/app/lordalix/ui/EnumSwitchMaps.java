/*
 * Lookup tables from enum ordinal to a 1-based case number, for switches over ListAction and
 * SectionType. Each write sits in its own NoSuchFieldError catch, and slots that are not written
 * stay 0.
 */
package app.lordalix.ui;

public abstract class EnumSwitchMaps {
   public static final int[] $EnumSwitchMapping$0;
   public static final int[] $EnumSwitchMapping$1;

   static {
      int[] iArr = new int[ListAction.values().length];
      try {
         iArr[0] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         iArr[1] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         iArr[2] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         iArr[3] = 4;
      } catch (NoSuchFieldError e) {}
      $EnumSwitchMapping$0 = iArr;
      // SectionType ordinals 0, 2, 4 and 3 map to cases 1 to 4; ordinal 1 stays 0 and matches no
      // case.
      int[] iArr2 = new int[SectionType.values().length];
      try {
         iArr2[0] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         iArr2[2] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         iArr2[4] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         iArr2[3] = 4;
      } catch (NoSuchFieldError e) {}
      $EnumSwitchMapping$1 = iArr2;
   }
}
