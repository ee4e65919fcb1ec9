/*
 * Writes a fixed default connection into a preferences edit in one step: a server host, port 443
 * and a tunnel group name. create carries the captured GroupRepository from instance to instance,
 * and invoke binds the editor and runs the writes once.
 */
package app.settings;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import androidx.datastore.preferences.core.MutablePreferences;

public final class SetDefaultServer extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object prefs;
    public final GroupRepository this$0;

    public SetDefaultServer(GroupRepository groupRepository, Continuation continuation) {
        super(2, continuation);
        this.this$0 = groupRepository;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        SetDefaultServer setDefaultServer = new SetDefaultServer(this.this$0, completion);
        setDefaultServer.prefs = value;
        return setDefaultServer;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((SetDefaultServer) create((MutablePreferences) prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        MutablePreferences prefsEditor = (MutablePreferences) this.prefs;
        // All three values go into the same edit, so they are stored together. Each one overwrites
        // whatever was saved under that key before.
        prefsEditor.set(SettingKeys.server, "gateway.example");
        // The int literal is autoboxed to the Integer that the port key expects.
        prefsEditor.set(SettingKeys.port, 443);
        prefsEditor.set(SettingKeys.tunnelGroup, "VPN_Russia");
        return Unit.INSTANCE;
    }
}
