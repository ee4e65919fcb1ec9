package app.update

import com.android.apksig.ApkSigner
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.cert.X509Certificate

/**
 * Stand-in for the update server until stubs/server lands: builds a real APK with aapt, signs it
 * with apksig (v2 scheme), and serves `GET /api/v1/apps/{package}/latest` and the APK (with Range).
 */
class UpdateServerFixture(private val dir: File, versionCode: Long, val packageName: String = "com.valdero") {
  val apk: File = File(dir, "app-$versionCode.apk")
  val certDer: ByteArray
  var sha256Override: String? = null
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
  val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

  init {
    val manifest = File(dir, "AndroidManifest.xml")
    manifest.writeText(
      """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$packageName"
        android:versionCode="$versionCode" android:versionName="1.0.$versionCode"><application android:hasCode="false"/></manifest>""",
    )
    val unsigned = File(dir, "unsigned-$versionCode.apk")
    run("aapt", "package", "-f", "-M", manifest.path, "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", unsigned.path)
    val ks = File(dir, "release.p12")
    if (!ks.exists()) {
      run("keytool", "-genkeypair", "-keystore", ks.path, "-storetype", "PKCS12", "-alias", "release", "-keyalg", "RSA",
        "-dname", "CN=ValdeRo", "-storepass", "secret", "-keypass", "secret", "-validity", "3650")
    }
    val store = KeyStore.getInstance("PKCS12").apply { ks.inputStream().use { load(it, "secret".toCharArray()) } }
    val cert = store.getCertificate("release") as X509Certificate
    certDer = cert.encoded
    val key = store.getKey("release", "secret".toCharArray()) as PrivateKey
    ApkSigner.Builder(listOf(ApkSigner.SignerConfig.Builder("release", key, listOf(cert)).build()))
      .setInputApk(unsigned).setOutputApk(apk).setMinSdkVersion(26).build().sign()
    val bytes = apk.readBytes()
    server.createContext("/api/v1/apps/") { ex ->
      val path = ex.requestURI.path
      val (code, body) = when (path) {
        "/api/v1/apps/$packageName/latest" -> 200 to """{"updateAvailable":true,"packageName":"$packageName",
          "versionCode":$versionCode,"versionName":"1.0.$versionCode","minSdkVersion":26,"size":${bytes.size},
          "apkUrl":"$baseUrl/api/v1/apps/$packageName/apk","sha256":"${sha256Override ?: hex(bytes)}",
          "signingCertSha256":"${hex(certDer)}"}""".toByteArray()
        "/api/v1/apps/$packageName/apk" -> {
          val from = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toInt()
          if (from != null) ex.responseHeaders.add("Content-Range", "bytes $from-${bytes.size - 1}/${bytes.size}")
          (if (from != null) 206 else 200) to bytes.copyOfRange(from ?: 0, bytes.size)
        }
        else -> 404 to ByteArray(0)
      }
      ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
      ex.responseBody.use { it.write(body) }
    }
    server.start()
  }

  fun stop() = server.stop(0)

  private fun run(vararg cmd: String) {
    val p = ProcessBuilder(*cmd).redirectErrorStream(true).start()
    val out = p.inputStream.bufferedReader().readText()
    check(p.waitFor() == 0) { "${cmd.first()} failed: $out" }
  }

  companion object {
    fun hex(b: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) }
  }
}
