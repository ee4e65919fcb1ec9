/*
 * Runs one VPN connection to a CSTP gateway and reports its progress as VpnEvents. run starts
 * connect on the IO dispatcher. connect opens TLS, fetches groups and runs the XML login until a
 * webvpn cookie comes back. It then lets TunnelConnector send CONNECT, builds the TUN from the
 * answer's headers and moves packets until the reader ends. Events go through an unlimited
 * channel, and the published and handled counters let run wait until the collector has seen the
 * final event. disconnect may come from any thread: it sets cancelled, cancels the job and closes
 * open sockets, so blocked I/O ends and run reports a user-requested finish.
 */
package app.vpn.cstp

import app.logging.Logger
import app.settings.model.CertificateInfo
import app.settings.model.ConnectParams
import app.settings.model.ConnectionStatus
import app.settings.model.ErrorCode
import app.settings.model.Established
import app.settings.model.Failed
import app.settings.model.FinishEvent
import app.settings.model.GroupResolvedEvent
import app.settings.model.GroupsReceivedEvent
import app.settings.model.MfaRequiredEvent
import app.settings.model.ServerAddress
import app.settings.model.StateChangeEvent
import app.settings.model.TransportSwitchedEvent
import app.settings.model.TransportType
import app.settings.model.TunnelConfig
import app.settings.model.TunnelSession
import app.settings.model.VpnEvent
import app.settings.model.VpnException
import app.settings.model.VpnGroup
import app.vpn.engine.VpnEngine
import app.vpn.model.TunnelHandle
import app.vpn.model.TunnelHost
import com.valdero.vpn.api.VpnConnectionState
import java.io.BufferedInputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLEngine
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509ExtendedTrustManager
import kotlin.math.max
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/** Names of the login form fields the engine fills itself. */
internal val LOGIN_FIELDS = setOf("username", "password", "group_list", "secondary_password")

/**
 * &amp; is replaced last, so an escaped entity stays one level deep: &amp;lt; becomes the text
 * &lt; and is not decoded further into <.
 */
internal fun unescapeXml(text: String): String = text
    .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
    .replace("&amp;", "&")

/**
 * Numeric references are handled before the named ones. Each decimal &#NN; match is replaced by
 * what FormTransform(7) returns for it, then each hexadecimal &#xNN; through FormTransform(8), and
 * only then unescapeXml runs. A reference without its trailing semicolon matches neither pattern
 * and stays as it is.
 */
internal fun decodeXmlEntities(text: String): String {
    val decimal = Regex("&#(\\d+);").replace(text) { FormTransform(7)(it) as String }
    return unescapeXml(Regex("&#x([0-9a-fA-F]+);").replace(decimal) { FormTransform(8)(it) as String })
}

/**
 * CSTP (AnyConnect-compatible) engine: TLS to the gateway, XML form login with group choice,
 * `CONNECT /CSCOSSLC/tunnel`, then packets between the TUN and the gateway over TLS, or over the
 * legacy DTLS channel while it works. One instance runs one connection attempt.
 */
class CstpVpnEngine(@JvmField val logger: Logger) : VpnEngine {
    /**
     * Set to true only by disconnect and never reset, so an engine serves one attempt. run, the
     * uplink loop and openTlsSocket all check it.
     */
    @JvmField val cancelled = AtomicBoolean(false)
    /**
     * The CONNECT exchange leaves here what a DTLS start needs. sendConnect writes the master
     * secret, and tunnelConfig writes the session id and the port, with 0 meaning the gateway sent
     * no usable port.
     */
    @JvmField var dtlsMasterSecret: ByteArray? = null
    @JvmField var dtlsSessionId: ByteArray? = null
    @JvmField var dtlsPort: Int = 0

    /**
     * dtlsSession, tlsSocket, tun and job are Volatile because connect sets them on an IO thread
     * while disconnect and closeSockets read them from any thread.
     */
    @Volatile var dtlsSession: DtlsSession? = null
    @Volatile private var tlsSocket: SSLSocket? = null
    @Volatile private var tun: TunnelHandle? = null
    @Volatile private var job: Job? = null
    /** The socket being opened, so that [disconnect] can abort a connect or handshake blocked on it. */
    @Volatile private var opening: Socket? = null

    /**
     * Unlimited capacity, so trySend in publishState neither suspends nor fails for lack of room
     * while the channel is open.
     */
    private val events = Channel<VpnEvent>(Channel.UNLIMITED)
    /**
     * published counts the events sent, and handled counts the events whose emit has returned; the
     * difference is what the collector has not yet finished.
     */
    private val published = AtomicInteger()
    private val handled = AtomicInteger()

    /** The engine's events; the flow completes when [run] ends. */
    val eventFlow: Flow<VpnEvent> = flow {
        // handled rises only after emit returns, that is, after the collector has processed the
        // event. The loop ends when run closes the channel, which completes the flow. A second
        // collector would receive a share of the events, not a copy of them.
        for (event in events) {
            emit(event)
            handled.incrementAndGet()
        }
    }

    /**
     * tlsSocket?.isClosed != false is true both for a null socket and for a closed one, so in
     * either case a TransportSwitchedEvent is dropped.
     */
    fun publishState(event: VpnEvent) {
        // A DTLS close while the whole session ends is not a transport switch.
        if (event is TransportSwitchedEvent && tlsSocket?.isClosed != false) return
        // The count is raised before the send, so handled can never run ahead of published.
        published.incrementAndGet()
        events.trySend(event)
    }

