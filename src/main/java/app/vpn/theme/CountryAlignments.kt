package app.vpn.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/** The corner shapes of the app's Material shape scale. */
object CountryAlignments {
    /**
     * The radii grow 10, 14, 20, 28 dp. largeShape matches the 20 dp of AppColors.dialogShape.
     */
    @JvmField val smallShape = RoundedCornerShape(10.dp)
    @JvmField val mediumShape = RoundedCornerShape(14.dp)
    @JvmField val largeShape = RoundedCornerShape(20.dp)
    @JvmField val extraLargeShape = RoundedCornerShape(28.dp)
}
