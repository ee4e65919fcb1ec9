/*
 * Runs CstpVpnEngine.openTlsSocket for the authentication stage, using the captured parameters,
 * TLS options and host together with the flag true and the label auth. Whatever openTlsSocket
 * returns becomes the coroutine's result.
 */
package app.vpn.cstp;

import java.util.List;

import app.settings.model.ConnectParams;
import app.vpn.model.TunnelHost;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class TlsAuthCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final CstpVpnEngine this$0;
   public final ConnectParams $p;
   public final TlsOptions $credentials;
   public final TunnelHost $context;

   public TlsAuthCoroutine(CstpVpnEngine engine, ConnectParams p, TlsOptions credentials, TunnelHost context, Continuation completion) {
      super(2, completion);
      this.this$0 = engine;
      this.$p = p;
      this.$credentials = credentials;
      this.$context = context;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new TlsAuthCoroutine(this.this$0, this.$p, this.$credentials, this.$context, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((TlsAuthCoroutine)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // If the coroutine was resumed with a failure, it is rethrown here, before any socket is
      // opened.
      kotlin.ResultKt.throwOnFailure(result);
      List paths = CstpVpnEngine.tunnelPaths;
      // This call does not suspend, so it blocks until the socket is opened or an exception
      // propagates out of the coroutine.
      return this.this$0.openTlsSocket(this.$p, this.$credentials, this.$context, true, "auth");
   }
}
