/*
 * Navigation destination content that ignores its back stack entry and shows RouteScreen with a
 * null argument.
 */
package app.vpn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.ui.groups.RouteScreen

val NavComposableLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    RouteScreen(null)
}
