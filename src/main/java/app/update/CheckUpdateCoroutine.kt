/*
 * Asks the update server for the latest build and turns the answer into a CheckResult. checkUpdate
 * builds one request URL per base address and calls fetchLatest. fetchLatest calls fetchOnce and
 * follows at most one redirect. fetchOnce sends a single GET, maps the HTTP status and any
 * exceptions to a result, and passes a 200 body to UpdateParser.parseResponse. Only
 * FailureReason.Network is retried: across the bases in list order, then across attempts with a
 * doubling pause. Any other outcome is returned at once.
 */
package app.update

import android.os.Build
import android.util.Log
import app.util.resolveRedirectLocation
import kotlinx.coroutines.delay
import org.json.JSONException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * GET `latest` с повторами и перебором адресов [UpdateConfig.baseUrls].
 *
 * Повторяется только сетевой сбой ([FailureReason.Network]); при любой другой причине сразу
 * возвращается полученный результат. Пауза между попытками удваивается.
 */
suspend fun checkUpdate(parser: UpdateParser) : CheckResult {
  val config = parser.config
  var lastReason: FailureReason = FailureReason.Network
  // Each attempt tries every base, so maxAttempts 3 with two bases allows up to six requests.
  for (attempt in 0 until config.maxAttempts) {
    for (base in config.baseUrls.map { it.trimEnd('/') }) {
      val url = buildString {
        append(base).append("/api/v1/apps/").append(config.packageName)
        append("/latest?channel=").append(config.channel)
        append("&currentVersionCode=").append(config.currentVersionCode)
        append("&sdkInt=").append(Build.VERSION.SDK_INT)
      }
      val result = fetchLatest(url, config, parser)
      // A successful outcome such as Idle or FoundResponse ends the search, and later bases are
      // not tried.
      if (result !is FailedResponse) return result
      lastReason = result.error
      if (lastReason != FailureReason.Network) return result // 404 или кривой json — ретрай не поможет
    }
    // Pauses 1000 shl 0 = 1000 ms after attempt 0 and 2000 ms after attempt 1; no pause follows
    // the last attempt.
    if (attempt < config.maxAttempts - 1) delay(1000L shl attempt) // 1с, 2с, …
  }
  // Reached only when every request failed with Network, because every other reason returned
  // earlier.
  return FailedResponse(lastReason)
}

/** Выполняет запрос и следует не более чем одному перенаправлению. */
private fun fetchLatest(url: String, config: UpdateConfig, parser: UpdateParser) : CheckResult {
  var target = url
  var redirects = 0
  while (true) {
    when (val got = fetchOnce(target, config, parser)) {
      is DirectResponse -> return got.response
      is RedirectResponse -> {
        // The post-increment compares the old value: the first redirect sees 0 and is followed,
        // and a second one sees 1 and fails with Server.
        if (redirects++ >= 1) {
          Log.w("UpdateKit", "слишком много перенаправлений от сервера обновлений")
          return FailedResponse(FailureReason.Server)
        }
        target = got.location
      }
    }
  }
}

/**
 * Один запрос без автоматического следования перенаправлениям: итог — готовый ответ
 * или адрес, по которому нужно перейти.
 */
private fun fetchOnce(url: String, config: UpdateConfig, parser: UpdateParser) : FetchResponse {
  var conn: HttpURLConnection? = null
  try {
    conn = URL(url).openConnection() as HttpURLConnection
    conn.requestMethod = "GET"
    conn.connectTimeout = config.connectTimeoutMs
    conn.readTimeout = config.readTimeoutMs
    conn.useCaches = false
    // Redirects are not followed automatically, so that fetchLatest can count them and cap them.
    conn.instanceFollowRedirects = false //ручное следование перенаправлениям
    conn.setRequestProperty("Accept", "application/json")
    conn.setRequestProperty("User-Agent", config.userAgent)
    // Reading responseCode sends the request, so connect and timeout errors surface here as
    // IOException.
    when (val status = conn.responseCode) {
      HttpURLConnection.HTTP_OK -> {
        // The body is decoded as UTF-8; a JSONException thrown by the parser is caught below.
        val body = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        return DirectResponse(parser.parseResponse(body))
      }
      HttpURLConnection.HTTP_NOT_FOUND -> {
        Log.w("UpdateKit", "приложение ${config.packageName} неизвестно серверу")
        return DirectResponse(FailedResponse(FailureReason.Server))
      }
      in UpdateParser.redirectCodes -> {
        // A null result from resolveRedirectLocation counts as a server fault, which is not
        // retried.
        val location = resolveRedirectLocation(url, conn.getHeaderField("Location"))
          ?: return DirectResponse(FailedResponse(FailureReason.Server))
        return RedirectResponse(location)
      }
      else -> {
        Log.w("UpdateKit", "сервер обновлений вернул HTTP $status")
        // Codes 5xx and 429 become Network, so checkUpdate retries them; any other code, such as
        // 403, becomes Server and stops.
        return DirectResponse(FailedResponse(if (status >= 500 || status == 429) FailureReason.Network else FailureReason.Server))
      }
    }
  } catch (e: IOException) {
    // Connection and read failures, including the timeouts set above, count as Network and are
    // retried.
    return DirectResponse(FailedResponse(FailureReason.Network))
  } catch (e: JSONException) {
    Log.w("UpdateKit", "не удалось разобрать ответ сервера: ${e.message}")
    return DirectResponse(FailedResponse(FailureReason.Server))
  } finally {
    // Runs on every return path; runCatching keeps a failing disconnect from replacing the result.
    conn?.let { runCatching { it.disconnect() } }
  }
}
