package app.update

/**
 * State of [UpdateManager]: [Idle], [Checking], [UpToDate], [AvailableState], [DownloadingState],
 * [ReadyToInstallState] or [FailedState].
 */
sealed interface UpdateState {
  data object Idle : UpdateState

  data object Checking : UpdateState

  /**
   * Carries the time of the check that found nothing newer.
   */
  data class UpToDate(val checkedAt: Long) : UpdateState
}
