/*
 * Turns a single changed setting into a background update on the state holder. The stored
 * AppSettings supplies every other value at invoke time, and kind decides which constructor slot
 * receives the new value; the resulting SettingsCopy or ToggleSetter is passed to host.launch
 * together with the holder itself. Kinds 2 to 4 expect an Integer argument, all others a Boolean,
 * and a wrong type throws ClassCastException before anything launches.
 */
package app.settings2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.settings.AppSettings;

/**
 * Settings change handler: each kind replaces one value of the current settings with the
 * new one and launches the matching update on the state holder. Kinds 0 to 4 update the
 * reconnect settings, the other kinds the privacy settings.
 */
public final class ToggleUpdater implements Function1 {
    public final int kind;
    public final VpnStateHolder host;
    /**
     * Read when invoke runs, not when this object is built, so the unchanged values come from
     * whatever this object holds at that moment.
     */
    public final AppSettings store;

    public ToggleUpdater(int kind, AppSettings store, VpnStateHolder host) {
        this.kind = kind;
        this.host = host;
        this.store = store;
    }

    @Override
    public Object invoke(Object p1) {
        switch (kind) {
            case 0: {
                // Replaces autoReconnect, the first SettingsCopy slot; attempts, delay, DTLS and
                // timeout are copied from the store.
                boolean enabled = ((Boolean) p1).booleanValue();
                int attempts = this.store.reconnectAttempts;
                VpnStateHolder host = this.host;
                // getClass throws NullPointerException for a null holder, so nothing is launched
                // in that case.
                host.getClass();
                host.launch(new SettingsCopy(host, enabled, attempts, this.store.reconnectDelaySeconds, this.store.useDtls, this.store.connectTimeoutSeconds, null));
                return Unit.INSTANCE;
            }
            case 1: {
                // The new Boolean goes into the DTLS slot; autoReconnect and the numeric values
                // stay as stored.
                boolean enabled = ((Boolean) p1).booleanValue();
                boolean auto = this.store.autoReconnect;
                VpnStateHolder host = this.host;
                host.getClass();
                host.launch(new SettingsCopy(host, auto, this.store.reconnectAttempts, this.store.reconnectDelaySeconds, enabled, this.store.connectTimeoutSeconds, null));
                return Unit.INSTANCE;
            }
            case 2: {
                // Despite the name, this is the new reconnect attempt count; for input 5,
                // SettingsCopy receives 5 as its third argument.
                int enabled = ((Integer) p1).intValue();
                boolean auto = this.store.autoReconnect;
                VpnStateHolder host = this.host;
                host.getClass();
                host.launch(new SettingsCopy(host, auto, enabled, this.store.reconnectDelaySeconds, this.store.useDtls, this.store.connectTimeoutSeconds, null));
                return Unit.INSTANCE;
            }
            case 3: {
                // The integer replaces reconnectDelaySeconds, the fourth SettingsCopy argument.
                int enabled = ((Integer) p1).intValue();
                boolean auto = this.store.autoReconnect;
                VpnStateHolder host = this.host;
                host.getClass();
                host.launch(new SettingsCopy(host, auto, this.store.reconnectAttempts, enabled, this.store.useDtls, this.store.connectTimeoutSeconds, null));
                return Unit.INSTANCE;
            }
            case 4: {
                // The integer replaces connectTimeoutSeconds, the last value before the trailing
                // null.
                int enabled = ((Integer) p1).intValue();
                boolean auto = this.store.autoReconnect;
                VpnStateHolder host = this.host;
                host.getClass();
                host.launch(new SettingsCopy(host, auto, this.store.reconnectAttempts, this.store.reconnectDelaySeconds, this.store.useDtls, enabled, null));
                return Unit.INSTANCE;
            }
            case 5: {
                // Fills the first ToggleSetter slot, the one other kinds fill from
                // requireBiometric; hideInRecents, blockScreenshots and autoStartOnBoot are
                // copied.
                boolean enabled = ((Boolean) p1).booleanValue();
                boolean hide = this.store.hideInRecents;
                VpnStateHolder host = this.host;
                host.getClass();
                host.launch(new ToggleSetter(host, enabled, hide, this.store.blockScreenshots, this.store.autoStartOnBoot, null));
                return Unit.INSTANCE;
            }
            case 6: {
                // Replaces hideInRecents, the second ToggleSetter slot.
                boolean enabled = ((Boolean) p1).booleanValue();
                boolean biometric = this.store.requireBiometric;
                VpnStateHolder host = this.host;
                host.getClass();
                host.launch(new ToggleSetter(host, biometric, enabled, this.store.blockScreenshots, this.store.autoStartOnBoot, null));
                return Unit.INSTANCE;
            }
            default: {
                // Every unmatched kind lands here and replaces blockScreenshots; autoStartOnBoot
                // has no kind of its own and is always copied from the store.
                boolean enabled = ((Boolean) p1).booleanValue();
                boolean biometric = this.store.requireBiometric;
                VpnStateHolder host = this.host;
                host.getClass();
                host.launch(new ToggleSetter(host, biometric, this.store.hideInRecents, enabled, this.store.autoStartOnBoot, null));
                return Unit.INSTANCE;
            }
        }
    }
}