    /** Suspends until the collector of [eventFlow] has handled every event published so far. */
    suspend fun awaitEventsHandled() {
        // Polls every 10 ms with no limit of its own, so callers bound the wait, as run does with
        // 2 s.
        while (handled.get() < published.get()) delay(10)
    }

    /**
     * Connects with [params] and runs the session until it ends; returns after the final event
     * (Failed or FinishEvent) has been handled by the collector of [eventFlow] (or 2 s passed).
     */
    suspend fun run(params: ConnectParams, host: TunnelHost) {
        // A plain DISCONNECTED finish, kept when connect returns normally and no disconnect was
        // requested.
        var last: VpnEvent = FinishEvent(ConnectionStatus.DISCONNECTED)
        try {
            coroutineScope {
                // The job is stored before cancelled is checked, so a disconnect racing with the
                // launch is caught either way: either disconnect sees the job and cancels it, or
                // this check does.
                val j = launch(Dispatchers.IO) { connect(params, host) }
                job = j
                if (cancelled.get()) j.cancel()
                j.join()
            }
            if (cancelled.get()) last = FinishEvent(ConnectionStatus.USER_REQUESTED)
        } catch (e: CancellationException) {
            // Cancellation of run's own coroutine is reported as user-requested and rethrown, so
            // the caller's cancellation carries on.
            last = FinishEvent(ConnectionStatus.USER_REQUESTED)
            throw e
        } catch (e: Throwable) {
            // Any failure after disconnect, typically an IOException from a socket it closed,
            // counts as user-requested rather than Failed. Otherwise toVpnException maps the
            // throwable to an error code.
            last = if (cancelled.get()) FinishEvent(ConnectionStatus.USER_REQUESTED) else Failed(toVpnException(e))
            logger.logWarn(TAG, "Connection ended: ${e.javaClass.simpleName}: ${e.message}")
        } finally {
            // Order in this finally: sockets and TUN close first, then the final event is
            // published. The channel is then closed so eventFlow completes, and run waits at most
            // 2 s for the collector.
            closeSockets()
            runCatching { tun?.close() }
            tun = null
            publishState(last)
            events.close()
            withTimeoutOrNull(2_000) { awaitEventsHandled() }
        }
    }

    /** The connect sequence and the session; see [run]. */
    suspend fun connect(params: ConnectParams, host: TunnelHost) {
        publishState(StateChangeEvent(VpnConnectionState.Connecting))
        // The socket from TlsAuthCoroutine carries the login. It is put in tlsSocket at once so
        // that disconnect can close it from then on.
        val authSocket = runLambda<SSLSocket>(TlsAuthCoroutine(this, params, TlsOptions(), host, null))
        tlsSocket = authSocket

        publishState(StateChangeEvent(VpnConnectionState.LoadingVpnGroups))
        // The groups from the logon page come first. When that list is empty, the groups parsed
        // from the first auth form replace it.
        var groups = runLambda<List<VpnGroup>>(LogonFetchCoroutine(this, params, host, null))
        publishState(StateChangeEvent(VpnConnectionState.Authenticating))
        // The answer to the init request is the first auth form. It is parsed once here and handed
        // to authenticate, so the login does not start over.
        var response = exchange(authSocket, params, "POST", "/", initRequest(params))
        var form = parseAuthForm(response.body)
        if (groups.isEmpty()) groups = form.groups
        // Looked up after the fallback, so the default may come from either source.
        val defaultGroupId = groups.firstOrNull { it.isDefault }?.id
        publishState(GroupsReceivedEvent(groups, defaultGroupId))
        // The group is null when neither source lists any; authenticate then leaves select fields
        // unanswered and sends no group-select.
        val group = selectGroup(groups, defaultGroupId, params, host)
        group?.let { publishState(StateChangeEvent(VpnConnectionState.ApplyingVpnGroup(it.displayName))) }

        val auth = authenticate(authSocket, params, group, response, form)
        publishState(StateChangeEvent(VpnConnectionState.ReceivingConfiguration))
        // The socket TunnelConnector returns may differ from the auth socket. tlsSocket is updated
        // so that disconnect and the final close reach the one carrying the tunnel.
        val holder = TunnelConnector(this, authSocket, params, auth, host).run()
        tlsSocket = holder.socket
        val config = holder.config

        publishState(StateChangeEvent(VpnConnectionState.CreatingTunnel))
        // A null handle aborts the attempt with TUN_ESTABLISH_FAILED. On success the handle is
        // stored in tun so that run's finally closes it.
        val handle = host.establishTun(config)
            ?: throw VpnException(ErrorCode.TUN_ESTABLISH_FAILED, "establishTun returned null")
        tun = handle

        // DTLS is tried only when the user asked for it and CONNECT supplied both a session id and
        // a port. A null result falls back to TLS unless forceDtls is set.
        val dtls = if (params.useDtls && config.dtlsAvailable) {
            runLambda<DtlsSession?>(DtlsStartCoroutine(this, params, host, null))
        } else null
        if (dtls == null && params.useDtls && params.forceDtls) {
            throw VpnException(ErrorCode.DTLS_FAILED, "DTLS required (force) but not established")
        }
        dtlsSession = dtls
        val transport = if (dtls != null) TransportType.DTLS else TransportType.TLS
        logger.logInfo(TAG, "Tunnel up: ${config.assignedAddress}/${config.assignedPrefixLength} via $transport")
        // Established is published before the packet loops start, with the transport chosen above.
        publishState(Established(TunnelSession(config, transport)))

        // The loops get their own scope with a SupervisorJob instead of a child of this coroutine,
        // so one failing loop does not cancel the others. The finally cancels the whole scope when
        // the session ends or throws.
        val loops = CoroutineScope(Dispatchers.IO + SupervisorJob())
        try {
            if (dtls != null) {
                TunnelLauncher(config, dtls, handle, holder.socket, this).run(loops)
            } else {
                runTunnelLoop(config, handle, holder.socket, loops)
            }
        } finally {
            loops.cancel()
        }
    }

