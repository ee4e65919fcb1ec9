package app.settings2;

import kotlin.Unit;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import androidx.compose.ui.Modifier;
import app.vpn.ui2.TunnelPhase;
import app.vpn.ui2.VpnScreens;

/**
 * Composable lambda with two layouts: kinds 0 and 1 recompose the main screen, any other
 * kind recomposes the connect button. {@link #first}, {@link #second} and {@link #state}
 * hold different types depending on the kind.
 */
public final class ServerFormLambda implements Function2 {
    public final int kind;
    public final Function0 onClick;
    public final Function0 onHide;
    public final Function0 onSave;
    public final Object first;
    public final Object second;
    public final Object state;
    public final int flags;

    /**
     * This constructor always sets kind 2, so first must be a TunnelPhase, second a String and
     * state a Modifier.
     */
    public ServerFormLambda(TunnelPhase first, String second, Function0 onClick, Function0 onHide, Function0 onSave, Modifier state, int flags) {
        this.kind = 2;
        this.first = first;
        this.second = second;
        this.onClick = onClick;
        this.onHide = onHide;
        this.onSave = onSave;
        this.state = state;
        this.flags = flags;
    }

    /**
     * This constructor expects kind 0 or 1; passing 2 would make invoke cast the callbacks to
     * TunnelPhase and String and throw.
     */
    public ServerFormLambda(Function0 onClick, Function0 onHide, Function0 onSave, Function0 first, Function0 second, VpnStateHolder state, int flags, int kind) {
        this.kind = kind;
        this.onClick = onClick;
        this.onHide = onHide;
        this.onSave = onSave;
        this.first = first;
        this.second = second;
        this.state = state;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object curComposer, Object p2) {
        // Kinds 0 and 1 render the same screen; any other kind renders the connect button with a
        // different argument layout.
        switch (kind) {
            case 0: {
                Composer composer = (Composer) curComposer;
                ((Integer) p2).intValue();
                int changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                // For kinds 0 and 1 the second field carries the connect callback and the first
                // another callback.
                Function0 onConnect = (Function0) this.second;
                VpnStateHolder state = (VpnStateHolder) this.state;
                VpnScreens.MainScreen(this.onClick, this.onHide, this.onSave, (Function0) this.first, onConnect, state, composer, changed);
                return Unit.INSTANCE;
            }
            case 1: {
                Composer composer = (Composer) curComposer;
                ((Integer) p2).intValue();
                int changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                Function0 onConnect = (Function0) this.second;
                VpnStateHolder state = (VpnStateHolder) this.state;
                VpnScreens.MainScreen(this.onClick, this.onHide, this.onSave, (Function0) this.first, onConnect, state, composer, changed);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) curComposer;
                ((Integer) p2).intValue();
                int changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                // In the button layout onSave is passed as the fifth argument, after onClick and
                // onHide.
                Function0 callback = this.onSave;
                Modifier modifier = (Modifier) this.state;
                // The casts rely on the kind 2 constructor having stored these types.
                VpnScreens.ConnectButton((TunnelPhase) this.first, (String) this.second, this.onClick, this.onHide, callback, modifier, composer, changed);
                return Unit.INSTANCE;
            }
        }
    }
}
