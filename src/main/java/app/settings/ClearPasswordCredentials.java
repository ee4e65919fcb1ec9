/*
 * Deletes the saved password record from a preferences edit: its version, key alias, IV and
 * ciphertext. create binds a fresh instance to the editor and invoke runs it once. The removals
 * happen without suspending, and the lambda returns Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import androidx.datastore.preferences.core.MutablePreferences;

public final class ClearPasswordCredentials extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object prefs;

    /**
     * Arity is taken as a parameter here, but create always passes 2, which matches the two
     * arguments invoke accepts.
     */
    public ClearPasswordCredentials(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        ClearPasswordCredentials clearPasswordCredentials = new ClearPasswordCredentials(2, completion);
        clearPasswordCredentials.prefs = value;
        return clearPasswordCredentials;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((ClearPasswordCredentials) create((MutablePreferences) prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        MutablePreferences prefsEditor = (MutablePreferences) this.prefs;
        // All four keys are cleared in one edit, so none of the parts that SaveCredentials writes
        // are left behind. Removing a key that is absent has no effect.
        prefsEditor.remove(SettingKeys.pwdVersion);
        prefsEditor.remove(SettingKeys.pwdAlias);
        prefsEditor.remove(SettingKeys.pwdIv);
        prefsEditor.remove(SettingKeys.pwdCt);
        return Unit.INSTANCE;
    }
}
