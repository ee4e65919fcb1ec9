/*
 * Saves the captured boolean under the checkUpdates key during a preferences edit. create makes a
 * copy bound to the editor, and invoke runs it to completion at once, returning Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import androidx.datastore.preferences.core.MutablePreferences;

public final class SetCheckUpdates extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object prefs;
    public final boolean $checkUpdates;

    public SetCheckUpdates(boolean checkUpdates, Continuation continuation) {
        super(2, continuation);
        this.$checkUpdates = checkUpdates;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        SetCheckUpdates setCheckUpdates = new SetCheckUpdates(this.$checkUpdates, completion);
        setCheckUpdates.prefs = value;
        return setCheckUpdates;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((SetCheckUpdates) create((MutablePreferences) prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * The primitive is boxed before set because the key is typed Boolean. Any previous value under
     * the key is replaced.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        ((MutablePreferences) this.prefs).set(SettingKeys.checkUpdates, Boxing.boxBoolean(this.$checkUpdates));
        return Unit.INSTANCE;
    }
}
