package app.vpn.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import o3.s_2;

/**
 * Holds the suspended state of Orchestrator.start between resumptions.
 */
public final class StartContinuation extends ContinuationImpl {
    public Orchestrator L$0;
    public s_2 L$1;
    public Object result;
    public int label;
    public final /* synthetic */ Orchestrator this$0;

    public StartContinuation(Orchestrator orchestrator, Continuation continuation) {
        super(continuation);
        this.this$0 = orchestrator;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit tells start that it is being resumed, not called fresh.
        this.label |= Integer.MIN_VALUE;
        return Orchestrator.start(this.this$0, this);
    }
}
