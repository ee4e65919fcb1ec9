/*
 * Writes the captured boolean under the forceDtls key during a preferences edit. create gives each
 * run its own instance bound to the editor, and invoke completes it without suspending.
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

public final class SetForceDtls extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object prefs;
    public final boolean $forceDtls;

    public SetForceDtls(boolean forceDtls, Continuation continuation) {
        super(2, continuation);
        this.$forceDtls = forceDtls;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        SetForceDtls setForceDtls = new SetForceDtls(this.$forceDtls, completion);
        setForceDtls.prefs = value;
        return setForceDtls;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((SetForceDtls) create((MutablePreferences) prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Only forceDtls is touched here. useDtls is set separately by SetReconnectSettings, so the
     * two keys can hold different values.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        ((MutablePreferences) this.prefs).set(SettingKeys.forceDtls, Boxing.boxBoolean(this.$forceDtls));
        return Unit.INSTANCE;
    }
}
