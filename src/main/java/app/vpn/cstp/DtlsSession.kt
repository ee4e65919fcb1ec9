package app.vpn.cstp

import app.logging.Logger
import java.io.IOException
import java.net.DatagramSocket
import java.security.SecureRandom
import org.bouncycastle.tls.CipherSuite
import org.bouncycastle.tls.DTLSClientProtocol
import org.bouncycastle.tls.DTLSTransport
import org.bouncycastle.tls.DefaultTlsClient
import org.bouncycastle.tls.ProtocolVersion
import org.bouncycastle.tls.SessionParameters
import org.bouncycastle.tls.TlsAuthentication
import org.bouncycastle.tls.TlsFatalAlert
import org.bouncycastle.tls.AlertDescription
import org.bouncycastle.tls.TlsSession
import org.bouncycastle.tls.TlsUtils
import org.bouncycastle.tls.UDPTransport
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto

/**
 * The legacy CSTP DTLS channel: a DTLS 1.2 session resumed from the master secret the client sent
 * in `X-DTLS-Master-Secret` and the id the gateway answered in `X-DTLS-Session-ID`, with the
 * cipher suite asked for by `X-DTLS-CipherSuite: OC-DTLS1_2-AES128-GCM`
 * (TLS_RSA_WITH_AES_128_GCM_SHA256). Each record carries one CSTP packet: a type byte, then data.
 */
class DtlsSession(
    val socket: DatagramSocket,
    private val masterSecret: ByteArray,
    private val sessionId: ByteArray,
    private val logger: Logger,
) {
    @Volatile private var transport: DTLSTransport? = null
    private val sendLock = Any()

    /** Runs the abbreviated (resumption) handshake; false when it fails or times out. */
    fun handshake(): Boolean = try {
        val crypto = BcTlsCrypto(SecureRandom())
        val params = SessionParameters.Builder()
            .setCipherSuite(CIPHER_SUITE)
            .setMasterSecret(crypto.createSecret(masterSecret))
            .setNegotiatedVersion(ProtocolVersion.DTLSv12)
            .setExtendedMasterSecret(false)
            .build()
        // The imported id is what getSessionToResume offers, so a gateway that accepts it resumes
        // with this master secret instead of running a full handshake.
        val session = TlsUtils.importSession(sessionId, params)
        transport = DTLSClientProtocol().connect(ResumingClient(crypto, session), UDPTransport(socket, 1500))
        logger.logInfo("CstpVpnEngine", "DTLS session resumed")
        true
    } catch (e: Exception) {
        logger.logWarn("CstpVpnEngine", "DTLS handshake: ${e.javaClass.simpleName}: ${e.message}")
        false
    }

    /**
     * Checks the record type and gives the record's plaintext; the DTLS transport seals it
     * (AES-GCM with the record's epoch and sequence number) when it is sent.
     */
    fun encryptRecord(contentType: Int, data: ByteArray): ByteArray {
        require(contentType == APPLICATION_DATA) { "only application data records are sent" }
        return data
    }

    fun sendRecord(record: ByteArray, contentType: Int, epoch: Int) {
        val t = transport ?: throw IOException("DTLS not connected")
        // Sends from several threads go out one record at a time.
        synchronized(sendLock) { t.send(record, 0, record.size) }
    }

    /**
     * Waits up to the socket's timeout for a record. An empty list means nothing usable arrived;
     * null means silence past the timeout, a closed session or an error.
     */
    fun receive(): List<Frame>? {
        val t = transport ?: return null
        // Sized to the transport's limit so the largest record fits.
        val buf = ByteArray(t.receiveLimit)
        // A zero socket timeout means no limit, so it falls back to 30 000 ms and receive always
        // returns.
        val wait = socket.soTimeout.takeIf { it > 0 } ?: 30_000
        val n = try {
            t.receive(buf, 0, buf.size, wait)
        } catch (e: IOException) {
            return null
        }
        if (n < 0) return null
        // An empty record has no type byte.
        if (n == 0) return emptyList()
        // The first byte is the CSTP type (0..255) and the rest is the data; [0x00, a, b] gives
        // type 0 and data [a, b].
        return listOf(Frame(buf[0].toInt() and 0xFF, buf.copyOfRange(1, n)))
    }

    fun close() {
        val t = transport
        // Clearing this first makes later send and receive calls see no connection.
        transport = null
        runCatching { t?.close() }
        runCatching { socket.close() }
    }

    private class ResumingClient(crypto: BcTlsCrypto, private val session: TlsSession) : DefaultTlsClient(crypto) {
        override fun getSupportedVersions(): Array<ProtocolVersion> = ProtocolVersion.DTLSv12.only()
        override fun getCipherSuites(): IntArray = intArrayOf(CIPHER_SUITE)
        override fun getSessionToResume(): TlsSession = session
        /**
         * Needed because the resumed session has no extended master secret.
         */
        override fun allowLegacyResumption(): Boolean = true
        override fun shouldUseExtendedMasterSecret(): Boolean = false
        /**
         * A gateway that does not answer within 5 s ends the handshake, and handshake() returns
         * false.
         */
        override fun getHandshakeTimeoutMillis(): Int = 5_000

        // The gateway answers without renegotiation_info; there is no renegotiation here.
        override fun notifySecureRenegotiation(secureRenegotiation: Boolean) = Unit

        // Only an abbreviated handshake is acceptable: a full one would need a server certificate.
        override fun getAuthentication(): TlsAuthentication = throw TlsFatalAlert(AlertDescription.handshake_failure)
    }

    companion object {
        const val CIPHER_SUITE = CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256
        const val CIPHER_SUITE_HEADER = "OC-DTLS1_2-AES128-GCM"
        private const val APPLICATION_DATA = 23
    }
}
