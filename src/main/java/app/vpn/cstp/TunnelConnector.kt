/*
 * Opens the CSTP tunnel by first sending CONNECT on the already-authenticated socket with the
 * first cookie candidate. If that raises AuthException, it closes that socket and tries each
 * candidate across every tunnel path, each on a new TLS socket. The first accepted CONNECT returns
 * a TunnelHolder that owns the socket it succeeded on. Each rejection is logged and appended to a
 * failure summary, which becomes the VpnException message when every attempt fails.
 */
package app.vpn.cstp

import app.settings.model.ConnectParams
import app.settings.model.ErrorCode
import app.settings.model.VpnException
import javax.net.ssl.SSLSocket
import app.vpn.model.TunnelHost

class TunnelConnector(
    private val engine: CstpVpnEngine,
    private val socket: SSLSocket,
    private val connectRequest: ConnectParams,
    private val candidates: AuthResult,
    private val authContext: TunnelHost
) {
    suspend fun run(): TunnelHolder {
        val connectRequest = connectRequest
        val connectFailures = StringBuilder()

        // first() throws NoSuchElementException if cookies is empty, and only AuthException is
        // caught below, so any other error from sendConnect propagates to the caller.
        val primaryCandidate = candidates.cookies.first()
        try {
            val sessionResponse = engine.sendConnect(
                    socket = socket,
                    params = connectRequest,
                    cookie = primaryCandidate.host,
                    tunnelPath = "/CSCOSSLC/tunnel",
                    tag = "reused/${primaryCandidate.label}",
                )
            return TunnelHolder(socket, sessionResponse)
        } catch (primaryAuthError: AuthException) {
            val primaryLabel = primaryCandidate.label
            val primaryMessage = primaryAuthError.message
            connectFailures.append("[reused/$primaryLabel/CSCOSSLC/tunnel: $primaryMessage] ")
            val reason = primaryAuthError.message
            val warnText = "CSTP reused/${primaryCandidate.label} /CSCOSSLC/tunnel failed ($reason)"
            engine.logger.logWarn("CstpVpnEngine", warnText)
        }

        // The reused socket was rejected: close it and retry on fresh sockets
        // for every candidate and tunnel path.
        runCatching { socket.close() }

        // The primary candidate is tried again here on fresh sockets, in candidate-major order:
        // with two cookies and three paths, cookie 1 runs over all three paths before cookie 2,
        // for up to six sockets.
        for (candidate in candidates.cookies) {
            val sid = candidate.label
            val cookieValue = candidate.host
            for (path in CstpVpnEngine.tunnelPaths) {
                val freshSocket = engine.openTlsSocket(
                    params = connectRequest,
                    retryPolicy = TlsOptions(),
                    authContext = authContext,
                    useMasterTls = false,
                    tag = "fresh/${sid}",
                )
                try {
                    val sessionResponse = engine.sendConnect(
                        socket = freshSocket,
                        params = connectRequest,
                        cookie = cookieValue,
                        tunnelPath = path,
                        tag = "fresh/${sid}",
                    )
                    return TunnelHolder(freshSocket, sessionResponse)
                } catch (freshAuthError: AuthException) {
                    connectFailures.append("[fresh/${sid}${path}: ${freshAuthError.message}] ")
                    engine.logger.logWarn(
                        "CstpVpnEngine",
                        "CSTP fresh/${sid} ${path} failed (${freshAuthError.message})",
                    )
                    // Only a rejected fresh socket is closed here; failures from openTlsSocket and
                    // non-auth errors escape the loop.
                    runCatching { freshSocket.close() }
                }
            }
        }
        throw VpnException(
            ErrorCode.NATIVE,
            "CSTP CONNECT rejected on all paths/cookies: $connectFailures",
            null
        )
    }
}
