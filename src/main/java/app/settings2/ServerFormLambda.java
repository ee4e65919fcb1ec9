package app.settings2;

import L2.Unit;
import O.Composer;
import O.ComposeUtils;
import Y2.Callback0;
import Y2.Function2;
import a0.ComposeModifier;
import app.settings.model.ErrorHolder;
import app.vpn.ui2.VpnScreens;

/**
 * Composable lambda with two layouts: kinds 0 and 1 recompose the main screen, any other
 * kind recomposes the connect button. {@link #first}, {@link #second} and {@link #state}
 * hold different types depending on the kind.
 */
public final class ServerFormLambda implements Function2 {
    public final int kind;
    public final Callback0 onClick;
    public final Callback0 onHide;
    public final Callback0 onSave;
    public final Object first;
    public final Object second;
    public final Object state;
    public final int flags;

    /**
     * This constructor always sets kind 2, so first must be an ErrorHolder, second a String and
     * state a ComposeModifier.
     */
    public ServerFormLambda(ErrorHolder first, String second, Callback0 onClick, Callback0 onHide, Callback0 onSave, ComposeModifier state, int flags) {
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
     * ErrorHolder and String and throw.
     */
    public ServerFormLambda(Callback0 onClick, Callback0 onHide, Callback0 onSave, Callback0 first, Callback0 second, VpnStateHolder state, int flags, int kind) {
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
                int changed = ComposeUtils.updateChangedFlags(this.flags | 1);
                // For kinds 0 and 1 the second field carries the connect callback and the first
                // another callback.
                Callback0 onConnect = (Callback0) this.second;
                VpnStateHolder state = (VpnStateHolder) this.state;
                VpnScreens.MainScreen(this.onClick, this.onHide, this.onSave, (Callback0) this.first, onConnect, state, composer, changed);
                return Unit.INSTANCE;
            }
            case 1: {
                Composer composer = (Composer) curComposer;
                ((Integer) p2).intValue();
                int changed = ComposeUtils.updateChangedFlags(this.flags | 1);
                Callback0 onConnect = (Callback0) this.second;
                VpnStateHolder state = (VpnStateHolder) this.state;
                VpnScreens.MainScreen(this.onClick, this.onHide, this.onSave, (Callback0) this.first, onConnect, state, composer, changed);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) curComposer;
                ((Integer) p2).intValue();
                int changed = ComposeUtils.updateChangedFlags(this.flags | 1);
                // In the button layout onSave is passed as the fifth argument, after onClick and
                // onHide.
                Callback0 callback = this.onSave;
                ComposeModifier modifier = (ComposeModifier) this.state;
                // The casts rely on the kind 2 constructor having stored these types.
                VpnScreens.ConnectButton((ErrorHolder) this.first, (String) this.second, this.onClick, this.onHide, callback, modifier, composer, changed);
                return Unit.INSTANCE;
            }
        }
    }
}
