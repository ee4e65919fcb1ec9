/*
 * Holds the suspended state of CstpVpnEngine.selectGroup: the value it resumed with, its label and
 * a saved list. On resumption it calls selectGroup again with null arguments and passes itself in,
 * so the method rebuilds its state from this object.
 */
package app.vpn.cstp;

import java.util.List;

import app.settings.model.VpnException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AuthContinuation extends ContinuationImpl {
   /**
    * A list kept alive across a suspension point so selectGroup can use it again after resuming.
    */
   public List L$4;
   public Object result;
   public int label;
   public final CstpVpnEngine this$0;

   public AuthContinuation(CstpVpnEngine engine, Continuation completion) {
      super(completion);
      this.this$0 = engine;
   }

   @Override
   public final Object invokeSuspend(Object result) throws VpnException {
      this.result = result;
      // marks the call as a resumption of the suspended state machine
      this.label |= Integer.MIN_VALUE;
      return this.this$0.selectGroup(null, null, null, null, this);
   }
}
