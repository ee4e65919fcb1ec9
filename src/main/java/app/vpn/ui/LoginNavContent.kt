/*
 * Supplies the Compose content for one navigation destination: when invoked, it builds five
 * callbacks and hands them to MainScreen. Four of the callbacks are ConnectAction objects over the
 * same NavHostController, with indices 3 to 6. The fifth is a VpnDeferredAction that starts an
 * update check on the view model. Each callback is cached in its own keyed replace group and
 * rebuilt only when its captured object changes, so MainScreen gets the same instances across
 * recompositions.
 */
package app.vpn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.ui.screens.UpdateViewModel
import app.vpn.ui2.MainScreen

class LoginNavContent(val navState: NavHostController, val viewModel: UpdateViewModel) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * The animation scope, entry and changed flags are unused. The five groups must open and close
     * in the same order on every call, because remembered values are matched by position inside
     * each keyed group.
     */
    override fun invoke(composable: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        composer.startReplaceGroup(200618894)
        val navController = navState
        val firstChanged = composer.changedInstance(navController)
        var first = composer.rememberedValue()
        val empty = Composer.Empty
        // The cached action is replaced only when the composer reports a different controller
        // instance, or when the slot is still empty on first composition.
        if (firstChanged || first === empty) {
            first = ConnectAction(navController, 3)
            composer.updateRememberedValue(first)
        }
        val firstNavigation = first as () -> Unit
        composer.endReplaceGroup()

        composer.startReplaceGroup(200621385)
        val secondChanged = composer.changedInstance(navController)
        var second = composer.rememberedValue()
        if (secondChanged || second === empty) {
            second = ConnectAction(navController, 4)
            composer.updateRememberedValue(second)
        }
        val secondNavigation = second as () -> Unit
        composer.endReplaceGroup()

        composer.startReplaceGroup(200623898)
        val thirdChanged = composer.changedInstance(navController)
        var third = composer.rememberedValue()
        if (thirdChanged || third === empty) {
            third = ConnectAction(navController, 5)
            composer.updateRememberedValue(third)
        }
        val thirdNavigation = third as () -> Unit
        composer.endReplaceGroup()

        composer.startReplaceGroup(200626740)
        val fourthChanged = composer.changedInstance(navController)
        var fourth = composer.rememberedValue()
        if (fourthChanged || fourth === empty) {
            fourth = ConnectAction(navController, 6)
            composer.updateRememberedValue(fourth)
        }
        val fourthNavigation = fourth as () -> Unit
        composer.endReplaceGroup()

        composer.startReplaceGroup(200629471)
        val updateViewModel = viewModel
        val viewModelChanged = composer.changedInstance(updateViewModel)
        var checkUpdates = composer.rememberedValue()
        // Keyed on the view model alone, so a new UpdateViewModel instance gets a fresh action
        // bound to it.
        if (viewModelChanged || checkUpdates === empty) {
            // When run, this launches checkUpdates(true) in the view model's scope, unless the
            // state is Checking or DownloadingState.
            checkUpdates = VpnDeferredAction(0, updateViewModel)
            composer.updateRememberedValue(checkUpdates)
        }
        val onCheckUpdates = checkUpdates as () -> Unit
        composer.endReplaceGroup()

        // Order matters: the four navigation callbacks come first, then the update callback. The 0
        // after the composer passes no change information, so MainScreen compares its arguments
        // itself.
        MainScreen(firstNavigation, secondNavigation, thirdNavigation, fourthNavigation, onCheckUpdates, null, composer, 0)
    }
}
