/*
 * One shared Material Shapes whose extra-small and small slots both use
 * CountryAlignments.smallShape.
 */
package app.vpn.theme;

import androidx.compose.material3.Shapes;

public abstract class SwitchColors {

    public static final Shapes switchColors = new Shapes(CountryAlignments.smallShape, CountryAlignments.smallShape, CountryAlignments.mediumShape, CountryAlignments.largeShape, CountryAlignments.extraLargeShape);
}
