package app.tunnel;

/**
 * Holds the handle colour and the selection background colour as packed long values.
 */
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
         // Colours are compared through the colour helper instead of raw ==.
         if (!h0.v_2.c(this.selectionHandleColor, colors.selectionHandleColor)) {
            return false;
         } else {
            return h0.v_2.c(this.selectionBackgroundColor, colors.selectionBackgroundColor);
         }
      }
   }

   @Override
   public final int hashCode() {
      int unused = h0.v_2.h;
      // Hashes the raw longs in field order so that the same colour pair always gives the same
      // hash.
      return Long.hashCode(this.selectionHandleColor) * 31 + Long.hashCode(this.selectionBackgroundColor);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("SelectionColors(selectionHandleColor=");
      q.P_2.e(this.selectionHandleColor, builder, ", selectionBackgroundColor=");
      return builder.append(h0.v_2.i(this.selectionBackgroundColor)).append(')').toString();
   }
}
