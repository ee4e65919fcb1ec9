/*
 * Handles navigation as one-argument callbacks. Kind 0 navigates to a Screen's route, and passes a
 * kind-1 action to navOptions so that it configures the builder.
 */
package app.vpn.ui

import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.navOptions

class NavigationAction(
  val navController: NavController,
  val kind: Int,
) : (Any?) -> Unit {
  override fun invoke(arg0: Any?) {
    when (kind) {
      0 -> {
        val currentEntry = arg0 as Screen
        navController.navigate(
          currentEntry.route,
          navOptions(
            NavigationAction(navController, 1),
          ),
        )
      }
      else -> {
        val builder = arg0 as NavOptionsBuilder
        // Clears the back stack up to and including the start destination before the new route is
        // pushed.
        builder.popUpTo(navController.graph.findStartDestination().id) { inclusive = true }
        builder.launchSingleTop = true
        builder.restoreState = true
      }
    }
  }
}