    /**
     * The gateway group to log in with: the saved one unless asked every time, the only one,
     * or the user's choice through the host. Null when the gateway offers no groups.
     */
    suspend fun selectGroup(
        groups: List<VpnGroup>?,
        defaultGroupId: String?,
        params: ConnectParams?,
        host: TunnelHost?,
    ): VpnGroup? {
        // Null params or host are treated the same as no groups.
        if (groups.isNullOrEmpty() || params == null || host == null) return null
        val saved = groups.firstOrNull { it.id == params.savedGroupName }
        // Example: if askGroupEveryTime is false and savedGroupName matches group B, B is used
        // without asking. With no match but exactly one group, that group is used. With several
        // groups and no match, or with askGroupEveryTime set, the host asks.
        val auto = if (!params.askGroupEveryTime) saved ?: groups.singleOrNull() else null
        if (auto != null) {
            publishState(GroupResolvedEvent(auto, true))
            return auto
        }
        // requestGroupSelection returns a group id. Null means the user cancelled, and an id not
        // in the list is rejected instead of being sent to the gateway.
        val chosen = host.requestGroupSelection(groups, defaultGroupId)
            ?: throw VpnException(ErrorCode.GROUP_SELECTION_CANCELLED, "Group selection cancelled")
        val group = groups.firstOrNull { it.id == chosen }
            ?: throw VpnException(ErrorCode.GROUP_NOT_ALLOWED, "Unknown group $chosen")
        publishState(GroupResolvedEvent(group, false))
        return group
    }

    /** TLS-only session: TUN → STF frames, the TLS reader and keepalive, until the reader ends. */
    suspend fun runTunnelLoop(config: TunnelConfig, handle: TunnelHandle, socket: SSLSocket, scope: CoroutineScope) {
        // Read timeout is the longer of DPD and keepalive plus 20 s, and at least 35 s. Example:
        // DPD 30 and keepalive 20 give 50 s; DPD 10 and keepalive 5 give 30 s, raised to 35 s. A
        // gateway silent that long makes a blocking read on the socket throw
        // SocketTimeoutException.
        val timeoutMs = (max(config.dpdSeconds, config.keepaliveSeconds) + 20).coerceAtLeast(35) * 1000
        runCatching { socket.soTimeout = timeoutMs }
        // Keepalive tick is the shorter of the two intervals, at least 5 s: with 30 and 20 it
        // ticks every 20 s.
        val tickMs = minOf(config.dpdSeconds, config.keepaliveSeconds).coerceAtLeast(5) * 1000L
        val writer = socket.outputStream
        // rx and tx count payload bytes received and sent. The reader adds to rx, and
        // KeepaliveLoop gets both counters.
        val rx = AtomicLong()
        val tx = AtomicLong()
        val input = handle.input
        val uplink = scope.launch {
            // A 32 KiB buffer; each TUN read is wrapped whole into one STF frame.
            val buf = ByteArray(32 * 1024)
            try {
                while (isActive && !cancelled.get()) {
                    val n = input.read(buf)
                    // End of the TUN stream stops the uplink; a zero-length read is skipped.
                    if (n < 0) break
                    if (n == 0) continue
                    // Writes happen under a lock on the writer because the reader and keepalive
                    // loops get the same stream. The lock keeps a frame's bytes from interleaving
                    // with theirs.
                    synchronized(writer) {
                        writer.write(StfFrames.wrapFrame(buf, 0, n))
                        writer.flush()
                    }
                    tx.addAndGet(n.toLong())
                }
            } catch (ignored: IOException) {
            }
        }
        // MasterReaderLoop gets the socket input buffered at 32 KiB, the TUN output, the rx
        // counter and the shared writer.
        val reader = scope.launch {
            MasterReaderLoop(this@CstpVpnEngine, BufferedInputStream(socket.inputStream, 32 * 1024),
                handle.output as FileOutputStream, rx, writer).run(this)
        }
        val keepalive = scope.launch {
            KeepaliveLoop(this@CstpVpnEngine, tickMs, AtomicBoolean(false), writer, rx, tx, null).run(this)
        }
        // The reader sets the session's lifetime: once it returns, the uplink and keepalive are
        // cancelled and runTunnelLoop returns.
        reader.join()
        uplink.cancel()
        keepalive.cancel()
    }

