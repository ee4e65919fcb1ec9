/*
 * Holds the suspended state of CstpVpnEngine.runTunnelLoop; on resumption it stores the result and
 * calls that method again with null arguments plus this continuation, from which the method reads
 * its saved state.
 */
package app.vpn.cstp;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final CstpVpnEngine this$0;

   public ConnectContinuation(CstpVpnEngine engine, Continuation completion) {
      super(completion);
      this.this$0 = engine;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // marks the call as a resumption of the suspended state machine
      this.label |= Integer.MIN_VALUE;
      // The method's return value, which may be the suspension marker, is passed straight back to
      // the coroutine machinery.
      Object outcome = this.this$0.runTunnelLoop(null, null, null, null, this);
      return outcome;
   }
}
