/*
 * Holds a package name, version code and signing-certificate SHA-256 string together.
 */
package app.update

internal data class ApkIdentity(
    val packageName: String,
    val versionCode: Long,
    val signingCertSha256: String,
)
