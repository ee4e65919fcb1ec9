/*
 * Records the captured completed flag under setupCompleted during a preferences edit. invoke runs
 * a fresh instance from create once and returns Unit without suspending.
 */
package app.settings;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import androidx.datastore.preferences.core.MutablePreferences;

public final class SetSetupCompleted extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object prefs;
    public final boolean $completed;

    public SetSetupCompleted(boolean completed, Continuation continuation) {
        super(2, continuation);
        this.$completed = completed;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        SetSetupCompleted setSetupCompleted = new SetSetupCompleted(this.$completed, completion);
        setSetupCompleted.prefs = value;
        return setSetupCompleted;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((SetSetupCompleted) create((MutablePreferences) prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Here Java autoboxes the boolean instead of calling Boxing.boxBoolean, and the stored Boolean
     * is the same either way. Passing false overwrites a stored true.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        ((MutablePreferences) this.prefs).set(SettingKeys.setupCompleted, this.$completed);
        return Unit.INSTANCE;
    }
}
