package app.update

/**
 * Result of [UpdateManager.check]: [UpdateFoundState], [FailedCheck], [UpToDate], or [Skipped]
 * when the last check is younger than [UpdateConfig.minCheckInterval].
 */
sealed interface CheckOutcome {
  /**
   * The view model shows nothing for it, even on a forced check.
   */
  data object Skipped : CheckOutcome

  data object UpToDate : CheckOutcome
}
