package inventory

/** One installed application as the apps screen lists it. */
data class InstalledApp(
    val packageName: String,
    val label: String,
    val isSystem: Boolean,
)
