/*
 * Suspend lambda that turns the connection state, app settings, the current Instant and a Triple
 * of traffic stats, a string and a list into one ConnectionUiState. Only a Connected state yields
 * an elapsed time. The certificate subject and SHA-256 are read from the view model's manager on
 * every call. Each invoke copies its four inputs into a new instance before it runs.
 */
package app.vpn2;

import com.valdero.vpn.api.VpnConnectionState;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function5;
import app.settings.AppSettings;
import app.traffic.TrafficStats;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

public final class ConnectedStateMapper extends SuspendLambda implements Function5<Object, Object, Object, Object, Object, Object> {
    public /* synthetic */ VpnConnectionState L$0;
    public /* synthetic */ AppSettings L$1;
    public /* synthetic */ Instant L$2;
    public /* synthetic */ Triple L$3;
    public final /* synthetic */ VpnViewModel this$0;

    public ConnectedStateMapper(VpnViewModel vpnViewModel, Continuation continuation) {
        super(5, continuation);
        this.this$0 = vpnViewModel;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5) {
        ConnectedStateMapper connectedStateMapper = new ConnectedStateMapper(this.this$0, (Continuation) p5);
        connectedStateMapper.L$0 = (VpnConnectionState) p1;
        connectedStateMapper.L$1 = (AppSettings) p2;
        connectedStateMapper.L$2 = (Instant) p3;
        connectedStateMapper.L$3 = (Triple) p4;
        return connectedStateMapper.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        VpnConnectionState.Connected connected;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure($result);
        VpnConnectionState vpnConnectionState = this.L$0;
        AppSettings appSettings = this.L$1;
        Instant instant = this.L$2;
        Triple triple = this.L$3;
        // Any state that is not Connected, null included, leaves connected null, so seconds stays
        // 0.
        if (vpnConnectionState instanceof VpnConnectionState.Connected) {
            connected = (VpnConnectionState.Connected) vpnConnectionState;
        } else {
            connected = null;
        }
        // Negative durations (clock moved back) are reported as zero.
        long seconds = 0L;
        if (connected != null) {
            // Example: with connectedAt at 100.0 s and instant at 190.7 s on the same clock,
            // getSeconds gives 90 and the fractional part is dropped.
            long elapsed = Duration.between(connected.getConnectedAt(), instant).getSeconds();
            if (elapsed >= 0L) {
                seconds = elapsed;
            }
        }
        // The Triple is unpacked by position (TrafficStats, String, List); a Triple holding other
        // types throws ClassCastException here.
        return new ConnectionUiState(vpnConnectionState, appSettings, seconds, this.this$0.manager.getCertSubject(), this.this$0.manager.getCertSha256(), (TrafficStats) triple.getFirst(), (String) triple.getSecond(), (List) triple.getThird());
    }
}
