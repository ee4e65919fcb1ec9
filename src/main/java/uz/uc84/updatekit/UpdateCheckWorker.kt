package uz.uc84.updatekit

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.update.UpdateCheckResult
import app.update.UpdateError
import app.update.UpdateManager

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
        val manager = UpdateManager.instance
        // Reports success rather than failure, so WorkManager does not retry a check that cannot
        // run without an UpdateManager.
        if (manager == null) {
            Log.w("UpdateKit", "UpdateKit не инициализирован, фоновая проверка пропущена")
            return Result.success()
        }
        return when (val result = manager.check(background = true)) {
            // Сетевая ошибка — пробуем позже
            is UpdateCheckResult.Failed ->
                if (result.error == UpdateError.NETWORK) Result.retry() else Result.success()
            // Успешная проверка (есть/нет обновления) либо пропуск
            is UpdateCheckResult.Success,
            is UpdateCheckResult.UpdateAvailable,
            is UpdateCheckResult.Skipped,
            -> Result.success()
        }
    }
}
