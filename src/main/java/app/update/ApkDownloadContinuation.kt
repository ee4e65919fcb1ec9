/*
 * Downloads the APK for an available update into a cache subfolder and returns Success with the
 * file or Failed with a reason. It first clears other files from that folder, then reuses an
 * existing complete file whose SHA-256 matches, and checks free space before any network work.
 * Each attempt resumes from the bytes already on disk with an HTTP Range request and builds one
 * digest over the stored bytes plus the streamed ones. Only Network failures are retried, with
 * exponential backoff; every other failure returns at once.
 */
package app.update

import android.util.Log
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

internal suspend fun CoroutineScope.downloadApk(
    env: UpdateEnv,
    update: AvailableUpdate,
    onProgress: (bytesRead: Long, totalBytes: Long) -> Unit,
): UpdateOutcome {
    val config = env.config
    val downloadDir = File(env.context.cacheDir, "updatekit")
    if (!downloadDir.exists() && !downloadDir.mkdirs()) {
        Log.e("UpdateKit", "не удалось создать каталог загрузок: $downloadDir")
        return Failed(FailureReason.Storage)
    }
    // The name depends only on package and version, so a partial file from an interrupted run of
    // the same version is found again and resumed.
    val target = File(downloadDir, "${update.packageName}-${update.versionCode}.apk")
    // Remove any other APKs left in the cache.
    downloadDir.listFiles()?.forEach { file ->
        if (file != target && file.isFile && file.delete()) {
            file.name
        }
    }

    // A size of zero or less counts as unknown: the space check is skipped and the total comes
    // from Content-Length instead.
    val expectedSize = update.sizeBytes
    // A complete file from an earlier run is reused if its checksum still matches.
    if (target.isFile && target.length() == expectedSize) {
        val existingDigest = MessageDigest.getInstance("SHA-256")
        target.inputStream().use { input ->
            val ioBuffer = ByteArray(DOWNLOAD_BUFFER_BYTES)
            while (true) {
                val bytesRead = input.read(ioBuffer)
                if (bytesRead < 0) break
                existingDigest.update(ioBuffer, 0, bytesRead)
            }
        }
        if (existingDigest.digest().toHex().equals(update.sha256, ignoreCase = true)) {
            onProgress(target.length(), expectedSize)
            return Success(target)
        }
        // On a checksum mismatch the stale file is removed so the loop below starts from byte 0.
        target.delete()
    }

    // Headroom is added on top of the file size: a 50 MiB APK needs at least 58 MiB usable.
    if (expectedSize > 0 && downloadDir.usableSpace < expectedSize + STORAGE_HEADROOM_BYTES) {
        Log.e(
            "UpdateKit",
            "не хватает места: нужно $expectedSize, свободно ${downloadDir.usableSpace}",
        )
        return Failed(FailureReason.Storage)
    }

    var lastFailure: FailureReason = FailureReason.Network
    // With maxAttempts of zero or less the loop never runs and the result is Failed(Network).
    for (attempt in 0 until config.maxAttempts) {
        coroutineContext.ensureActive()
        // Resume from whatever part of the file is already on disk.
        var offset = if (target.isFile) target.length() else 0L
        // Keeps the offset that was sent in the Range header, because offset itself is reset to 0
        // when the server ignores the range.
        val partialRequested = offset

        val outcome: UpdateOutcome = run {
            var connection: HttpURLConnection? = null
            try {
                connection = (URL(update.apkUrl).openConnection() as HttpURLConnection).apply {
                    requestMethod = "GET"
                    connectTimeout = config.connectTimeoutMs
                    readTimeout = config.downloadReadTimeoutMs
                    useCaches = false
                    setRequestProperty("User-Agent", config.userAgent)
                    if (partialRequested > 0) {
                        setRequestProperty("Range", "bytes=$partialRequested-")
                    }
                }
                val responseCode = connection.responseCode
                // 206 means the body starts at the requested offset; 200 means the server sent the
                // whole file.
                val resumed = responseCode == HttpURLConnection.HTTP_PARTIAL
                if (!resumed && responseCode != HttpURLConnection.HTTP_OK) {
                    when {
                        // The file is deleted and the Server reason ends the loop without a retry.
                        responseCode == HttpURLConnection.HTTP_GONE -> {
                            Log.w("UpdateKit", "версия отозвана сервером (HTTP 410)")
                            target.delete()
                            Failed(FailureReason.Server)
                        }
                        // 5xx and 429 map to Network, so they are retried after a delay.
                        responseCode >= HttpURLConnection.HTTP_INTERNAL_ERROR ||
                            responseCode == HTTP_TOO_MANY_REQUESTS -> Failed(FailureReason.Network)
                        else -> {
                            // Any other status, 404 for example, returns Server without a retry.
                            Log.w("UpdateKit", "загрузка APK: сервер вернул HTTP $responseCode")
                            Failed(FailureReason.Server)
                        }
                    }
                } else {
                    // A full response replaces the partial file.
                    if (!resumed) {
                        offset = 0L
                    }
                    // A full body after a range request must not be appended to the old bytes, so
                    // the file is restarted.
                    if (!resumed && partialRequested > 0) {
                        target.delete()
                    }
                    // When resumed at 30,000 bytes with a Content-Length of 70,000, the total is
                    // 100,000. A negative, unknown length stays negative, which disables the
                    // short-body check below.
                    val totalBytes = when {
                        expectedSize > 0 -> expectedSize
                        resumed && connection.contentLengthLong < 0 -> connection.contentLengthLong
                        resumed -> connection.contentLengthLong + offset
                        else -> connection.contentLengthLong
                    }

                    val digest = MessageDigest.getInstance("SHA-256")
                    // Feed the already downloaded part into the digest first.
                    if (offset > 0) {
                        // Re-reads exactly offset bytes from disk so the final digest covers the
                        // whole file and not just the new part.
                        target.inputStream().use { existing ->
                            val ioBuffer = ByteArray(DOWNLOAD_BUFFER_BYTES)
                            var remaining = offset
                            while (remaining > 0) {
                                val bytesRead = existing.read(
                                    ioBuffer,
                                    0,
                                    minOf(DOWNLOAD_BUFFER_BYTES.toLong(), remaining).toInt(),
                                )
                                if (bytesRead < 0) break
                                digest.update(ioBuffer, 0, bytesRead)
                                remaining -= bytesRead
                            }
                        }
                    }

                    RandomAccessFile(target, "rw").use { file ->
                        file.seek(offset)
                        connection.inputStream.use { input ->
                            val ioBuffer = ByteArray(DOWNLOAD_BUFFER_BYTES)
                            while (true) {
                                // Cancellation is checked per buffer; the bytes written so far
                                // stay on disk for a later resume.
                                currentCoroutineContext().ensureActive()
                                val bytesRead = input.read(ioBuffer)
                                if (bytesRead < 0) break
                                file.write(ioBuffer, 0, bytesRead)
                                digest.update(ioBuffer, 0, bytesRead)
                                offset += bytesRead
                                // Reports 0 as the total when the size is unknown.
                                onProgress(offset, if (totalBytes > 0) totalBytes else 0L)
                            }
                        }
                        // Trims any bytes past the last one written, so the file length equals the
                        // count that was hashed.
                        file.setLength(offset)
                    }

                    if (totalBytes > 0 && offset < totalBytes) {
                        // A body shorter than the total counts as Network, so the next attempt
                        // resumes from the new file length.
                        Failed(FailureReason.Network)
                    } else {
                        val actualDigest = digest.digest().toHex()
                        if (!actualDigest.equals(update.sha256, ignoreCase = true)) {
                            Log.e(
                                "UpdateKit",
                                "контрольная сумма не сошлась: ожидалось ${update.sha256}, получено $actualDigest",
                            )
                            // A mismatch deletes the file and returns Checksum, which is not
                            // retried.
                            target.delete()
                            Failed(FailureReason.Checksum)
                        } else {
                            Success(target)
                        }
                    }
                }
            } catch (error: IOException) {
                error.message
                // Timeouts and dropped connections are IOExceptions and end up here as retryable
                // Network failures.
                Failed(FailureReason.Network)
            } catch (error: SecurityException) {
                Log.e("UpdateKit", "нет доступа к файлу загрузки: ${error.message}")
                Failed(FailureReason.Storage)
            } finally {
                // Runs on every path, including the early status-code failures.
                connection?.disconnect()
            }
        }

        when (outcome) {
            is Success -> return outcome
            is Failed -> {
                lastFailure = outcome.error
                // Storage, Server and Checksum failures return immediately.
                if (outcome.error != FailureReason.Network) return outcome
                // Exponential backoff between network retries.
                if (attempt < config.maxAttempts - 1) {
                    // Waits 1 s, 2 s, 4 s… (1000 shl attempt). No wait follows the last attempt.
                    delay(RETRY_BASE_DELAY_MS shl attempt)
                }
            }
        }
    }
    // Reached only when every attempt failed with Network.
    return Failed(lastFailure)
}

/**
 * Produces lowercase hex, two characters per byte; callers compare it ignoring case.
 */
private fun ByteArray.toHex(): String = joinToString(separator = "") { byte ->
    val value = byte.toInt() and 0xFF
    val hex = Integer.toHexString(value)
    if (hex.length == 1) "0$hex" else hex
}

private const val HTTP_TOO_MANY_REQUESTS = 429

/**
 * 64 KiB, shared by hashing the existing file and by streaming the response.
 */
private const val DOWNLOAD_BUFFER_BYTES = 64 * 1024

/**
 * 8 MiB of space required beyond the APK size.
 */
private const val STORAGE_HEADROOM_BYTES = 8L * 1024 * 1024

/**
 * Base of the backoff, doubled for each later attempt.
 */
private const val RETRY_BASE_DELAY_MS = 1000L
