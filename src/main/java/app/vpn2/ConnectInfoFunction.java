/*
 * Suspend lambda with three inputs that packs a TrafficStats, a String and a List into a kotlin
 * Triple without suspending. The positions match the ones ConnectedStateMapper reads back from the
 * Triple. Each call builds a fresh instance, so separate calls never share the L$ fields.
 */
package app.vpn2;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function4;
import app.traffic.TrafficStats;

import java.util.List;

public final class ConnectInfoFunction extends SuspendLambda implements Function4<Object, Object, Object, Object, Object> {
    public /* synthetic */ TrafficStats L$0;
    public /* synthetic */ String L$1;
    public /* synthetic */ List L$2;

    @Override
    public final Object invoke(Object p1, Object p2, Object p3, Object p4) {
        // The fourth argument is the caller's continuation; arity 4 counts it along with the three
        // values.
        ConnectInfoFunction connectInfoFunction = new ConnectInfoFunction(4, (Continuation) p4);
        connectInfoFunction.L$0 = (TrafficStats) p1;
        connectInfoFunction.L$1 = (String) p2;
        connectInfoFunction.L$2 = (List) p3;
        return connectInfoFunction.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure($result);
        return new Triple(this.L$0, this.L$1, this.L$2);
    }

    public ConnectInfoFunction(int arity, Continuation continuation) {
        super(arity, continuation);
    }
}
