/*
 * Turns the JSON body of the latest response into a CheckResult. A false or missing
 * updateAvailable gives Idle. A missing required field gives FailedResponse(Server), checked in
 * the order apkUrl, sha256, signingCertSha256, versionCode, and only the first missing one is
 * logged. A package name other than the configured one gives PackageMismatch; otherwise the result
 * is FoundResponse. fetchOnce uses redirectCodes to decide when to follow a redirect.
 */
package app.update

import android.util.Log
import org.json.JSONObject
import java.net.HttpURLConnection

/**
 * Разбор ответов сервера обновлений.
 */
class UpdateParser(
  val config: UpdateConfig,
) {

  /** Разбор тела `GET .../latest`. Отсутствие обязательного поля даёт [FailedResponse]. */
  fun parseResponse(body: String) : CheckResult {
    // A body that is not a JSON object throws JSONException here, and fetchOnce maps it to Server.
    val root = JSONObject(body)
    // When updateAvailable is false, the remaining fields are not examined.
    if (!root.optBoolean("updateAvailable", false)) return Idle
    val apkUrl = apkUrl(root) ?: return failedMissing("apkUrl")
    val sha256 = opt256(root, "sha256") ?: return failedMissing("sha256")
    val signingCertSha256 = opt256(root, "signingCertSha256") ?: return failedMissing("signingCertSha256")
    // A versionCode of zero, a negative value or a missing field returns failedMissing from inside
    // the argument list; both hashes are lowercased so that comparisons ignore case.
    val parsedUpdate = AvailableUpdate(
      packageName = root.optString("packageName"),
      channel = root.optString("channel", config.channel),
      versionCode = root.optLong("versionCode", 0).takeIf { it > 0 } ?: return failedMissing("versionCode"),
      versionName = root.optString("versionName", "?"),
      minSdkVersion = root.optInt("minSdkVersion", 1),
      mandatory = root.optBoolean("mandatory", false),
      releaseNotes = root.optString("releaseNotes", ""),
      publishedAt = root.optString("publishedAt", ""),
      apkUrl = apkUrl,
      sha256 = sha256.lowercase(), //буква регистра — не отличие две копий
      signingCertSha256 = signingCertSha256.lowercase(),
      sizeBytes = root.optLong("size", 0L),
    )
    // A missing packageName reads as an empty string, so it yields PackageMismatch rather than
    // Server.
    if (parsedUpdate.packageName != config.packageName) {
      Log.e("UpdateKit", "манифест относится к пакету ${parsedUpdate.packageName}, ожидался ${config.packageName}")
      return FailedResponse(FailureReason.PackageMismatch)
    }
    return FoundResponse(parsedUpdate)
  }

  /**
   * An absent or blank apkUrl gives null.
   */
  private fun apkUrl(root: JSONObject) : String? = root
    .optString("apkUrl")
    .ifBlank { null }

  /**
   * Only the length is checked: any 64-character string passes, and an absent field gives an empty
   * string and so null.
   */
  private fun opt256(root: JSONObject, sha: String): String? = root.optString(sha)
    .takeIf { it.length == 64 }

  private fun failedMissing(name: String): FailedResponse {
    Log.e("UpdateKit", "в ответе сервера нет обязательного поля $name")
    return FailedResponse(FailureReason.Server)
  }

  companion object {
    /**
     * Covers 301, 302 and 303 by constant name, with 307 and 308 as literals.
     */
    val redirectCodes = setOf(
      HttpURLConnection.HTTP_MOVED_PERM,
      HttpURLConnection.HTTP_MOVED_TEMP,
      HttpURLConnection.HTTP_SEE_OTHER,
      307,
      308,
    )
  }
}
