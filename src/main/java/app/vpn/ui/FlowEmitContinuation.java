/*
 * Saves the value it is resumed with and re-enters MappingFlowCollector.emit with itself, so emit
 * continues its suspended call from the stored label.
 */
package app.vpn.ui;

import coroutines.Continuation;
import continuations.ContinuationImpl;

/** Continuation for {@link MappingFlowCollector#emit}. */
public final class FlowEmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MappingFlowCollector flow;

    public FlowEmitContinuation(MappingFlowCollector flow, Continuation completion) {
        super(completion);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells emit that this is a resumption rather than a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.flow.emit(null, this);
    }
}
