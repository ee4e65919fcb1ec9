/*
 * Wraps a fixed string and a one-argument callback as a no-argument action: each call hands the
 * same captured string to the callback and returns Unit.
 */
package app.settings2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Passes the captured string to the callback when invoked; both kinds do the same.
 */
public final class StringCallbackLambda implements Function0 {
    public final int kind;
    public final Function1 callback;
    public final String value;

    public StringCallbackLambda(int kind, String value, Function1 callback) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public Object invoke() {
        // Both branches are identical, so kind has no effect; value is passed on as stored,
        // including null.
        switch (kind) {
            case 0:
                this.callback.invoke(this.value);
                return Unit.INSTANCE;
            default:
                this.callback.invoke(this.value);
                return Unit.INSTANCE;
        }
    }
}
