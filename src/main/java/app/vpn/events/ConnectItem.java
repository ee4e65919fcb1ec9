package app.vpn.events;

/**
 * An item that became active; the pending list keeps it until its {@link DisconnectItem} arrives.
 */
public final class ConnectItem implements Event {
}
