package uz.uc84.updatekit

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.update.CheckOutcome
import app.update.FailedCheck
import app.update.FailureReason
import app.update.UpdateFoundState
import app.update.UpdateConfig
import app.update.UpdateManager
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import kotlin.time.toJavaDuration

/**
 * Фоновая задача (WorkManager) для проверки обновлений.
 *
 * Использует UpdateManager.check(background = true).
 */
internal class UpdateCheckWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val manager = UpdateManager.getOrNull()
        // Reports success rather than failure, so WorkManager does not retry a check that cannot
        // run without an UpdateManager.
        if (manager == null) {
            Log.w("UpdateKit", "UpdateKit не инициализирован, фоновая проверка пропущена")
            return Result.success()
        }
        return when (val result = manager.check()) {
            // Сетевая ошибка — пробуем позже
            is FailedCheck ->
                if (result.error == FailureReason.Network) Result.retry() else Result.success()
            // Успешная проверка (есть/нет обновления) либо пропуск
            is CheckOutcome.UpToDate,
            is UpdateFoundState,
            is CheckOutcome.Skipped,
            -> Result.success()
        }
    }
}

/**
 * Schedules the background check every [UpdateConfig.periodicCheckInterval] while a network is
 * available; an already scheduled check is kept. Call once at app start, after
 * [UpdateManager.init].
 */
fun enqueueUpdateCheck(context: Context, config: UpdateConfig) {
    val request = PeriodicWorkRequestBuilder<UpdateCheckWorker>(config.periodicCheckInterval.toJavaDuration())
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .build()
    WorkManager.getInstance(context)
        .enqueueUniquePeriodicWork("updatekit-check", ExistingPeriodicWorkPolicy.KEEP, request)
}
