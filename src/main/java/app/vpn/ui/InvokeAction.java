/*
 * Zero-argument action that, each time it runs, reads the current route from its Screen item,
 * passes that string to the callback, and returns Unit.
 */
package app.vpn.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class InvokeAction implements Function0<Unit> {
    public final int kind;
    public final Function1<String, Unit> callback;
    /**
     * The route is read on every invoke, not captured at construction.
     */
    public final Screen item;

    public InvokeAction(Function1<String, Unit> callback, Screen item, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.item = item;
    }

    @Override
    public final Unit invoke() {
        // Both branches pass the item's route to the callback; kind only picks a branch.
        switch (kind) {
            case 0: {
                callback.invoke(item.getRoute());
                return Unit.INSTANCE;
            }
            default: {
                callback.invoke(item.getRoute());
                return Unit.INSTANCE;
            }
        }
    }
}
