package app.vpn.theme;

import H0.TextStyle;

import K.Typography;

import M0.FontWeight;

import ui.input.TextUnitKt;

public abstract class VpnTypography {

    public static final Typography typography;

    static {
        // Applied to the two largest styles. The other styles set their weights individually.
        FontWeight fontWeights = FontWeight.k;
        // Fifteen styles are listed in the order the Typography constructor expects, largest
        // first. The final 3 and the per-style int flags are passed through to the constructors as
        // they are, so changing one style's arguments can mean changing its flag as well.
        typography = new Typography(new TextStyle(0L, TextUnitKt.getSp(34), fontWeights, TextUnitKt.getSp(0), 0, TextUnitKt.getSp(40), 16646009), new TextStyle(0L, TextUnitKt.getSp(28), fontWeights, 0L, 0, TextUnitKt.getSp(34), 16646137), new TextStyle(0L, TextUnitKt.getSp(23), FontWeight.j, 0L, 0, TextUnitKt.getSp(29), 16646137), new TextStyle(0L, TextUnitKt.getSp(20), FontWeight.j, 0L, 0, TextUnitKt.getSp(26), 16646137), new TextStyle(0L, TextUnitKt.getSp(19), FontWeight.j, 0L, 0, TextUnitKt.getSp(25), 16646137), new TextStyle(0L, TextUnitKt.getSp(16), FontWeight.j, 0L, 0, TextUnitKt.getSp(22), 16646137), new TextStyle(0L, TextUnitKt.getSp(14), FontWeight.i, 0L, 0, TextUnitKt.getSp(20), 16646137), new TextStyle(0L, TextUnitKt.getSp(16), FontWeight.h, 0L, 0, TextUnitKt.getSp(24), 16646137), new TextStyle(0L, TextUnitKt.getSp(14), FontWeight.h, 0L, 0, TextUnitKt.getSp(20), 16646137), new TextStyle(0L, TextUnitKt.getSp(12), FontWeight.h, 0L, 0, TextUnitKt.getSp(16), 16646137), new TextStyle(0L, TextUnitKt.getSp(15), FontWeight.j, TextUnitKt.getSp(0.2d), 0, TextUnitKt.getSp(20), 16646009), new TextStyle(0L, TextUnitKt.getSp(12), FontWeight.i, TextUnitKt.getSp(0.5d), 0, TextUnitKt.getSp(16), 16646009), new TextStyle(0L, TextUnitKt.getSp(11), FontWeight.j, TextUnitKt.getSp(0.8d), 0, TextUnitKt.getSp(14), 16646009), 3);
    }
}
