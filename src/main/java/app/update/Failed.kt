package app.update

/**
 * Неудачный исход; причина — [error].
 */
data class Failed(val error: FailureReason) : UpdateOutcome
