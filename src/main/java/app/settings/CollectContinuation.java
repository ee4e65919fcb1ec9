/*
 * Holds the paused state of StateCollector.emit. label records where emit stopped and result holds
 * the value it resumes with; resuming calls emit again with this object.
 */
package app.settings;

import app.tunnel.StateCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final StateCollector this$0;

    public CollectContinuation(StateCollector stateCollector, Continuation continuation) {
        super(continuation);
        this.this$0 = stateCollector;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sign bit tells the resumed call that it is continuing, not starting
        this.label |= Integer.MIN_VALUE;
        // emit gets this continuation back with its saved label and result, and the first argument
        // goes in as null.
        return this.this$0.emit(null, this);
    }
}
