package app.vpn.events;

/**
 * Ends the referenced {@link ConnectItem}.
 */
public final class DisconnectItem implements Event {
    /**
     * The ConnectItem this event ends, stored as passed.
     */
    public final ConnectItem item;

    public DisconnectItem(ConnectItem connectItem) {
        this.item = connectItem;
    }
}
