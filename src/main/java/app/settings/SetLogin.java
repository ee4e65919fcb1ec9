/*
 * Stores the captured login string under the login key during a preferences edit. create binds a
 * copy to the editor, and invoke runs it once and returns Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import androidx.datastore.preferences.core.MutablePreferences;

public final class SetLogin extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object prefs;
    public final String $login;

    public SetLogin(String login, Continuation continuation) {
        super(2, continuation);
        this.$login = login;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        SetLogin setLogin = new SetLogin(this.$login, completion);
        setLogin.prefs = value;
        return setLogin;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((SetLogin) create((MutablePreferences) prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * The string is written exactly as given, with no trimming, and replaces any earlier login.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        ((MutablePreferences) this.prefs).set(SettingKeys.login, this.$login);
        return Unit.INSTANCE;
    }
}
