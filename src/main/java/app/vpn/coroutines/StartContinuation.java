/*
 * Frame for OkioReadScope.readData that keeps the scope and a BufferedSource across a suspension.
 * On resume it records the result and re-enters readData with itself as the only argument.
 */
package app.vpn.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import androidx.datastore.core.okio.OkioReadScope;
import okio.BufferedSource;

public final class StartContinuation extends ContinuationImpl {
    public OkioReadScope L$0;
    public BufferedSource L$1;
    public Object result;
    public int label;
    public final /* synthetic */ OkioReadScope this$0;

    public StartContinuation(OkioReadScope orchestrator, Continuation continuation) {
        super(continuation);
        this.this$0 = orchestrator;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The top bit of label marks a resume, not a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.readData(this);
    }
}
