/*
 * Marker subtype of Event that AddItem, DismissItem and RemoveItem implement; it adds no members.
 */
package app.vpn.events;

public interface ItemEvent extends Event {
}
