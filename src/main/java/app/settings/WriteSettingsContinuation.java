/*
 * Holds the paused state of GroupRepository.loadSavedGroup in label and result. Resuming re-enters
 * that call with this object.
 */
package app.settings;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WriteSettingsContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final GroupRepository this$0;

    public WriteSettingsContinuation(GroupRepository groupRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = groupRepository;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sign bit tells the resumed call that it is continuing, not starting
        this.label |= Integer.MIN_VALUE;
        // Re-entry carries only this continuation, so the saved label decides where loadSavedGroup
        // continues.
        return this.this$0.loadSavedGroup(this);
    }
}
