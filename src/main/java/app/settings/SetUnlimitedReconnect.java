/*
 * Writes the captured boolean under unlimitedReconnect during a preferences edit. A fresh instance
 * from create is run once by invoke without suspending.
 */
package app.settings;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import androidx.datastore.preferences.core.MutablePreferences;

public final class SetUnlimitedReconnect extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object prefs;
    public final boolean $unlimitedReconnect;

    public SetUnlimitedReconnect(boolean unlimitedReconnect, Continuation continuation) {
        super(2, continuation);
        this.$unlimitedReconnect = unlimitedReconnect;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        SetUnlimitedReconnect setUnlimitedReconnect = new SetUnlimitedReconnect(this.$unlimitedReconnect, completion);
        setUnlimitedReconnect.prefs = value;
        return setUnlimitedReconnect;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((SetUnlimitedReconnect) create((MutablePreferences) prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Java autoboxes the value here instead of Boxing.boxBoolean. This key is separate from
     * reconnectAttempts, which SetReconnectSettings stores, so setting one does not clear the
     * other.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        ((MutablePreferences) this.prefs).set(SettingKeys.unlimitedReconnect, this.$unlimitedReconnect);
        return Unit.INSTANCE;
    }
}
