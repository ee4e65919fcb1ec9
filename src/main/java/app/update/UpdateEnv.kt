package app.update

import android.content.Context
import kotlinx.coroutines.coroutineScope

/** What the APK download needs: a context for the cache folder and the configuration. */
class UpdateEnv(val context: Context, val config: UpdateConfig) {
  /** Downloads and checks the APK of [update] (resuming a partial file); see `downloadApk`. */
  suspend fun download(update: AvailableUpdate, progress: (Long, Long) -> Unit): UpdateOutcome =
    coroutineScope { downloadApk(this@UpdateEnv, update, progress) }
}