    /**
     * Opens a TLS socket to the gateway, protected from the tunnel; checks the certificate against
     * the platform trust store and the host name, and (for the first, [useMasterTls], socket)
     * reports it as [CertificateInfo].
     */
    fun openTlsSocket(
        params: ConnectParams,
        retryPolicy: TlsOptions,
        authContext: TunnelHost,
        useMasterTls: Boolean,
        tag: String,
    ): SSLSocket {
        val server = params.profile.server
        val port = params.profile.port
        // tcpTimeout is in seconds, and a value under 1 becomes 1 s. The same value bounds the
        // connect and, through soTimeout, each read during the handshake.
        val timeoutMs = params.tcpTimeout.coerceAtLeast(1) * 1000
        val raw = Socket()
        // opening is set before connect so closeSockets can close the raw socket while connect
        // blocks. If a disconnect came first, the socket is closed here and connect fails at once;
        // run then reports USER_REQUESTED because cancelled is set.
        opening = raw
        if (cancelled.get()) raw.close()
        // A false result from protect is only logged, and the connect goes ahead.
        if (!authContext.protect(raw)) logger.logWarn(TAG, "protect(Socket) returned false ($tag)")
        try {
            // Failures map to error codes by type: UnknownHostException to DNS_FAILED,
            // SocketTimeoutException to CONNECT_TIMEOUT, and any other IOException to
            // SERVER_UNREACHABLE. The specific catches come first because both are IOExceptions.
            raw.connect(InetSocketAddress(server, port), timeoutMs)
        } catch (e: UnknownHostException) {
            raw.close()
            throw VpnException(ErrorCode.DNS_FAILED, "Cannot resolve $server", e)
        } catch (e: SocketTimeoutException) {
            raw.close()
            throw VpnException(ErrorCode.CONNECT_TIMEOUT, "Connect to $server:$port timed out", e)
        } catch (e: IOException) {
            raw.close()
            throw VpnException(ErrorCode.SERVER_UNREACHABLE, "Connect to $server:$port failed: ${e.message}", e)
        }
        // A new recording trust manager for each socket, so chain and failure describe this
        // handshake only.
        val trust = RecordingTrustManager()
        val context = SSLContext.getInstance("TLS")
        context.init(null, arrayOf(trust), null)
        // Layered over the connected socket with autoClose true, so closing ssl also closes raw.
        val ssl = context.socketFactory.createSocket(raw, server, port, true) as SSLSocket
        ssl.sslParameters = ssl.sslParameters.apply {
            // HTTPS endpoint identification makes the handshake check the certificate against the
            // server name. Only protocols that appear both in TlsOptions and in the socket's
            // supported list are enabled.
            endpointIdentificationAlgorithm = "HTTPS"
            protocols = retryPolicy.protocols.filter { it in ssl.supportedProtocols }.toTypedArray()
        }
        ssl.soTimeout = timeoutMs
        try {
            ssl.startHandshake()
        } catch (e: IOException) {
            // On a failed handshake the trust manager tells a certificate rejection apart from
            // other errors. If it recorded a failure, including a host-name mismatch reported by
            // the platform manager, the leaf certificate is published as untrusted and
            // CERT_UNTRUSTED is thrown.
            runCatching { ssl.close() }
            val failure = trust.failure
            if (failure != null) {
                trust.chain?.firstOrNull()?.let { publishState(certificateInfo(it, false)) }
                throw VpnException(ErrorCode.CERT_UNTRUSTED, "Server certificate rejected: ${failure.message}", failure)
            }
            throw VpnException(ErrorCode.TLS_HANDSHAKE_FAILED, "TLS handshake failed: ${e.message}", e)
        }
        // Only the master socket reports a trusted certificate, so later sockets to the same
        // gateway do not repeat the event.
        if (useMasterTls) trust.chain?.firstOrNull()?.let { publishState(certificateInfo(it, true)) }
        logger.logInfo(TAG, "TLS ($tag) to $server:$port: ${ssl.session.protocol} ${ssl.session.cipherSuite}")
        return ssl
    }

