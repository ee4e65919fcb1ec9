/*
 * Keeps a list of open items from a stream of events and publishes whether any remain into a
 * Compose MutableState. Mode 0 adds ConnectItem events and removes the item named by a
 * DisconnectItem. Any other mode adds AddItem events and removes the item wrapped by a DismissItem
 * or a RemoveItem. The flag is recomputed from the list after every event, including events that
 * match no branch.
 */
package app.vpn.events;

import kotlin.Unit;

import androidx.compose.runtime.MutableState;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.FlowCollector;
import kotlin.coroutines.Continuation;

public final class PendingCollector implements FlowCollector {
    public final MutableState anyActive;
    public final List items;
    public final int mode;

    public PendingCollector(ArrayList arrayList, MutableState mutableState, int mode) {
        this.mode = mode;
        this.items = arrayList;
        this.anyActive = mutableState;
    }

    @Override
    public final Object emit(Object value, Continuation $completion) {
        switch (this.mode) {
            case 0:
                Event event = (Event) value;
                boolean isConnect = event instanceof ConnectItem;
                List list = this.items;
                if (isConnect) {
                    list.add(event);
                } else if (event instanceof DisconnectItem) {
                    list.remove(((DisconnectItem) event).item);
                }
                this.anyActive.setValue(Boolean.valueOf(!list.isEmpty()));
                return Unit.INSTANCE;
            default:
                Event itemEvent = (Event) value;
                boolean isAdd = itemEvent instanceof AddItem;
                List itemList = this.items;
                if (isAdd) {
                    itemList.add(itemEvent);
                } else if (itemEvent instanceof DismissItem) {
                    // Matching is by identity, because AddItem inherits Object.equals, so only the
                    // exact AddItem instance that was added is removed; an item that is not in the
                    // list leaves it unchanged.
                    itemList.remove(((DismissItem) itemEvent).item);
                } else if (itemEvent instanceof RemoveItem) {
                    itemList.remove(((RemoveItem) itemEvent).item);
                }
                this.anyActive.setValue(Boolean.valueOf(!itemList.isEmpty()));
                return Unit.INSTANCE;
        }
    }
}
