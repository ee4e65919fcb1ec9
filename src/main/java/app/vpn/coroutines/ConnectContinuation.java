package app.vpn.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import o3.j_2;
import o3.q_2;

/**
 * Holds the suspended state of Connector.connect between resumptions.
 */
public final class ConnectContinuation extends ContinuationImpl {
    public j_2 L$0;
    public j_2 L$1;
    public q_2 L$2;
    public Object result;
    public int label;
    public final /* synthetic */ Connector this$0;

    public ConnectContinuation(Connector connector, Continuation continuation) {
        super(continuation);
        this.this$0 = connector;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit tells connect that it is being resumed, not called fresh.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.connect(this, null);
    }
}
