/*
 * Reads DTLS records in a loop for as long as the coroutine scope is active, the engine is not
 * cancelled and the shared running flag is set. Data records are written to the tun output stream
 * and counted; records of type 3 get a reply; and silence, a read error, a server disconnect or
 * any other failure hands the tunnel back to TLS through TunnelLauncher.switchToTls. The loop
 * never suspends, so it occupies its thread until it exits.
 */
package app.vpn.cstp;

import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public final class DtlsReceiveLoop extends SuspendLambda implements Function2<Object, Object, Object> {
   public Object L$0;
   public final CstpVpnEngine this$0;
   /**
    * Running flag shared with TunnelLauncher.switchToTls; it is checked before each read.
    */
   public final AtomicBoolean $running;
   public final DtlsSession $session;
   /**
    * Used only in the log reason passed on a silent session, not as a read timeout.
    */
   public final int $timeout;
   public final FileOutputStream $tunWrite;
   /**
    * Counts only payload bytes of type 0 records written to the tun stream.
    */
   public final AtomicLong $byteCounter;
   /**
    * Launch scope held for the lifetime of this lambda; the loop itself checks the scope it is
    * given in L$0.
    */
   public final CoroutineScope $this_launch;

   public DtlsReceiveLoop(CstpVpnEngine engine, AtomicBoolean running, DtlsSession session, int timeout, FileOutputStream tunWrite, AtomicLong byteCounter, CoroutineScope launchScope, Continuation completion) {
      super(2, completion);
      this.this$0 = engine;
      this.$running = running;
      this.$session = session;
      this.$timeout = timeout;
      this.$tunWrite = tunWrite;
      this.$byteCounter = byteCounter;
      this.$this_launch = launchScope;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      DtlsReceiveLoop loop = new DtlsReceiveLoop(this.this$0, this.$running, this.$session, this.$timeout, this.$tunWrite, this.$byteCounter, this.$this_launch, completion);
      // The scope passed to create becomes the scope whose isActive the loop checks.
      loop.L$0 = value;
      return loop;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Builds a fresh loop bound to the given scope and runs it to completion on the calling
      // thread; Unit is returned whatever the loop did.
      DtlsReceiveLoop loop = (DtlsReceiveLoop)this.create((CoroutineScope)scope, (Continuation)completion);
      Unit unit = Unit.INSTANCE;
      loop.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      AtomicBoolean running = this.$running;
      CstpVpnEngine engine = this.this$0;
      DtlsSession session = this.$session;
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // If the coroutine was resumed with a failure, it is rethrown here before any read starts.
      kotlin.ResultKt.throwOnFailure(result);
      CoroutineScope scope = (CoroutineScope)this.L$0;

      try {
         receive:
         while (CoroutineScopeKt.isActive(scope) && !engine.cancelled.get() && running.get()) {
            List records = null;
            try {
               records = session.receive();
            } catch (Exception ignored) {
               // a failed read is handled like silence below
            }

            // A null result covers both a read that returned nothing and a read that threw; either
            // way DTLS is given up and the loop exits.
            if (records == null) {
               TunnelLauncher.switchToTls(running, engine, session, "DTLS silent > " + this.$timeout + "s");
               break;
            }

            Iterator iterator = records.iterator();
            while (iterator.hasNext()) {
               Frame record = (Frame)iterator.next();
               int type = record.type;
               byte[] payload = record.payload;
               // Records in one batch are handled in the order received; types other than 0, 3 and
               // 5 are skipped.
               switch (type) {
               case 0:
                  this.$tunWrite.write(payload);
                  this.$byteCounter.addAndGet(payload.length);
                  break;
               case 3:
                  try {
                     // The reply is a single byte from StfFrames.DPD_RESP, encrypted and sent on
                     // the same session.
                     session.sendRecord(session.encryptRecord(23, new byte[]{(byte) StfFrames.DPD_RESP}), 23, 1);
                  } catch (Throwable e) {
                     // A failed reply is absorbed so that it does not stop the loop.
                     kotlin.ResultKt.createFailure(e);
                  }
                  break;
               case 5:
                  TunnelLauncher.switchToTls(running, engine, session, "DTLS server disconnect");
                  // Skips the remaining records of this batch and goes back to the loop condition,
                  // which is checked again right away.
                  continue receive;
               default:
                  break;
               }
            }
         }
      } catch (Exception e) {
         // any other failure ends the receive loop
         TunnelLauncher.switchToTls(running, engine, session, "DTLS receive failed: " + e);
      }

      return Unit.INSTANCE;
   }
}
