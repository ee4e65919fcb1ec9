/*
 * Shared animation settings for moving selection offsets: a vector with both parts NaN that marks
 * an unspecified offset, a converter between Offset and AnimationVector2D, and a spring that stops
 * once it is within 0.01 on each axis.
 */
package app.tunnel;

import androidx.compose.animation.core.AnimationVector2D;
import androidx.compose.animation.core.SpringSpec;
import androidx.compose.animation.core.TwoWayConverter;
import androidx.compose.animation.core.Spring;
import androidx.compose.animation.core.VectorConvertersKt;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.geometry.OffsetKt;
import kotlin.jvm.functions.Function1;

public abstract class SelectionDefaults {
   /**
    * Both components are NaN, and NaN never equals itself, so this value has to be recognised with
    * a NaN check, not with equality.
    */
   public static final AnimationVector2D unspecifiedOffset;
   public static final TwoWayConverter<Offset, AnimationVector2D> offsetConverter;
   public static final long minSize;
   public static final SpringSpec<Offset> offsetSpring;

   static {
      AnimationVector2D offset = new AnimationVector2D(Float.NaN, Float.NaN);
      unspecifiedOffset = offset;
      SessionMapper selectionHandleShape = SessionMapper.SESSION_TO_PAIR;
      SessionMapper pairToSession = SessionMapper.PAIR_TO_SESSION;
      TwoWayConverter<Offset, AnimationVector2D> defaultBrush = VectorConvertersKt.getVectorConverter(Offset.Companion);
      // The converter's two directions come from the SessionMapper functions SESSION_TO_PAIR and
      // PAIR_TO_SESSION, not from the library's built-in Offset converter.
      offsetConverter = VectorConvertersKt.TwoWayConverter((Function1) selectionHandleShape, (Function1) pairToSession);
      // Packed offset of 0.01 on both axes; it is kept as a long and boxed to Offset only where
      // SpringSpec needs one.
      minSize = OffsetKt.Offset(0.01F, 0.01F);
      // No-bounce damping with medium stiffness; the animation counts as settled once it is within
      // minSize of its target.
      offsetSpring = new SpringSpec<>(Spring.DampingRatioNoBouncy, Spring.StiffnessMedium, (Offset) OffsetFunctions.box(minSize));
   }
}
