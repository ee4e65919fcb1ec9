/*
 * Event that makes PendingCollector's non-zero mode drop the wrapped AddItem.
 */
package app.vpn.events;

public final class DismissItem implements ItemEvent {
    public final AddItem item;

    public DismissItem(AddItem addItem) {
        this.item = addItem;
    }
}
