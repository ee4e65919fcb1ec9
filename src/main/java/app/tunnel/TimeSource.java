/*
 * Adapts HandlePositions to OffsetSource: each current() call asks the source for the position
 * picked by the stored reversed flag, so nothing is cached.
 */
package app.tunnel;

public final class TimeSource implements OffsetSource {
   public final boolean reversed;
   public final HandlePositions source;

   public TimeSource(HandlePositions source, boolean reversed) {
      this.source = source;
      this.reversed = reversed;
   }

   @Override
   public final long current() {
      return this.source.positionOf(this.reversed);
   }
}
