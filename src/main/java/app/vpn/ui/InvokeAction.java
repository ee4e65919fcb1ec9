package app.vpn.ui;

import lang.Unit;
import functions.Callback0;
import functions.SuspendAction;

public final class InvokeAction implements Callback0 {
    public final int kind;
    public final SuspendAction callback;
    public final NavDestinationEntry item;

    public InvokeAction(SuspendAction callback, NavDestinationEntry item, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        // Both branches pass item to the callback in the same way; kind only picks a branch.
        switch (kind) {
            case 0: {
                callback.invoke(item);
                return Unit.INSTANCE;
            }
            default: {
                callback.invoke(item);
                return Unit.INSTANCE;
            }
        }
    }
}
