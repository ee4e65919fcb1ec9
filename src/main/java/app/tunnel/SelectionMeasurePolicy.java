package app.tunnel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks all children at the origin; the layout is as wide as the widest child and as tall as the
 * tallest.
 */
public final class SelectionMeasurePolicy implements w0.H {
   public static final SelectionMeasurePolicy instance;

   @Override
   public final w0.I b(w0.J_2 measureScope, List measurables, long constraints) {
      ArrayList placeables = new ArrayList(measurables.size());

      int count = measurables.size();
      for (int index = 0; index < count; index++) {
         // Every child is measured with the same incoming constraints.
         placeables.add(((w0.G_2) measurables.get(index)).b(constraints));
      }

      // Ширина
      Integer maxWidth = 0;
      int placeableCount = placeables.size();
      for (int index = 0; index < placeableCount; index++) {
         w0.S_2 placeable = (w0.S_2) placeables.get(index);
         maxWidth = Math.max(maxWidth, placeable.e);
      }
      // With no children both sizes stay 0, giving an empty layout.
      int overallWidth = maxWidth;

      // Высота
      Integer maxHeight = 0;
      placeableCount = placeables.size();
      for (int index = 0; index < placeableCount; index++) {
         w0.S_2 placeable = (w0.S_2) placeables.get(index);
         maxHeight = Math.max(maxHeight, placeable.g);
      }
      int overallHeight = maxHeight;

      // Places the measured children in measure order, starting at index 0.
      ListItemsAction placeAction = new ListItemsAction(0, placeables);
      return measureScope.j0(overallWidth, overallHeight, M2.w_2.e, placeAction);
   }

   static {
      SelectionMeasurePolicy policy = new SelectionMeasurePolicy();
      instance = policy;
   }
}
