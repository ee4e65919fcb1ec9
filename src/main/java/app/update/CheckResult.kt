package app.update

/** What the update server said: [FoundResponse], [FailedResponse] or [Idle] (no update offered). */
sealed interface CheckResult

/** The server offers no update. */
data object Idle : CheckResult
