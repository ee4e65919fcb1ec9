/*
 * Prepares a signed APK in a folder and serves it over HTTPS for the update tests. The constructor
 * generates a PKCS12 key with keytool and builds and signs the APK once. It then starts the server
 * and trusts it for HttpsURLConnection. build() can be called again later to replace the served
 * file under the same key and version code. External tools run through run(), which fails on a
 * non-zero exit.
 */
package app.update

import com.android.apksig.ApkSigner
import java.io.File
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate
import stubs.server.StandInServer

/**
 * The update server stand-in (stubs/server) serving a real APK: built with aapt from a manifest
 * of [versionCode], signed with apksig (v2 scheme) under a key made by keytool.
 */
class UpdateServerFixture(private val dir: File, private val versionCode: Long) {
  val apk = File(dir, "app.apk")
  private val keystore = File(dir, "release.p12")
  val certDer: ByteArray
  /**
   * Given the password file path, the served APK and the TLS folder, all inside dir.
   */
  private val server = StandInServer(File(dir, "ocpasswd").toPath(), apk.toPath(), File(dir, "tls").toPath())
  val baseUrl: String get() = server.baseUrl()

  init {
    // An RSA key pair under the alias release, valid for 3650 days, with the store and key
    // passwords both "secret".
    run("keytool", "-genkeypair", "-keystore", keystore.path, "-storetype", "PKCS12", "-alias", "release",
      "-keyalg", "RSA", "-dname", "CN=ValdeRo", "-storepass", "secret", "-keypass", "secret", "-validity", "3650")
    // The first build's version name is "1.0." followed by the version code, for example 1.0.56.
    certDer = build("1.0.$versionCode")
    server.start(0)
    server.trustInHttpsUrlConnection()
  }

  /** Rebuilds the served APK (same version code, another [versionName]): a release file replaced. */
  fun build(versionName: String): ByteArray {
    val manifest = File(dir, "AndroidManifest.xml")
    manifest.writeText(
      """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.valdero"
        android:versionCode="$versionCode" android:versionName="$versionName">
        <uses-sdk android:minSdkVersion="26"/><application android:hasCode="false"/></manifest>""",
    )
    val unsigned = File(dir, "unsigned.apk")
    // aapt packages the manifest alone against the framework resources, with -f overwriting an
    // earlier build.
    run("aapt", "package", "-f", "-M", manifest.path, "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", unsigned.path)
    val store = KeyStore.getInstance("PKCS12").apply { keystore.inputStream().use { load(it, "secret".toCharArray()) } }
    val cert = store.getCertificate("release") as X509Certificate
    val key = store.getKey("release", "secret".toCharArray()) as PrivateKey
    // Signs straight to the served file, so a rebuild replaces it.
    ApkSigner.Builder(listOf(ApkSigner.SignerConfig.Builder("release", key, listOf(cert)).build()))
      .setInputApk(unsigned).setOutputApk(apk).setMinSdkVersion(26).build().sign()
    // Each call uses the same keystore key, so every call returns the same certificate bytes.
    return cert.encoded
  }

  fun stop() = server.stop()

  private fun run(vararg cmd: String) {
    val p = ProcessBuilder(*cmd).redirectErrorStream(true).start()
    // The output is read to the end before waiting, so a full pipe cannot stall the process. It
    // becomes the failure message.
    val out = p.inputStream.bufferedReader().readText()
    check(p.waitFor() == 0) { "${cmd.first()} failed: $out" }
  }
}
