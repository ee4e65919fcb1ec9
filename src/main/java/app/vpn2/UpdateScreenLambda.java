/*
 * Restart block for ServerList that captures a ConnectionUiState and a content slot. Both classId
 * branches call ServerList in the same way, with bit 0 of the captured mask set and the mask
 * normalised by updateChangedFlags.
 */
package app.vpn2;

import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class UpdateScreenLambda implements Function2 {
    public final /* synthetic */ int $$changed;
    public final /* synthetic */ Function2 $content;
    public final /* synthetic */ ConnectionUiState $state;
    public final /* synthetic */ int $r8$classId;

    public /* synthetic */ UpdateScreenLambda(ConnectionUiState connectionUiState, Function2 function2, int changed, int classId) {
        this.$state = connectionUiState;
        this.$content = function2;
        this.$$changed = changed;
        this.$r8$classId = classId;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        int classId = this.$r8$classId;
        int changed = this.$$changed;
        Function2 function2 = this.$content;
        ConnectionUiState connectionUiState = this.$state;
        switch (classId) {
            case 0:
                // Example: a captured mask of 0b0110 becomes 0b0111 before updateChangedFlags, so
                // bit 0 ends up set whether or not it was set before.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                VpnScreenKt.ServerList(connectionUiState, function2, composer, updateChangedFlags);
                return Unit.INSTANCE;
            default:
                int otherChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                VpnScreenKt.ServerList(connectionUiState, function2, composer, otherChangedFlags);
                return Unit.INSTANCE;
        }
    }
}
