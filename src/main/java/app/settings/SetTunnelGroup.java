/*
 * Writes the captured tunnel group string under tunnelGroup during a preferences edit. invoke runs
 * a copy produced by create once and returns Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import androidx.datastore.preferences.core.MutablePreferences;

public final class SetTunnelGroup extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object prefs;
    public final String $tunnelGroup;

    public SetTunnelGroup(String tunnelGroup, Continuation continuation) {
        super(2, continuation);
        this.$tunnelGroup = tunnelGroup;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        SetTunnelGroup setTunnelGroup = new SetTunnelGroup(this.$tunnelGroup, completion);
        setTunnelGroup.prefs = value;
        return setTunnelGroup;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((SetTunnelGroup) create((MutablePreferences) prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * SetDefaultServer also writes this key, and the later edit wins. The string is stored as
     * given, without trimming.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        ((MutablePreferences) this.prefs).set(SettingKeys.tunnelGroup, this.$tunnelGroup);
        return Unit.INSTANCE;
    }
}
