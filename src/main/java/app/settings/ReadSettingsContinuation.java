/*
 * Holds the paused state of GroupRepository.hasSavedGroup. Its label and result fields let the
 * call continue from where it suspended when invokeSuspend re-enters it.
 */
package app.settings;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadSettingsContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final GroupRepository this$0;

    public ReadSettingsContinuation(GroupRepository groupRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = groupRepository;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sign bit tells the resumed call that it is continuing, not starting
        this.label |= Integer.MIN_VALUE;
        // Re-entry passes only this continuation, so whatever the call needs after resuming has to
        // live in these fields.
        return this.this$0.hasSavedGroup(this);
    }
}
