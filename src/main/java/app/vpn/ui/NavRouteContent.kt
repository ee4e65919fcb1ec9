/*
 * Renders one of four screens for a navigation destination, chosen by kind, with navState holding
 * whatever that screen needs. Kinds 0, 1 and 2 treat navState as a NavHostController and wrap it
 * in a ConnectAction with index 7, 8 or 9. That action is cached per controller instance and
 * passed to the screen as its callback. Any other kind treats navState as a plain () -> Unit and
 * forwards it to RknInfoScreen unchanged.
 */
package app.vpn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.vpn.rkn.RKNSettingsScreen
import app.vpn.rkn.RknInfoScreen
import app.vpn.rkn.RknListScreen
import app.vpn.screens.AboutScreen

/**
 * kind and navState must match. A kind of 0 to 2 with a navState that is not a controller, or any
 * other kind with a navState that is not a function, fails with ClassCastException when invoked.
 */
class NavRouteContent(val kind: Int, val navState: Any?) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(composable: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        when (kind) {
            0 -> {
                // Each branch uses its own group key, so switching kind never reuses another
                // branch's cached action.
                composer.startReplaceGroup(200633957)
                val navController = navState as NavHostController
                val navChanged = composer.changedInstance(navController)
                var remembered = composer.rememberedValue()
                // Rebuilt only when the controller instance differs from the last composition, or
                // when nothing is cached yet.
                if (navChanged || remembered === Composer.Empty) {
                    remembered = ConnectAction(navController, 7)
                    composer.updateRememberedValue(remembered)
                }
                val onBack = remembered as () -> Unit
                composer.endReplaceGroup()
                RKNSettingsScreen(null, onBack, composer, 0)
            }
            1 -> {
                composer.startReplaceGroup(200637253)
                val navController = navState as NavHostController
                val navChanged = composer.changedInstance(navController)
                var remembered = composer.rememberedValue()
                if (navChanged || remembered === Composer.Empty) {
                    remembered = ConnectAction(navController, 8)
                    composer.updateRememberedValue(remembered)
                }
                val onBack = remembered as () -> Unit
                composer.endReplaceGroup()
                AboutScreen(onBack, composer, 0)
            }
            2 -> {
                composer.startReplaceGroup(200640645)
                val navController = navState as NavHostController
                val navChanged = composer.changedInstance(navController)
                var remembered = composer.rememberedValue()
                if (navChanged || remembered === Composer.Empty) {
                    remembered = ConnectAction(navController, 9)
                    composer.updateRememberedValue(remembered)
                }
                val onBack = remembered as () -> Unit
                composer.endReplaceGroup()
                RknListScreen(onBack, null, composer, 0)
            }
            else -> {
                // No replace group or remembering here, since the function is forwarded exactly as
                // received.
                RknInfoScreen(navState as () -> Unit, null, composer, 0)
            }
        }
    }
}
