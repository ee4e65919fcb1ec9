/*
 * Saves the captured boolean under showSystemApps during a preferences edit. create binds a copy
 * to the editor, and invoke runs it in a single step.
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

public final class SetShowSystemApps extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object prefs;
    public final boolean $showSystemApps;

    public SetShowSystemApps(boolean showSystemApps, Continuation continuation) {
        super(2, continuation);
        this.$showSystemApps = showSystemApps;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        SetShowSystemApps setShowSystemApps = new SetShowSystemApps(this.$showSystemApps, completion);
        setShowSystemApps.prefs = value;
        return setShowSystemApps;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((SetShowSystemApps) create((MutablePreferences) prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Only this one key changes; every other entry in the same preferences is left as it was by
     * this edit.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        ((MutablePreferences) this.prefs).set(SettingKeys.showSystemApps, Boxing.boxBoolean(this.$showSystemApps));
        return Unit.INSTANCE;
    }
}
