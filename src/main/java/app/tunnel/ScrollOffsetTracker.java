package app.tunnel;

/**
 * Places the handle popup from the current handle offset and remembers the last valid one.
 */
public final class ScrollOffsetTracker implements W0.A_2 {
   public final a0.d_2 clock;
   public final OffsetSource source;
   public long lastValue;

   public ScrollOffsetTracker(a0.d_2 clock, OffsetSource source) {
      this.clock = clock;
      this.source = source;
      this.lastValue = 0L;
   }

   @Override
   public final long a(T0.i spacing, long totalOffset, T0.k_2 layoutDirection, long position) {
      long value = this.source.current();
      // fall back to the last known value while the current one is unspecified
      if (!a.a_2.K(value)) {
         // Before any valid value is seen, the fallback is 0.
         value = this.lastValue;
      }

      this.lastValue = value;
      long selectionOffset = this.clock.a(position, 0L, layoutDirection);
      long handlesOffset = a2.v_2.b(spacing.a, spacing.b);
      handlesOffset = T0.h_2.c(handlesOffset, a2.v_2.N(value));
      // The result is the spacing offset, plus the handle value, plus the selection offset.
      return T0.h_2.c(handlesOffset, selectionOffset);
   }
}
