/*
 * Writes the captured boolean under autoStartOnBoot during a preferences edit. It uses the same
 * create-then-invoke pattern as the other setters here and finishes in a single step.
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

public final class SetAutoStartOnBoot extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object prefs;
    /**
     * The value is captured at construction, and create passes it unchanged to each new instance.
     */
    public final boolean $autoStartOnBoot;

    public SetAutoStartOnBoot(boolean autoStartOnBoot, Continuation continuation) {
        super(2, continuation);
        this.$autoStartOnBoot = autoStartOnBoot;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        SetAutoStartOnBoot setAutoStartOnBoot = new SetAutoStartOnBoot(this.$autoStartOnBoot, completion);
        setAutoStartOnBoot.prefs = value;
        return setAutoStartOnBoot;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((SetAutoStartOnBoot) create((MutablePreferences) prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * SetWindowSecurityFlags also writes this key, so whichever edit runs last decides the stored
     * value.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        ((MutablePreferences) this.prefs).set(SettingKeys.autoStartOnBoot, Boxing.boxBoolean(this.$autoStartOnBoot));
        return Unit.INSTANCE;
    }
}
