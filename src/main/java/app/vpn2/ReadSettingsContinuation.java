/*
 * Frame for the static VpnViewModel.loadServerInfo that holds the view model and one Serializable
 * slot across a suspension. On resume it stores the value, sets the top bit of label and calls
 * loadServerInfo again with the view model and itself.
 */
package app.vpn2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.Serializable;

public final class ReadSettingsContinuation extends ContinuationImpl {
    public VpnViewModel L$0;
    public Serializable L$1;
    public Object result;
    public int label;
    public final /* synthetic */ VpnViewModel this$0;

    public ReadSettingsContinuation(VpnViewModel vpnViewModel, Continuation continuation) {
        super(continuation);
        this.this$0 = vpnViewModel;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return VpnViewModel.loadServerInfo(this.this$0, this);
    }
}
