package app.update

import android.content.Context
import android.os.Build
import java.net.URI
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

/**
 * Конфигурация подсистемы обновлений.
 *
 * Параметры проверяются в `init`: нужен хотя бы один адрес, адреса — только https (http лишь для
 * localhost), а периодическая проверка не чаще раза в 15 минут — меньший период WorkManager не
 * поддерживает.
 */
data class UpdateConfig(
  val baseUrls: List<String>,
  val packageName: String = "com.valdero",
  val currentVersionCode: Long = 55L,
  val channel: String = "stable",
  val minCheckInterval: Duration = 24.hours,
  val periodicCheckInterval: Duration = 24.hours,
  val connectTimeoutMs: Int = 10_000,
  val readTimeoutMs: Int = 15_000,
  val downloadReadTimeoutMs: Int = 60_000,
  val maxAttempts: Int = 3,
  val userAgent: String = "ValdeRo/1.0.54",
) {
  init {
    require(baseUrls.isNotEmpty()) { "baseUrls не может быть пустым" }
    for (raw in baseUrls) {
      // A string that URI cannot parse is reported with IllegalArgumentException, like the require
      // checks.
      val uri = runCatching { URI(raw) }.getOrNull() ?: throw IllegalArgumentException("Некорректный адрес: ${raw}")
      val scheme = uri.scheme?.lowercase()
      val host = uri.host?.lowercase()
      val isLoopback = host == "localhost" || host == "127.0.0.1" || host == "[::1]"
      // && binds tighter than ||: https is always accepted, while http is accepted only for a
      // loopback host.
      require(scheme == "https" || scheme == "http" && isLoopback) {
        "Адрес $raw должен быть https (http допустим только для localhost в тестах)"
      }
    }
    // This is only a plausibility check: any name with a dot passes.
    require(packageName.contains('.')) { "packageName выглядит неправдоподобно: ${packageName}" }
    require(currentVersionCode > 0) { "currentVersionCode должен быть положительным" }
    require(maxAttempts >= 1) { "maxAttempts должен быть не меньше 1" }
    // WorkManager runs periodic work no more often than every 15 minutes, so a shorter value would
    // be raised silently.
    require(periodicCheckInterval >= 15.minutes) {
      "periodicCheckInterval меньше 15 минут WorkManager не поддерживает"
    }
  }

  companion object {
    /**
     * The configuration for the installed app: its package, version code and version name, and
     * the update server at [baseUrl] (a setting; the tree holds no server address).
     */
    fun forInstalledApp(context: Context, baseUrl: String): UpdateConfig {
      val info = context.packageManager.getPackageInfo(context.packageName, 0)
      @Suppress("DEPRECATION")
      val versionCode = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
      return UpdateConfig(
        baseUrls = listOf(baseUrl),
        packageName = context.packageName,
        currentVersionCode = versionCode,
        userAgent = "ValdeRo/${info.versionName}",
      )
    }
  }
}
