/*
 * Holds the suspended state of CstpVpnEngine.connect: the engine, the connect parameters, two
 * untyped slots and a TunnelHandle saved across suspension points, plus the resumed result and
 * label. On resumption it calls connect again with null arguments and passes itself in.
 */
package app.vpn.cstp;

import app.settings.model.ConnectParams;
import app.vpn.model.TunnelHandle;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StartContinuation extends ContinuationImpl {
   public CstpVpnEngine L$0;
   public ConnectParams L$1;
   public Object L$2;
   public Object L$3;
   /**
    * The tunnel handle is saved here so connect can keep using it after a suspension.
    */
   public TunnelHandle L$4;
   public Object result;
   public int label;
   public final CstpVpnEngine this$0;

   public StartContinuation(CstpVpnEngine engine, Continuation completion) {
      super(completion);
      this.this$0 = engine;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // marks the call as a resumption of the suspended state machine
      this.label |= Integer.MIN_VALUE;
      // Null arguments work here only because connect takes its saved values from the fields of
      // this continuation.
      return this.this$0.connect(null, null, this);
   }
}
