/*
 * Corner size given in dp and converted to pixels using the screen density, compared and hashed by
 * its dp value.
 */
package ui.shape;

import androidx.compose.ui.unit.Density;

public final class DpCornerSize extends CornerSizeAdapter {
    public final float size;

    public DpCornerSize(float f) {
        this.size = f;
    }

    @Override
    public final float toPx(long j, Density density) {
        return this.size * density.getDensity();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DpCornerSize)) {
            return false;
        }

        DpCornerSize dpCornerSize = (DpCornerSize) obj;
        if (!FloatUtils.isEqual(this.size, dpCornerSize.size)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.size);
    }

    @Override
    public final String toString() {
        // Prints, for example, CornerSize(size = 8.0.dp).
        return "CornerSize(size = " + this.size + ".dp)";
    }
}
