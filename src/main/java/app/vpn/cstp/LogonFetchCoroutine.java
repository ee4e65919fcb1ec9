/*
 * Fetches the server's group list through CstpVpnEngine.fetchGroups using the captured connection
 * parameters and host. Any exception from the fetch is turned into a Result failure, logged as a
 * warning with its message, and replaced by an empty list, so callers always receive a list and
 * never an exception from the fetch itself.
 */
package app.vpn.cstp;

import app.settings.model.ConnectParams;
import app.vpn.model.TunnelHost;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LogonFetchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public Object L$0;
   public final CstpVpnEngine this$0;
   public final ConnectParams $p;
   public final TunnelHost $context;

   public LogonFetchCoroutine(CstpVpnEngine engine, ConnectParams p, TunnelHost context, Continuation completion) {
      super(2, completion);
      this.this$0 = engine;
      this.$p = p;
      this.$context = context;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      LogonFetchCoroutine coroutine = new LogonFetchCoroutine(this.this$0, this.$p, this.$context, completion);
      coroutine.L$0 = value;
      return coroutine;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((LogonFetchCoroutine)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CstpVpnEngine engine = this.this$0;
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // If the coroutine was resumed with a failure, it is rethrown here, before the fetch.
      kotlin.ResultKt.throwOnFailure(result);
      CoroutineScope scope = (CoroutineScope)this.L$0;
      ConnectParams p = this.$p;
      TunnelHost context = this.$context;

      Object groups;
      try {
         // Runs on the calling thread without suspending, so the fetch blocks until it finishes.
         groups = CstpVpnEngine.fetchGroups(engine, p, context);
      } catch (Throwable e) {
         // Wrapping the throwable in a Result failure lets one path below handle both logging and
         // the fallback.
         groups = kotlin.ResultKt.createFailure(e);
      }

      // Pulls the exception out only when the fetch failed; on success this is null and nothing is
      // logged.
      Throwable failure = groups instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure)groups).exception : null;
      if (failure != null) {
         engine.logger.logWarn("CstpVpnEngine", "logon.html fetch failed: " + failure.getMessage());
      }

      // a failed fetch yields an empty list
      kotlin.collections.EmptyList emptyList = kotlin.collections.EmptyList.INSTANCE;
      return groups instanceof kotlin.Result.Failure ? emptyList : groups;
   }
}
