/*
 * Tries to open a DTLS session alongside the TLS tunnel, but only when the engine already holds
 * both a DTLS master secret and a session id. It creates a UDP socket, asks the TunnelHost to
 * protect it, raises its buffers, connects it to the profile's server on the engine's DTLS port
 * and runs the handshake. It returns the session on success; if a value is missing, the handshake
 * fails or an exception is thrown, it logs a warning and returns null.
 */
package app.vpn.cstp;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import app.logging.Logger;
import app.settings.model.ConnectParams;
import app.vpn.model.TunnelHost;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DtlsStartCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final CstpVpnEngine this$0;
   public final ConnectParams $p;
   public final TunnelHost $context;

   public DtlsStartCoroutine(CstpVpnEngine engine, ConnectParams p, TunnelHost context, Continuation completion) {
      super(2, completion);
      this.this$0 = engine;
      this.$p = p;
      this.$context = context;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new DtlsStartCoroutine(this.this$0, this.$p, this.$context, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((DtlsStartCoroutine)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      kotlin.ResultKt.throwOnFailure(result);
      ConnectParams p = this.$p;
      TunnelHost context = this.$context;
      CstpVpnEngine engine = this.this$0;
      Logger logger = engine.logger;
      byte[] masterSecret = engine.dtlsMasterSecret;
      DtlsSession session = null;
      // Both the master secret and the session id are needed to build DtlsSession; if either is
      // null, no socket is opened.
      if (masterSecret != null) {
         byte[] sessionId = engine.dtlsSessionId;
         if (sessionId != null) {
            try {
               DatagramSocket socket = new DatagramSocket();
               // A false result only logs a warning; the socket is still used.
               if (!context.protect(socket)) {
                  logger.logWarn("CstpVpnEngine", "protect(DatagramSocket) returned false");
               }

               try {
                  // Both buffers are set to 2097152 bytes (2 × 1024 × 1024); if the platform
                  // rejects the sizes, the socket keeps its defaults and setup goes on.
                  socket.setReceiveBufferSize(2097152);
                  socket.setSendBufferSize(2097152);
               } catch (Throwable e) {
                  kotlin.ResultKt.createFailure(e);
               }

               // Connecting fixes the peer, so the session talks only to this server and port.
               socket.connect(new InetSocketAddress(p.getProfile().getServer(), engine.dtlsPort));
               DtlsSession candidate = new DtlsSession(socket, masterSecret, sessionId, logger);
               // Only a successful handshake hands the socket over to the returned session.
               if (candidate.handshake()) {
                  session = candidate;
               } else {
                  try {
                     // On a failed handshake the socket is closed here because no session owns it;
                     // an error while closing is ignored.
                     socket.close();
                  } catch (Throwable e) {
                     kotlin.ResultKt.createFailure(e);
                  }

                  logger.logWarn("CstpVpnEngine", "DTLS handshake failed → используем TLS");
               }
            } catch (Exception e) {
               // Exceptions from socket creation, connect or handshake are logged with their
               // message, and the result stays null.
               logger.logWarn("CstpVpnEngine", "DTLS start failed: " + e.getMessage() + " → используем TLS");
            }
         }
      }

      // null means the tunnel stays on TLS
      return session;
   }
}
