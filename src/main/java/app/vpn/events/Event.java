package app.vpn.events;

/**
 * Marker for everything an {@link EventSource} emits.
 */
public interface Event {
}