    /**
     * Sends CONNECT for [cookie] on [socket] and turns the `X-CSTP-*` / `X-DTLS-*` answer into a
     * [TunnelConfig]; a refusal throws [AuthException].
     */
    fun sendConnect(socket: SSLSocket, params: ConnectParams, cookie: String, tunnelPath: String, tag: String): TunnelConfig {
        // Each header ends with CRLF, and a blank line closes the block. The MTU values are fixed,
        // and the cookie is the one the login returned.
        val request = StringBuilder()
            .append("CONNECT ").append(tunnelPath).append(" HTTP/1.1\r\n")
            .append("Host: ").append(params.profile.server).append("\r\n")
            .append("User-Agent: ").append(USER_AGENT).append("\r\n")
            .append("Cookie: webvpn=").append(cookie).append("\r\n")
            .append("X-CSTP-Version: 1\r\n")
            .append("X-CSTP-Hostname: android\r\n")
            .append("X-CSTP-Address-Type: IPv4\r\n")
            .append("X-CSTP-Base-MTU: 1400\r\n")
            .append("X-CSTP-MTU: 1300\r\n")
        if (params.useDtls) {
            // Each CONNECT draws a fresh 48-byte random master secret and keeps it in
            // dtlsMasterSecret, so the DTLS start uses the same secret the gateway received. Each
            // byte is formatted by FormTransform(14), and the results are joined with no
            // separator.
            val secret = ByteArray(48).also { SecureRandom().nextBytes(it) }
            dtlsMasterSecret = secret
            request.append("X-DTLS-Master-Secret: ")
                .append(secret.joinToString("") { FormTransform(14)(it) as String }).append("\r\n")
                .append("X-DTLS-CipherSuite: ").append(DtlsSession.CIPHER_SUITE_HEADER).append("\r\n")
        }
        request.append("\r\n")
        val out = socket.outputStream
        out.write(request.toString().toByteArray())
        out.flush()
        val input = socket.inputStream
        // The status line and headers are read byte by byte, so nothing past the header block is
        // taken from the stream that will carry tunnel frames.
        val status = readLine(input) ?: throw AuthException("connection closed")
        val headers = readHeaders(input)
        logger.logInfo(TAG, "CONNECT ($tag): $status")
        // The second word of the status line is the code: HTTP/1.1 200 OK gives 200. Any other
        // code, or an unparsable line, throws AuthException with the whole status line.
        val code = status.split(' ').getOrNull(1)?.toIntOrNull()
        if (code != 200) throw AuthException(status)
        return tunnelConfig(headers)
    }

    /** Blocking part of [LogonFetchCoroutine]. */
    internal fun logonGroups(params: ConnectParams, host: TunnelHost): List<VpnGroup> {
        // The logon page is fetched over a separate socket opened just for it, not over the master
        // socket.
        val socket = openTlsSocket(params, TlsOptions(), host, false, "logon")
        try {
            val page = exchange(socket, params, "GET", "/", null).body
            // Options use the same pattern as parseAuthForm but go through FormTransform(5).
            // Entries it maps to null are dropped, and of entries sharing an id the first is kept.
            return Regex("<option([^>]*)>([^<]*)</option>", RegexOption.IGNORE_CASE).findAll(page)
                .mapNotNull { FormTransform(5)(it) as VpnGroup? }
                .distinctBy { it.id }
                .toList()
        } finally {
            // The logon socket is always closed, even when the request or the parsing fails.
            runCatching { socket.close() }
        }
    }

    override fun disconnect() {
        // Only the first call does anything. The compareAndSet also makes run report
        // USER_REQUESTED from then on.
        if (!cancelled.compareAndSet(false, true)) return
        logger.logInfo(TAG, "Disconnect requested")
        // A DISCONNECT control frame is sent first, under a lock on the socket's output stream.
        // Any failure there is ignored because the sockets are closed next anyway.
        tlsSocket?.let { s ->
            runCatching {
                synchronized(s.outputStream) {
                    s.outputStream.write(StfFrames.control(StfFrames.DISCONNECT))
                    s.outputStream.flush()
                }
            }
        }
        // The job is cancelled first, but blocking socket reads do not react to coroutine
        // cancellation; closing the sockets is what unblocks them.
        job?.cancel()
        closeSockets()
    }

    /** Closes the TLS and DTLS sockets: the session ends, and the service reconnects. */
    fun closeSockets() {
        // Also called from run's finally, so opening, tlsSocket and dtlsSession may each be null
        // or already closed.
        runCatching { opening?.close() }
        closeTls()
        // dtlsSession is cleared before the close, so a second call does not close the same
        // session again.
        dtlsSession?.let { d ->
            dtlsSession = null
            runCatching { d.close() }
        }
    }

    internal fun closeTls() {
        runCatching { tlsSocket?.close() }
    }

