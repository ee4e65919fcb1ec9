/*
 * No-argument action that passes the text held in a MutableState to a callback; classId picks one
 * of two ways. Case 0 passes the text only when it is non-null and leaves the state unchanged. Any
 * other id passes the text even when it is null, then clears the state to the empty string, so the
 * callback still sees the old text.
 */
package app.vpn2;

import kotlin.Unit;
import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class FlushStringAction implements Function0 {
    public final /* synthetic */ Function1 $callback;
    public final /* synthetic */ MutableState $text;
    public final /* synthetic */ int $r8$classId;

    public /* synthetic */ FlushStringAction(Function1 function1, MutableState mutableState, int classId) {
        this.$callback = function1;
        this.$text = mutableState;
        this.$r8$classId = classId;
    }

    @Override
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0:
                String value = (String) this.$text.getValue();
                if (value != null) {
                    this.$callback.invoke(value);
                }
                return Unit.INSTANCE;
            default:
                MutableState mutableState = this.$text;
                String text = (String) mutableState.getValue();
                this.$callback.invoke(text);
                mutableState.setValue("");
                return Unit.INSTANCE;
        }
    }
}
