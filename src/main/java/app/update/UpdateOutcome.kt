package app.update

/** Result of an APK download: [Success] or [Failed]. */
sealed interface UpdateOutcome
