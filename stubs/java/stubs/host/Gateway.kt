/*
 * Test-side handle on the gateway stand-in (stubs/ocserv/ocserv.sh): starts and stops an ocserv
 * instance, and makes the device trust its CA as a user-installed CA would be.
 */
package stubs.host

import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.security.cert.CertificateFactory
import org.junit.Assert.assertEquals

object Gateway {
    /** Runs `ocserv.sh start|stop` for the instance in [dir] on [port], with extra settings. */
    fun ocserv(action: String, dir: File, port: Int, vararg env: Pair<String, String>) {
        val pb = ProcessBuilder(File("stubs/ocserv/ocserv.sh").absolutePath, action).inheritIO()
        pb.environment()["OCSERV_DIR"] = dir.path
        pb.environment()["OCSERV_PORT"] = port.toString()
        env.forEach { (k, v) -> pb.environment()[k] = v }
        assertEquals("ocserv.sh $action", 0, pb.start().waitFor())
    }

    /** The device's TLS trust: the CAs of the given instances, kept in a store inside the first. */
    fun trust(vararg dirs: File) {
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null) }
        dirs.forEachIndexed { i, d ->
            File(d, "ca-cert.pem").inputStream().use {
                store.setCertificateEntry("ca$i", CertificateFactory.getInstance("X.509").generateCertificate(it))
            }
        }
        val file = File(dirs.first(), "truststore.p12")
        file.outputStream().use { store.store(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    /** An IPv4 ICMP echo request from [from] to [to] carrying [payload], as a phone app would send it. */
    fun echoRequest(from: String, to: String, payload: String): ByteArray {
        val icmp = byteArrayOf(8, 0, 0, 0, 0x12, 0x34, 0, 1) + payload.toByteArray()
        checksum(icmp, 0, icmp.size, 2)
        val ip = ByteArray(20 + icmp.size)
        ip[0] = 0x45; ip[3] = ip.size.toByte(); ip[8] = 64; ip[9] = 1
        System.arraycopy(InetAddress.getByName(from).address, 0, ip, 12, 4)
        System.arraycopy(InetAddress.getByName(to).address, 0, ip, 16, 4)
        checksum(ip, 0, 20, 10)
        System.arraycopy(icmp, 0, ip, 20, icmp.size)
        return ip
    }

    /** Whether [b] is the echo reply (type 0) from [to] back to [from] with [payload]. */
    fun isEchoReply(b: ByteArray, from: String, to: String, payload: String) =
        b.size > 28 && b[0].toInt() == 0x45 && b[9].toInt() == 1 && b[20].toInt() == 0 &&
            b.copyOfRange(12, 16).contentEquals(InetAddress.getByName(to).address) &&
            b.copyOfRange(16, 20).contentEquals(InetAddress.getByName(from).address) &&
            String(b, 28, b.size - 28) == payload

    private fun checksum(b: ByteArray, off: Int, len: Int, at: Int) {
        var sum = 0L
        for (i in off until off + len step 2) {
            sum += ((b[i].toInt() and 0xFF) shl 8) or (if (i + 1 < off + len) b[i + 1].toInt() and 0xFF else 0)
        }
        while (sum shr 16 != 0L) sum = (sum and 0xFFFF) + (sum shr 16)
        val c = sum.inv().toInt() and 0xFFFF
        b[at] = (c shr 8).toByte(); b[at + 1] = c.toByte()
    }
}
