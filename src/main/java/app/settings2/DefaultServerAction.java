package app.settings2;

import kotlin.Unit;
import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

/**
 * Kind 0 starts the connect action on the state holder and fills the host and port fields
 * with the default server; other kinds write the captured string into the first state and
 * false into the second.
 */
public final class DefaultServerAction implements Function0 {
    public final int kind;
    public final Object state;
    public final MutableState hostField;
    public final MutableState portField;

    public DefaultServerAction(Object state, MutableState hostField, MutableState portField, int kind) {
        this.kind = kind;
        this.state = state;
        this.hostField = hostField;
        this.portField = portField;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: {
                // In kind 0 the state field must hold a VpnStateHolder, or this cast throws
                // ClassCastException.
                VpnStateHolder vpnHost = (VpnStateHolder) this.state;
                // getClass() throws NullPointerException here if the holder is null, before any
                // work is launched.
                vpnHost.getClass();
                // The connect action starts first; the field updates below run without waiting for
                // it.
                vpnHost.launch(new ConnectAction(vpnHost, null));
                vpnHost.repository.getClass();
                this.hostField.setValue("gateway.example");
                // The port state holds text, so the number 443 is stored as the string "443".
                String portDigits = String.valueOf(443);
                MutableState mutableState = this.portField;
                mutableState.setValue(portDigits);
                return Unit.INSTANCE;
            }
            default: {
                // In other kinds state must be a String and the port field a Boolean state, or the
                // write below mistypes it.
                String str = (String) this.state;
                this.hostField.setValue(str);
                Boolean bool = Boolean.FALSE;
                MutableState mutableState = this.portField;
                mutableState.setValue(bool);
                return Unit.INSTANCE;
            }
        }
    }
}
