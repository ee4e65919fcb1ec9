/*
 * Test-side handle on the gateway stand-in (stubs/ocserv/ocserv.sh): starts and stops an ocserv
 * instance, and makes the device trust its CA as a user-installed CA would be.
 */
package stubs.host

import java.io.File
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
}
