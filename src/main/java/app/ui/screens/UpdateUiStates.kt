package app.ui.screens

import app.update.AvailableUpdate

/**
 * What the update dialog and notices show: [Hidden], [Checking], [UpdateOffer], [DownloadingState],
 * [ReadyToInstallUpdate], [ErrorState], [NoUpdate] or [Postponed].
 */
interface ProgressHolder

/** Nothing to show. */
data object Hidden : ProgressHolder

/** A check the user asked for is running. */
data object Checking : ProgressHolder

/** A newer version is offered for download. */
data class UpdateOffer(@JvmField val update: AvailableUpdate) : ProgressHolder

/** The APK is downloaded and verified; the dialog offers to install it. */
data class ReadyToInstallUpdate(@JvmField val update: AvailableUpdate) : ProgressHolder

/** A check the user asked for found no newer version. */
data object NoUpdate : ProgressHolder

/** The user put the offered update off. */
data object Postponed : ProgressHolder
