/*
 * Places a popup by adding together the anchor rectangle's top-left corner, a rounded offset read
 * from an OffsetSource, and an alignment offset for the popup's own size. When the source reports
 * an unspecified offset, the value from the previous call is used again, so the popup keeps its
 * last position.
 */
package app.tunnel;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.unit.IntOffsetKt;
import androidx.compose.ui.unit.IntRect;
import androidx.compose.ui.unit.LayoutDirection;

public final class ScrollOffsetTracker extends PopupPositionAdapter {
   public final Alignment clock;
   public final OffsetSource source;
   /**
    * Starts at 0, so an unspecified offset on the first call adds nothing to the anchor corner.
    */
   public long lastValue;

   public ScrollOffsetTracker(Alignment clock, OffsetSource source) {
      this.clock = clock;
      this.source = source;
      this.lastValue = 0L;
   }

   @Override
   public final long calculatePackedPosition(IntRect spacing, long windowSize, LayoutDirection layoutDirection, long popupContentSize) {
      long value = this.source.current();
      // fall back to the last known value while the current one is unspecified
      if (!isSpecified(value)) {
         value = this.lastValue;
      }

      this.lastValue = value;
      // Computes the alignment offset for the content size against a zero space, in the given
      // layout direction.
      long selectionOffset = align(this.clock, popupContentSize, 0L, layoutDirection);
      long handlesOffset = IntOffsetKt.IntOffset(spacing.getLeft(), spacing.getTop());
      // The tracked offset is rounded to whole pixels before it is added to the anchor corner.
      handlesOffset = plus(handlesOffset, round(value));
      return plus(handlesOffset, selectionOffset);
   }
}
