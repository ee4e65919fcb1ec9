/*
 * Writes the captured boolean under the askGroupEveryTime key during a preferences edit. create
 * copies the flag into a new instance bound to the editor, and invoke runs that instance once. It
 * returns Unit without suspending.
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

public final class SetAskGroupEveryTime extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object prefs;
    public final boolean $askGroupEveryTime;

    public SetAskGroupEveryTime(boolean askGroupEveryTime, Continuation continuation) {
        super(2, continuation);
        this.$askGroupEveryTime = askGroupEveryTime;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        SetAskGroupEveryTime setAskGroupEveryTime = new SetAskGroupEveryTime(this.$askGroupEveryTime, completion);
        setAskGroupEveryTime.prefs = value;
        return setAskGroupEveryTime;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((SetAskGroupEveryTime) create((MutablePreferences) prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Boxing.boxBoolean turns the primitive into the Boolean the key is typed for. The write
     * replaces any earlier value.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // throwOnFailure rethrows if result holds a failure. invoke always passes Unit, so on that
        // path it returns normally.
        ResultKt.throwOnFailure(result);
        ((MutablePreferences) this.prefs).set(SettingKeys.askGroupEveryTime, Boxing.boxBoolean(this.$askGroupEveryTime));
        return Unit.INSTANCE;
    }
}
