/*
 * Loads emoji metadata for EmojiCompat on a short-lived single background thread and offers two
 * package helpers. load builds a one-thread executor and hands the work to loadDefaultMetadata,
 * which creates the default config, reaches its loader by reflection and forwards the outcome to
 * the caller's callback. Once either outcome arrives, the executor is shut down. The companion
 * hashes an APK's lone signing certificate to lowercase hex and returns null when there is not
 * exactly one.
 */
package app.update

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.util.Log
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import java.security.MessageDigest
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The keepContext flag is ignored; the public constructor always stores the application context.
 */
class UpdateInitializer internal constructor(
  internal val appContext: Context,
  @Suppress("UNUSED_PARAMETER") keepContext: Boolean,
) : EmojiCompat.MetadataRepoLoader {
  constructor(context: Context) : this(context.applicationContext, false)

  override fun load(loaderCallback: EmojiCompat.MetadataRepoLoaderCallback) {
    // Core size 0, one max thread and an unbounded queue make tasks run one at a time on a single
    // thread created on demand.
    val executor =
      ThreadPoolExecutor(
        /* corePoolSize = */ 0,
        /* maximumPoolSize = */ 1,
        /* keepAliveTime = */ 15,
        /* unit = */ TimeUnit.SECONDS,
        /* workQueue = */ LinkedBlockingDeque(),
        { runnable -> Thread(runnable, "EmojiCompatInitializer") },
      )
    // Lets the idle thread end after the 15-second keep-alive, so no thread lingers once loading
    // is done.
    executor.allowCoreThreadTimeOut(true)
    // load returns at once; the metadata arrives later through the callback.
    executor.execute { loadDefaultMetadata(loaderCallback, executor) }
  }

  /** Loads the default emoji font through the platform font provider, then stops [executor]. */
  private fun loadDefaultMetadata(callback: EmojiCompat.MetadataRepoLoaderCallback, executor: ThreadPoolExecutor) {
    try {
      // create returns null when no font provider is found; the throw routes that case through the
      // catch to onFailed.
      val config = DefaultEmojiCompatConfig.create(appContext)
        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
      // Makes the library's loader run its work on this same single thread.
      config.setLoadingExecutor(executor)
      // The config's loader is protected in the library; the library's own initializer reaches it
      // from inside the package.
      val loader = EmojiCompat.Config::class.java.getDeclaredMethod("getMetadataRepoLoader")
        .apply { isAccessible = true }.invoke(config) as EmojiCompat.MetadataRepoLoader
      // Wraps the caller's callback so the executor shuts down after either outcome, even if the
      // callback throws.
      loader.load(object : EmojiCompat.MetadataRepoLoaderCallback() {
        override fun onLoaded(metadataRepo: MetadataRepo) {
          try { callback.onLoaded(metadataRepo) } finally { executor.shutdown() }
        }

        override fun onFailed(throwable: Throwable?) {
          try { callback.onFailed(throwable) } finally { executor.shutdown() }
        }
      })
    } catch (t: Throwable) {
      // Covers a missing provider, a reflection failure or any other setup exception; onFailed is
      // reported before shutdown.
      callback.onFailed(t)
      executor.shutdown()
    }
  }

  /** Returns the file provider authority of this package. */
  fun getFileProviderAuthority(): String {
    // Example: package com.example.app gives com.example.app.updatekit.fileprovider.
    return "${appContext.packageName}.updatekit.fileprovider"
  }

  internal companion object {
    private const val LOG_TAG = "UpdateKit"

    /** Returns the hex SHA-256 of the APK's single signing certificate, or null. */
    internal fun computeSigningCertSha256(info: PackageInfo): String? {
      // API 28 and up reads signingInfo; older releases fall back to the deprecated signatures
      // array.
      val certs =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          val signingInfo = info.signingInfo ?: return null
          if (signingInfo.hasMultipleSigners()) {
            Log.e(LOG_TAG, "APK подписан несколькими ключами")
            return null
          }
          signingInfo.apkContentsSigners
        } else {
          @Suppress("DEPRECATION") info.signatures
        }

      // Null or empty arrays give null, as do two or more certificates below, so any non-null
      // result comes from exactly one certificate.
      if (certs.isNullOrEmpty()) return null
      if (certs.size > 1) {
        Log.e(LOG_TAG, "у APK ${certs.size} сертификатов подписи, ожидался один")
        return null
      }

      val bytes = certs[0].toByteArray()
      val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
      // Each byte becomes two lowercase hex digits, giving 64 characters; a byte of 10 prints as
      // 0a and -1 as ff.
      return digest.joinToString(separator = "") { "%02x".format(it) }
    }
  }
}
