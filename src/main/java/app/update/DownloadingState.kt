/*
 * Update state carrying download progress; fraction is nullable, so progress can be held without a
 * ratio.
 */
package app.update

public data class DownloadingState(
    val update: AvailableUpdate,
    val downloadedBytes: Long,
    val totalBytes: Long,
    val fraction: Float?,
) : UpdateState {
    override fun toString(): String =
        "Downloading(update=$update, downloadedBytes=$downloadedBytes, totalBytes=$totalBytes, fraction=$fraction)"
}
