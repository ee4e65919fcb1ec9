/*
 * Zero-argument action that writes a fixed Boolean into its MutableState and returns Unit. Kinds 1
 * and 4 and any kind outside 0 to 6 write true; kinds 0, 2, 3, 5 and 6 write false.
 */
package app.vpn.ui;

import kotlin.Unit;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

import java.util.List;

public final class StateSetterAction implements Function0 {
    public final int kind;
    public final MutableState state;

    public StateSetterAction(MutableState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        Unit result = Unit.INSTANCE;
        MutableState s = this.state;
        // Each call writes the same constant, so repeated calls leave the state as it was after
        // the first; ScreenContent's toggle uses kind 2, which writes false.
        switch (kind) {
            case 0:
                s.setValue(Boolean.FALSE);
                break;
            case 1:
                s.setValue(Boolean.TRUE);
                break;
            case 2:
                List navItems = RootScreen.navItems;
                s.setValue(Boolean.FALSE);
                break;
            case 3:
                s.setValue(Boolean.FALSE);
                break;
            case 4:
                s.setValue(Boolean.TRUE);
                break;
            case 5:
                s.setValue(Boolean.FALSE);
                break;
            case 6:
                s.setValue(Boolean.FALSE);
                break;
            default:
                s.setValue(Boolean.TRUE);
                break;
        }
        return result;
    }
}