    private fun authenticate(
        socket: SSLSocket,
        params: ConnectParams,
        group: VpnGroup?,
        firstResponse: HttpResponse,
        firstForm: AuthForm,
    ): AuthResult {
        // Up to 10 rounds of form and reply. Each round either finishes with a cookie, fails, or
        // answers the fields and parses the next form. Example: a username and password form gets
        // a reply, the next form asks for secondary_password and gets the MFA code, and the form
        // after that is complete.
        var response = firstResponse
        var form = firstForm
        var passwordSent = false
        var secondarySent = false
        repeat(10) {
            // Cookie sources in order: a webvpn Set-Cookie on the last answer, then the form's
            // cookie (parseAuthForm always leaves it null), then its session-token.
            val cookie = response.cookie("webvpn") ?: form.cookie ?: form.sessionToken
            // Done when the form type is complete, or when the auth id is success and a cookie
            // exists. A complete form with no cookie at all is a protocol error.
            if (form.type == "complete" || (form.authId == "success" && cookie != null)) {
                if (cookie == null) throw VpnException(ErrorCode.PROTOCOL_ERROR, "Login completed without a cookie")
                logger.logInfo(TAG, "Authenticated as ${params.profile.username}")
                return AuthResult(listOf(AuthResult.Cookie("webvpn", cookie)))
            }
            // An error shown before any password was sent does not stop the login. After the
            // password has gone out, it fails the login with the gateway's text.
            if (form.errorText != null && passwordSent) {
                throw VpnException(ErrorCode.AUTH_FAILED, form.errorText)
            }
            // Any field the engine cannot fill stops the login instead of sending a partial reply.
            // The field names are joined through FormTransform(10) for the message.
            if (form.unsupportedRequiredFields.isNotEmpty()) {
                throw VpnException(ErrorCode.UNSUPPORTED_AUTH_FORM,
                    "Unsupported fields: " + form.unsupportedRequiredFields.joinToString { FormTransform(10)(it) as String })
            }
            val answers = StringBuilder()
            for (field in form.fields) {
                val value = when {
                    field.name == form.secondaryFieldName -> {
                        val code = params.mfaCode
                        // The code is sent at most once. If no code is configured, or the gateway
                        // asks a second time, MfaRequiredEvent is published and the attempt ends
                        // with MFA_REQUIRED.
                        if (code == null || secondarySent) {
                            publishState(MfaRequiredEvent)
                            throw VpnException(ErrorCode.MFA_REQUIRED, form.banner ?: "Second factor required")
                        }
                        secondarySent = true
                        String(code)
                    }
                    field.type == "password" -> {
                        // The password is sent at most once. A later form that asks for a password
                        // again is treated as a refusal and fails with AUTH_FAILED, using the
                        // banner if there is one.
                        if (passwordSent) throw VpnException(ErrorCode.AUTH_FAILED, form.banner?.trim() ?: "Login failed")
                        passwordSent = true
                        String(params.password)
                    }
                    // A select field gets the chosen group's id, or is left out when there is no
                    // group. Fields matched by no branch, such as hidden or submit ones, send
                    // nothing because continue skips the append.
                    field.type == "select" -> group?.id ?: continue
                    field.name == "username" -> params.profile.username
                    else -> continue
                }
                // Values are XML-escaped; the field name is inserted as it appeared in the form.
                answers.append('<').append(field.name).append('>').append(escapeXml(value))
                    .append("</").append(field.name).append('>')
            }
            val body = StringBuilder(XML_HEAD)
                .append("<config-auth client=\"vpn\" type=\"auth-reply\">")
                .append("<version who=\"vpn\">v9</version><device-id>android</device-id>")
                .append("<auth>").append(answers).append("</auth>")
            // The group is sent both as the select answer and in group-select. The form's opaque
            // block is echoed back unchanged.
            group?.let { body.append("<group-select>").append(escapeXml(it.id)).append("</group-select>") }
            form.opaqueBlock?.let { body.append(it) }
            body.append("</config-auth>")
            response = exchange(socket, params, "POST", "/auth", body.toString())
            // Any answer other than 200 to a reply ends the login.
            if (response.status != 200) throw VpnException(ErrorCode.AUTH_FAILED, "Login refused: HTTP ${response.status}")
            form = parseAuthForm(response.body)
        }
        // Reached only when ten rounds pass without completion.
        throw VpnException(ErrorCode.PROTOCOL_ERROR, "Login did not complete")
    }

    private fun initRequest(params: ConnectParams): String =
        XML_HEAD + "<config-auth client=\"vpn\" type=\"init\"><version who=\"vpn\">v9</version>" +
            "<device-id>android</device-id><group-access>https://${params.profile.server}:${params.profile.port}" +
            "</group-access></config-auth>"

    internal fun parseAuthForm(xml: String): AuthForm {
        // tag takes the first element of that name anywhere in the document, matched non-greedily
        // across lines, then trimmed and entity-decoded. attr takes the attribute from the first
        // such element that carries it. Both return null when nothing matches.
        fun tag(name: String) = Regex("<$name(?:\\s[^>]*)?>(.*?)</$name>", RegexOption.DOT_MATCHES_ALL)
            .find(xml)?.groupValues?.get(1)?.let { decodeXmlEntities(it.trim()) }
        fun attr(element: String, name: String) = Regex("<$element\\s[^>]*$name=\"([^\"]*)\"").find(xml)?.groupValues?.get(1)
        val inputs = Regex("<input([^>]*)/?>", RegexOption.IGNORE_CASE).findAll(xml)
            .map { FormTransform(2)(it) as FormField }
        val selects = Regex("<select([^>]*)>", RegexOption.IGNORE_CASE).findAll(xml)
            .map { FormTransform(3)(it) as FormField }
        // All inputs come before all selects in fields, whatever their order in the XML, and
        // FormTransform(4) decides which ones are kept.
        val fields = (inputs + selects).filter { FormTransform(4)(it) as Boolean }.toList()
        val groups = Regex("<option([^>]*)>([^<]*)</option>", RegexOption.IGNORE_CASE).findAll(xml)
            .mapNotNull { FormTransform(0)(it) as VpnGroup? }.toList()
        val secondary = fields.firstOrNull { it.name == "secondary_password" }
        // Unsupported means a kept field that is not hidden, submit, password or select and whose
        // name is not in LOGIN_FIELDS. Example: a text field named answer is unsupported, while
        // one named username is not.
        val unsupported = fields.filter {
            it.type != "hidden" && it.type != "submit" && it.name !in LOGIN_FIELDS && it.type != "password" && it.type != "select"
        }
        return AuthForm(
            type = attr("config-auth", "type") ?: "",
            authId = attr("auth", "id"),
            opaqueBlock = Regex("<opaque[^>]*>.*?</opaque>", RegexOption.DOT_MATCHES_ALL).find(xml)?.value,
            groups = groups,
            defaultGroupId = groups.firstOrNull { it.isDefault }?.id,
            errorId = attr("error", "id"),
            errorText = tag("error"),
            banner = tag("message") ?: tag("banner"),
            sessionToken = tag("session-token"),
            cookie = null,
            fields = fields,
            requiresSecondaryPassword = secondary != null,
            secondaryFieldName = secondary?.name,
            unsupportedRequiredFields = unsupported,
        )
    }

