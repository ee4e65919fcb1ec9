package app.vpn.ui

import app.update.DownloadingState
import app.update.AvailableUpdate
import app.update.UpdateManager

/** 下载进度回调 Lambda */
internal fun DownloadProgress(updateManager: UpdateManager, update: AvailableUpdate): (Long, Long) -> Unit =
    { downloaded: Long, total: Long ->
        updateManager.mutableState.value = DownloadingState(
            update = update,
            downloadedBytes = downloaded,
            totalBytes = total,
            fraction = if (total > 0) (downloaded.toDouble() / total).coerceIn(0.0, 1.0).toFloat() else null
        )
    }
