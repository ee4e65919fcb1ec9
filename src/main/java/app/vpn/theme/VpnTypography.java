package app.vpn.theme;

import androidx.compose.material3.Typography;

public abstract class VpnTypography {

    public static final Typography typography;

    static {
        // The two largest display styles keep Material's defaults; appTypography sets the rest.
        typography = AppThemeKt.appTypography();
    }
}
