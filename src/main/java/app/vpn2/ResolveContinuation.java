/*
 * Frame for the static VpnViewModel.loadPassword that holds two untyped slots. On resume it stores
 * the delivered value, marks the resume in the top bit of label and calls loadPassword again with
 * the view model and itself.
 */
package app.vpn2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResolveContinuation extends ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public Object result;
    public int label;
    public final /* synthetic */ VpnViewModel this$0;

    public ResolveContinuation(VpnViewModel vpnViewModel, Continuation continuation) {
        super(continuation);
        this.this$0 = vpnViewModel;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return VpnViewModel.loadPassword(this.this$0, this);
    }
}
