/*
 * Holds the paused state of GroupRepository.findGroup. Besides label and result, it keeps a
 * repository and a string across the suspension so the call can continue with them.
 */
package app.settings;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UpdateContinuation extends ContinuationImpl {
    /**
     * L$0 and L$1 are filled before suspending so these values are still reachable when the call
     * resumes.
     */
    public GroupRepository L$0;
    public String L$1;
    public int label;
    public Object result;
    public final GroupRepository this$0;

    public UpdateContinuation(GroupRepository groupRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = groupRepository;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sign bit tells the resumed call that it is continuing, not starting
        this.label |= Integer.MIN_VALUE;
        // The first argument is passed as null, and the string kept across the suspension sits in
        // L$1.
        return this.this$0.findGroup(null, this);
    }
}
