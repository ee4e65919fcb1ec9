/*
 * Groups the details of one offered update: version, minimum SDK, mandatory flag, APK URL, hashes
 * and size.
 */
package app.update

public data class AvailableUpdate(
  val packageName: String,
  val channel: String,
  val versionCode: Long,
  val versionName: String,
  val minSdkVersion: Int,
  val mandatory: Boolean,
  val releaseNotes: String,
  val publishedAt: String,
  val apkUrl: String,
  val sha256: String,
  val signingCertSha256: String,
  val sizeBytes: Long,
)
