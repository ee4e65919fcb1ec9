package app.settings2

import C.D0_2
import O.a0_2
import android.content.Context
import android.os.Build
import b.DrawnCallback
import c.g_2
import i2.CountryFlagText

/**
 * One callback class serves several call sites; kind picks the branch and decides how state, owner
 * and context are cast, so a mismatched kind fails with a ClassCastException.
 */
class SettingsActionLambda(
    val state: Any?,
    val owner: Any?,
    val context: Any?,
    val kind: Int,
) : Y2.c_2 {

    /**
     * This constructor always selects kind 1, the lifecycle-observer branch, and fixes the
     * argument order that branch expects.
     */
    constructor(owner: androidx.lifecycle.t_2, context: Context, state: a0_2<*>) : this(state, owner, context, 1)

    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                val ok = o as Boolean
                (state as a0_2<String?>).value = if (ok) null else "Пароли не совпадают"
                // Both entries are reset to empty only after a successful match.
                if (ok) {
                    (owner as a0_2<String?>).value = ""
                    (context as a0_2<String?>).value = ""
                }
                return Unit
            }
            1 -> {
                val observer = DrawnCallback(1, context as Context, state as a0_2<*>)
                val owner = owner as androidx.lifecycle.t_2
                val lifecycle = owner.e()
                // The observer is registered here, and the returned D0_2 holds the same owner and
                // observer.
                lifecycle.a(observer)
                return D0_2(9, owner, observer)
            }
            else -> {
                val enabled = o as Boolean
                val viewModel = state as LoginViewModel
                if (enabled) {
                    // Zero is PackageManager.PERMISSION_GRANTED, so the enable action runs only
                    // once fine location is already granted; otherwise that permission is
                    // requested first.
                    if (CountryFlagText.checkSelfPermission(viewModel.appContext, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                        viewModel.launchAction(LocationPermissionAction(viewModel, true, null))
                        // Background location is a separate permission from API 29 on, so below
                        // that fine location alone is enough.
                        if (Build.VERSION.SDK_INT >= 29) {
                            val hasBackground = viewModel.hasBackgroundLocationPermission()
                            if (!hasBackground) {
                                (context as g_2).I("android.permission.ACCESS_BACKGROUND_LOCATION")
                            }
                        }
                    } else {
                        (owner as g_2).I("android.permission.ACCESS_FINE_LOCATION")
                    }
                } else {
                    // Disabling never asks for any permission.
                    viewModel.launchAction(LocationPermissionAction(viewModel, false, null))
                }
                return Unit
            }
        }
    }
}
