/*
 * Action that sets a Boolean MutableState to false and then runs a callback; both classId branches
 * do exactly the same. The state is cleared first, so the callback already sees false.
 */
package app.vpn2;

import kotlin.Unit;
import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

import java.util.List;

public final class ResetErrorAction implements Function0 {
    public final /* synthetic */ Function0 $callback;
    public final /* synthetic */ MutableState $errorState;
    public final /* synthetic */ int $r8$classId;

    public /* synthetic */ ResetErrorAction(Function0 function0, MutableState mutableState, int classId) {
        this.$callback = function0;
        this.$errorState = mutableState;
        this.$r8$classId = classId;
    }

    @Override
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0:
                List countries = VpnScreenKt.vpnCountries;
                // If the callback throws, the state has already been set to false.
                this.$errorState.setValue(Boolean.FALSE);
                this.$callback.invoke();
                return Unit.INSTANCE;
            default:
                List countryList = VpnScreenKt.vpnCountries;
                this.$errorState.setValue(Boolean.FALSE);
                this.$callback.invoke();
                return Unit.INSTANCE;
        }
    }
}
