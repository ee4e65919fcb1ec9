/*
 * Event carrying a long id; DismissItem and RemoveItem wrap instances of it.
 */
package app.vpn.events;

public final class AddItem implements ItemEvent {
    public final long id;

    public AddItem(long id) {
        this.id = id;
    }
}