    private fun tunnelConfig(headers: Map<String, List<String>>): TunnelConfig {
        // readHeaders stores names lower-cased, so lookups lower-case too. one takes the first
        // value, and all takes every value of a repeated header.
        fun one(name: String) = headers[name.lowercase()]?.firstOrNull()
        fun all(name: String) = headers[name.lowercase()].orEmpty()
        val address = one("X-CSTP-Address")
            ?: throw VpnException(ErrorCode.CONFIG_INVALID, "No X-CSTP-Address in CONNECT answer")
        val netmask = one("X-CSTP-Netmask")
        // The session id is hex with two characters per byte, so A1B2 gives 2 bytes. An odd length
        // drops the last character, and a pair that is not hex throws NumberFormatException.
        dtlsSessionId = one("X-DTLS-Session-ID")?.let { hex -> ByteArray(hex.length / 2) { hex.substring(2 * it, 2 * it + 2).toInt(16).toByte() } }
        // A missing or unparsable port becomes 0, and with a 0 port dtlsAvailable is false.
        dtlsPort = one("X-DTLS-Port")?.toIntOrNull() ?: 0
        // Without split-include routes, all traffic goes to the tunnel, and route drops IPv6
        // entries. Missing DPD and keepalive values default to 30 s and 20 s, and a missing
        // netmask gives a /32.
        val config = TunnelConfig(
            assignedAddress = address,
            assignedNetmask = netmask,
            assignedPrefixLength = netmask?.let(::prefixLength) ?: 32,
            dnsServers = all("X-CSTP-DNS"),
            searchDomains = one("X-CSTP-Default-Domain")?.split(' ', ',')?.filter { it.isNotBlank() }.orEmpty(),
            includeRoutes = all("X-CSTP-Split-Include").mapNotNull(::route),
            excludeRoutes = all("X-CSTP-Split-Exclude").mapNotNull(::route),
            defaultRouteToTunnel = all("X-CSTP-Split-Include").isEmpty(),
            mtu = one("X-CSTP-MTU")?.toIntOrNull() ?: 0,
            dpdSeconds = one("X-CSTP-DPD")?.toIntOrNull() ?: 30,
            keepaliveSeconds = one("X-CSTP-Keepalive")?.toIntOrNull() ?: 20,
            sessionCookiePresent = true,
            dtlsAvailable = dtlsSessionId != null && dtlsPort > 0,
        )
        // An MTU that is missing, unparsable or not positive is replaced by
        // TunnelConfig.withDefaultMtu.
        return if (config.mtu <= 0) TunnelConfig.withDefaultMtu(config) else config
    }

    /** One HTTP request/answer on the auth socket (read without buffering past the answer). */
    private fun exchange(socket: SSLSocket, params: ConnectParams, method: String, path: String, body: String?): HttpResponse {
        // The body length is counted in encoded bytes rather than characters, so Content-Length
        // stays right for non-ASCII text.
        val bytes = body?.toByteArray() ?: ByteArray(0)
        val head = StringBuilder("$method $path HTTP/1.1\r\nHost: ${params.profile.server}\r\n")
            .append("User-Agent: $USER_AGENT\r\nAccept: */*\r\nX-Transcend-Version: 1\r\nX-Aggregate-Auth: 1\r\n")
        if (body != null) head.append("Content-Type: application/x-www-form-urlencoded\r\nContent-Length: ${bytes.size}\r\n")
        head.append("\r\n")
        val out = socket.outputStream
        // Head and body go out in one write.
        out.write(head.toString().toByteArray() + bytes)
        out.flush()
        val input = socket.inputStream
        val status = readLine(input) ?: throw VpnException(ErrorCode.PROTOCOL_ERROR, "Gateway closed the connection")
        val headers = readHeaders(input)
        logger.logInfo(TAG, "$method $path: $status [${headers.entries.joinToString("; ") { FormTransform(13)(it) as String }}]")
        // Reads at most Content-Length bytes. A missing or unparsable length means an empty body,
        // and an early end of stream keeps whatever arrived.
        val length = headers["content-length"]?.firstOrNull()?.trim()?.toIntOrNull() ?: 0
        val content = ByteArray(length)
        var n = 0
        while (n < length) {
            val r = input.read(content, n, length - n)
            if (r < 0) break
            n += r
        }
        // A status line that cannot be parsed gives status 0.
        return HttpResponse(status.split(' ').getOrNull(1)?.toIntOrNull() ?: 0, headers, String(content, 0, n))
    }

    internal class HttpResponse(val status: Int, val headers: Map<String, List<String>>, val body: String) {
        /**
         * Example: a Set-Cookie value of webvpn=xyz; Secure gives xyz. An empty value counts as
         * absent.
         */
        fun cookie(name: String): String? = headers["set-cookie"].orEmpty()
            .map { it.substringBefore(';') }
            .firstOrNull { it.substringBefore('=').trim() == name }
            ?.substringAfter('=')?.takeIf { it.isNotEmpty() }
    }

