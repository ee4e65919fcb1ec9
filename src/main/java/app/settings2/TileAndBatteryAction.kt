/*
 * Runs two settings buttons, chosen by kind. Kind 0 asks the system to add the quick settings tile
 * for RknVpnTileService, or shows a toast on older releases. Any other kind opens the battery
 * optimization screen for this app and falls back to the general list if that launch throws.
 */
package app.settings2

import android.app.StatusBarManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.widget.Toast
import com.valdero.widget.RknVpnTileService
import app.vpn.ui2.VpnScreens
import app.diagnostics.ShareHandler

class TileAndBatteryAction(val context: Context, val kind: Int) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> {
                val context = this.context
                // requestAddTileService exists only from API 33. Its outcome arrives on the main
                // executor and is passed to ShareHandler kind 2, and a missing StatusBarManager
                // skips the request silently.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val handler = ShareHandler(context, 2)
                    val callback = java.util.function.Consumer<Int> { handler(it) }
                    (context.getSystemService(android.app.StatusBarManager::class.java) as? StatusBarManager)?.let { statusBarManager ->
                        statusBarManager.requestAddTileService(
                            ComponentName(context, RknVpnTileService::class.java),
                            context.getString(0x7F0E0124),
                            Icon.createWithResource(context, 0x7F080062),
                            context.getMainExecutor(),
                            callback,
                        )
                    }
                } else {
                    val tooltipToast = Toast.makeText(context, context.getString(0x7F0E0122), 0)
                    tooltipToast.show()
                }
                return Unit
            }
            else -> {
                val context = this.context
                // An app that is already exempt is sent to the general settings list; otherwise
                // the request intent targets this package through a "package:" URI.
                val intent = if (VpnScreens.isIgnoringBatteryOptimizations(context)) {
                    Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS")
                } else {
                    Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Uri.parse("package:" + context.getPackageName()))
                }.addFlags(0x10000000)
                val result = try {
                    context.startActivity(intent)
                    Result.success(Unit)
                } catch (throwable: Throwable) {
                    Result.failure(throwable)
                }
                val failure = result.exceptionOrNull()
                // Any Throwable from the first launch leads here. A second failure is caught and
                // dropped, so the click then ends with no screen and no error.
                if (failure != null) {
                    // fall back to the general battery optimization settings
                    try {
                        val fallback = Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS").addFlags(0x10000000)
                        context.startActivity(fallback)
                        Unit
                    } catch (throwable: Throwable) {
                        Result.failure<Unit>(throwable)
                    }
                }
                return Unit
            }
        }
    }
}
