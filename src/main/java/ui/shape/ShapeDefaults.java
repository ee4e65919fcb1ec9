/*
 * Supplies rounded corner shapes that use the same size on all four corners.
 */
package ui.shape;

import androidx.compose.foundation.shape.CornerSize;
import androidx.compose.foundation.shape.CornerSizeKt;
import androidx.compose.foundation.shape.RoundedCornerShape;

public abstract class ShapeDefaults {

    /**
     * Built once, when the class loads.
     */
    public static final RoundedCornerShape defaultShape = createDefaultShape();

    public static final RoundedCornerShape createDefaultShape() {
        // The int overload is a percentage, so 50 turns each shorter side into a half circle.
        CornerSize cornerSize = CornerSizeKt.CornerSize(50);
        return new RoundedCornerShape(cornerSize, cornerSize, cornerSize, cornerSize);
    }

    public static final RoundedCornerShape roundedShape(float cornerRadius) {
        // One DpCornerSize object is shared by all four corners; for example, roundedShape(12f)
        // gives 12dp corners.
        DpCornerSize cornerSize = new DpCornerSize(cornerRadius);
        return new RoundedCornerShape(cornerSize, cornerSize, cornerSize, cornerSize);
    }
}
