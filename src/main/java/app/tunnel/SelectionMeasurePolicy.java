/*
 * Lays out every child with the same incoming constraints and sizes the layout to the widest child
 * and the tallest child, chosen separately. For example, children of 10×40 and 30×20 give a 30×40
 * layout. Placement is handed to ListItemsAction with the measured list, and a single shared
 * instance is created when the class loads.
 */
package app.tunnel;

import androidx.compose.ui.layout.MeasureResult;
import androidx.compose.ui.layout.MeasureScope;
import androidx.compose.ui.layout.Placeable;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import java.util.ArrayList;
import java.util.List;

public final class SelectionMeasurePolicy extends MeasurePolicyAdapter {
   public static final SelectionMeasurePolicy instance;

   @Override
   public final MeasureResult measurePacked(MeasureScope measureScope, List measurables, long constraints) {
      // Pre-sized to the number of measurables, because each one produces exactly one placeable in
      // the same order.
      ArrayList placeables = new ArrayList(measurables.size());

      int count = measurables.size();
      for (int index = 0; index < count; index++) {
         // Every child gets the parent's constraints unchanged, so a child can be as large as the
         // parent allows.
         placeables.add(measure(measurables.get(index), constraints));
      }

      // Ширина
      Integer maxWidth = 0;
      // With no children both maximum loops do nothing, so the layout is 0×0.
      int placeableCount = placeables.size();
      for (int index = 0; index < placeableCount; index++) {
         Placeable placeable = (Placeable) placeables.get(index);
         maxWidth = Math.max(maxWidth, placeable.getWidth());
      }
      int overallWidth = maxWidth;

      // Высота
      Integer maxHeight = 0;
      // Height is found in a second pass, separate from width, so the result can be wider than the
      // tallest child or taller than the widest one.
      placeableCount = placeables.size();
      for (int index = 0; index < placeableCount; index++) {
         Placeable placeable = (Placeable) placeables.get(index);
         maxHeight = Math.max(maxHeight, placeable.getHeight());
      }
      int overallHeight = maxHeight;

      // The action receives the measured list, so placement order matches measurement order.
      ListItemsAction placeAction = new ListItemsAction(0, placeables);
      // No alignment lines are reported.
      return measureScope.layout(overallWidth, overallHeight, MapsKt.emptyMap(), (Function1) placeAction);
   }

   static {
      // The policy has no fields, so one instance is shared by every caller.
      SelectionMeasurePolicy policy = new SelectionMeasurePolicy();
      instance = policy;
   }
}
