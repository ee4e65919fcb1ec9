/*
 * Immutable pair of packed colour values, one for the selection handle and one for the selection
 * background, with value equality.
 */
package app.tunnel;

public final class SelectionColors {
   public final long selectionHandleColor;
   public final long selectionBackgroundColor;

   public SelectionColors(long selectionHandleColor, long selectionBackgroundColor) {
      this.selectionHandleColor = selectionHandleColor;
      this.selectionBackgroundColor = selectionBackgroundColor;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SelectionColors)) {
         return false;
      } else {
         SelectionColors colors = (SelectionColors)other;
         // Colours are compared through ColorFunctions.colorEquals, not with ==, and the handle
         // colour is checked first, so a mismatch there skips the background check.
         if (!ColorFunctions.colorEquals(this.selectionHandleColor, colors.selectionHandleColor)) {
            return false;
         } else {
            return ColorFunctions.colorEquals(this.selectionBackgroundColor, colors.selectionBackgroundColor);
         }
      }
   }

   @Override
   public final int hashCode() {
      // Hash of the handle value times 31 plus the hash of the background value, so swapping the
      // two colours normally gives a different hash.
      return Long.hashCode(this.selectionHandleColor) * 31 + Long.hashCode(this.selectionBackgroundColor);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("SelectionColors(selectionHandleColor=");
      // Each colour is formatted by ColorFunctions.colorToString, not printed as a raw long.
      builder.append(ColorFunctions.colorToString(this.selectionHandleColor)).append(", selectionBackgroundColor=");
      return builder.append(ColorFunctions.colorToString(this.selectionBackgroundColor)).append(')').toString();
   }
}