    private fun readHeaders(input: InputStream): Map<String, List<String>> {
        val headers = LinkedHashMap<String, MutableList<String>>()
        while (true) {
            val line = readLine(input) ?: break
            if (line.isEmpty()) break
            val colon = line.indexOf(':')
            // Lines without a colon, or starting with one, are skipped. A repeated name collects
            // all its values in order.
            if (colon <= 0) continue
            headers.getOrPut(line.substring(0, colon).trim().lowercase()) { mutableListOf() }
                .add(line.substring(colon + 1).trim())
        }
        return headers
    }

    /**
     * Reads one byte at a time with no buffer, so the stream is left just after the line. Each
     * byte becomes one char, and a CR before the LF is removed. Returns null only at end of stream
     * when nothing was read.
     */
    private fun readLine(input: InputStream): String? {
        val line = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0) return if (line.isEmpty()) null else line.toString()
            if (c == '\n'.code) return line.toString().trimEnd('\r')
            line.append(c.toChar())
        }
    }

    private fun certificateInfo(cert: X509Certificate, trusted: Boolean): CertificateInfo {
        // SHA-256 over the DER encoding; each byte is formatted by FormTransform(15), and the
        // results are joined with colons.
        val digest = MessageDigest.getInstance("SHA-256").digest(cert.encoded)
        return CertificateInfo(cert.subjectX500Principal.name, digest.joinToString(":") { FormTransform(15)(it) as String }, trusted)
    }

    /**
     * SocketTimeoutException and SSLException are IOExceptions too, so they must be matched before
     * the general IOException branch.
     */
    private fun toVpnException(e: Throwable): VpnException = when (e) {
        is VpnException -> e
        is SocketTimeoutException -> VpnException(ErrorCode.CONNECT_TIMEOUT, e.message, e)
        is SSLException -> VpnException(ErrorCode.TLS_HANDSHAKE_FAILED, e.message, e)
        is IOException -> VpnException(ErrorCode.SERVER_DISCONNECTED, e.message, e)
        else -> VpnException(ErrorCode.UNKNOWN, "${e.javaClass.simpleName}: ${e.message}", e)
    }

    /** Runs one of the coroutine bodies written as SuspendLambda classes in this coroutine. */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> runLambda(body: Any): T = coroutineScope {
        (body as suspend CoroutineScope.() -> T).invoke(this)
    }

    /** Delegates to the platform trust managers and keeps the chain and any failure. */
    private class RecordingTrustManager : X509ExtendedTrustManager() {
        /**
         * The first X509ExtendedTrustManager from the default factory; initialising it with a null
         * KeyStore selects the platform's default trust anchors.
         */
        private val platform = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }
            .trustManagers.filterIsInstance<X509ExtendedTrustManager>().first()
        @Volatile var chain: Array<X509Certificate>? = null
        @Volatile var failure: CertificateException? = null

        private fun check(chain: Array<X509Certificate>, block: () -> Unit) {
            // The chain is recorded before the check, so openTlsSocket has it whether the check
            // passes or fails. A failure is stored and rethrown, so the handshake still aborts.
            this.chain = chain
            try {
                block()
            } catch (e: CertificateException) {
                failure = e
                throw e
            }
        }

        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String, socket: Socket) =
            check(chain) { platform.checkServerTrusted(chain, authType, socket) }

        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String, engine: SSLEngine) =
            check(chain) { platform.checkServerTrusted(chain, authType, engine) }

        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) =
            check(chain) { platform.checkServerTrusted(chain, authType) }

        /**
         * This side never checks client certificates; all three client checks throw.
         */
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String, socket: Socket) =
            throw CertificateException("client side not supported")

        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String, engine: SSLEngine) =
            throw CertificateException("client side not supported")

        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) =
            throw CertificateException("client side not supported")

        override fun getAcceptedIssuers(): Array<X509Certificate> = platform.acceptedIssuers
    }

    companion object {
        private const val TAG = "CstpVpnEngine"
        private const val USER_AGENT = "AnyConnect Android 4.10"
        private const val XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"

        /** CONNECT paths tried on fresh sockets. */
        @JvmField val tunnelPaths: List<String> = listOf("/CSCOSSLC/tunnel")

        /** Blocking body of [LogonFetchCoroutine]: the groups the gateway's logon page offers. */
        @JvmStatic
        fun fetchGroups(engine: CstpVpnEngine, p: ConnectParams, host: TunnelHost): List<VpnGroup> =
            engine.logonGroups(p, host)

        private fun escapeXml(text: String): String = text.replace("&", "&amp;").replace("<", "&lt;")
            .replace(">", "&gt;").replace("\"", "&quot;")

        private fun prefixLength(mask: String): Int? {
            if (!mask.contains('.')) return mask.toIntOrNull()
            val parts = mask.split('.').mapNotNull { it.toIntOrNull() }
            if (parts.size != 4) return null
            return parts.sumOf { Integer.bitCount(it and 0xFF) }
        }

        private fun route(spec: String): ServerAddress? {
            val address = spec.substringBefore('/').trim()
            if (address.contains(':')) return null
            val prefix = if (spec.contains('/')) prefixLength(spec.substringAfter('/').trim()) else 32
            return prefix?.let { ServerAddress(address, it) }
        }
    }
}
