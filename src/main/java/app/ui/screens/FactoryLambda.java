/*
 * Zero-argument supplier whose result depends on classId. Id 0 gives Unit, 1 the shared dark color
 * scheme, 2 a fresh VpnStatusColors built from the four dialog default colors, and any other id
 * Unit.
 */
package app.ui.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.vpn.theme.DialogDefaults;
import app.vpn.theme.VpnColorSchemes;
import app.vpn.theme.VpnStatusColors;
import app.vpn2.VpnScreenKt;

import java.util.List;

public final class FactoryLambda implements Function0 {
    public final int classId;

    public FactoryLambda(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke() {
        int i = this.classId;
        switch (i) {
            case 0:
                return Unit.INSTANCE;
            default:
                // Nested ifs stand in for further cases: id 1 goes straight to the dark scheme
                // return, and id 2 builds the status colors.
                if (i != 1) {
                    if (i == 2) {
                        // A new instance is built on every call, so results from two calls are
                        // never the same object.
                        return new VpnStatusColors(
                                DialogDefaults.connectedColor,
                                DialogDefaults.disconnectedColor,
                                DialogDefaults.connectingColor,
                                DialogDefaults.errorColor);
                    }
                    List vpnCountries = VpnScreenKt.vpnCountries;
                    return Unit.INSTANCE;
                }
                return VpnColorSchemes.darkColors;
        }
    }
}
