/*
 * Event that, like DismissItem, makes PendingCollector drop the wrapped AddItem.
 */
package app.vpn.events;

public final class RemoveItem implements ItemEvent {
    public final AddItem item;

    public RemoveItem(AddItem addItem) {
        this.item = addItem;
    }
}
