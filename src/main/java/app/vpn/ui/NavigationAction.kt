package app.vpn.ui

import extensions.IconCache
import helpers.NavGraphs
import navigation.NavController
import navigation.NavOptionsBuilder
import navigation.PopUpToBuilder

class NavigationAction(
  val navController: NavController,
  val kind: Int,
) : (Any?) -> Unit {
  /**
   * Kind 0 navigates to the entry's route; any other kind fills in the navigation options for that
   * call.
   */
  override fun invoke(arg0: Any?) {
    when (kind) {
      0 -> {
        val currentEntry = arg0 as NavDestinationEntry
        navController.navigate(
          currentEntry.route,
          IconCache.navOptions(
            NavigationAction(navController, 1),
          ),
        )
      }
      else -> {
        val builder = arg0 as NavOptionsBuilder
        // Popping up to the graph's start destination inclusively, with single top, keeps repeated
        // tab switches from stacking copies of the same screen.
        builder.popUpToId = NavGraphs.findStartDestination(navController.getGraph()).id
        val popupTo = PopUpToBuilder()
        popupTo.inclusive = true
        builder.popUpToInclusive = popupTo.inclusive
        builder.launchSingleTop = true
        // Restores the saved state of the destination being returned to, so it comes back as it
        // was left.
        builder.restoreState = true
      }
    }
  }
}
