/*
 * Writes a server host and port pair into a preferences edit. create copies both captured values
 * into an instance bound to the editor, and invoke runs it once without suspending.
 */
package app.settings;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import androidx.datastore.preferences.core.MutablePreferences;

public final class SetServerAndPort extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object prefs;
    public final int $port;
    public final String $server;

    /**
     * The server comes first and the port second, and create passes them in the same order.
     */
    public SetServerAndPort(String server, int port, Continuation continuation) {
        super(2, continuation);
        this.$server = server;
        this.$port = port;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        SetServerAndPort setServerAndPort = new SetServerAndPort(this.$server, this.$port, completion);
        setServerAndPort.prefs = value;
        return setServerAndPort;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((SetServerAndPort) create((MutablePreferences) prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        MutablePreferences prefsEditor = (MutablePreferences) this.prefs;
        // Both keys are set in the same edit, while the tunnel group is left as it was, unlike
        // SetDefaultServer. The port is not checked, so 0 or 70000 is saved as given.
        prefsEditor.set(SettingKeys.server, this.$server);
        prefsEditor.set(SettingKeys.port, this.$port);
        return Unit.INSTANCE;
    }
}
