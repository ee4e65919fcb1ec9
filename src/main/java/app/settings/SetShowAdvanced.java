/*
 * Writes the captured boolean under showAdvanced during a preferences edit. Each call gets its own
 * instance from create, which invoke runs once.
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

public final class SetShowAdvanced extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object prefs;
    public final boolean $showAdvanced;

    public SetShowAdvanced(boolean showAdvanced, Continuation continuation) {
        super(2, continuation);
        this.$showAdvanced = showAdvanced;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        SetShowAdvanced setShowAdvanced = new SetShowAdvanced(this.$showAdvanced, completion);
        setShowAdvanced.prefs = value;
        return setShowAdvanced;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((SetShowAdvanced) create((MutablePreferences) prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * The value replaces any earlier one. Until this runs for the first time, readers of the key
     * get null rather than false.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        ((MutablePreferences) this.prefs).set(SettingKeys.showAdvanced, Boxing.boxBoolean(this.$showAdvanced));
        return Unit.INSTANCE;
    }
}
