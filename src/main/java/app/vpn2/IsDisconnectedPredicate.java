/*
 * Suspend predicate over a VpnConnectionState. It yields true for Disconnected or Error and false
 * for any other state, null included, and it finishes without suspending.
 */
package app.vpn2;

import com.valdero.vpn.api.VpnConnectionState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class IsDisconnectedPredicate extends SuspendLambda implements Function2<Object, Object, Object> {
    public /* synthetic */ Object L$0;

    @Override
    public final Continuation create(Object value, Continuation completion) {
        IsDisconnectedPredicate isDisconnectedPredicate = new IsDisconnectedPredicate(2, completion);
        isDisconnectedPredicate.L$0 = value;
        return isDisconnectedPredicate;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // The cast means a first argument that is not a VpnConnectionState throws
        // ClassCastException before create runs.
        return ((IsDisconnectedPredicate) create((VpnConnectionState) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure($result);
        VpnConnectionState vpnConnectionState = (VpnConnectionState) this.L$0;
        return Boolean.valueOf((vpnConnectionState instanceof VpnConnectionState.Disconnected) || (vpnConnectionState instanceof VpnConnectionState.Error));
    }

    public IsDisconnectedPredicate(int arity, Continuation continuation) {
        super(arity, continuation);
    }
}
