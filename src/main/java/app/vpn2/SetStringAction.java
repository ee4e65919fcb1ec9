/*
 * Action that writes the id of the captured VpnGroup into a MutableState; both classId branches do
 * the same thing. The id is read when the action is invoked, so the state receives whatever getId
 * returns at that moment, not at capture time.
 */
package app.vpn2;

import kotlin.Unit;
import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import app.settings.model.VpnGroup;

public final class SetStringAction implements Function0 {
    public final /* synthetic */ MutableState $text;
    public final /* synthetic */ VpnGroup $vpnGroup;
    public final /* synthetic */ int $r8$classId;

    public /* synthetic */ SetStringAction(VpnGroup vpnGroup, MutableState mutableState, int classId) {
        this.$vpnGroup = vpnGroup;
        this.$text = mutableState;
        this.$r8$classId = classId;
    }

    @Override
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0:
                String groupId = this.$vpnGroup.getId();
                this.$text.setValue(groupId);
                return Unit.INSTANCE;
            default:
                String selectedId = this.$vpnGroup.getId();
                this.$text.setValue(selectedId);
                return Unit.INSTANCE;
        }
    }
}
