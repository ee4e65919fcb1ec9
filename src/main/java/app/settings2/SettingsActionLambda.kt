/*
 * Bundles three settings callbacks whose untyped fields are cast differently by kind. Kind 0
 * treats all three fields as String states for a password match check. Kind 1, built by the
 * secondary constructor, treats them as a state, a lifecycle owner and a context. Any other kind
 * treats them as a view model and two permission launchers.
 */
package app.settings2

import androidx.compose.runtime.MutableState as a0_2
import android.content.Context
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat as CountryFlagText
import androidx.lifecycle.LifecycleOwner

class SettingsActionLambda(
    val state: Any?,
    val owner: Any?,
    val context: Any?,
    val kind: Int,
) : (Any?) -> Any? {

    constructor(owner: LifecycleOwner, context: Context, state: a0_2<*>) : this(state, owner, context, 1)

    override fun invoke(o: Any?): Any? {
        when (kind) {
            // On a match the error is cleared and both fields held in owner and context are
            // emptied; on a mismatch the message is set and both fields stay as they are.
            0 -> {
                val ok = o as Boolean
                (state as a0_2<String?>).value = if (ok) null else "Пароли не совпадают"
                if (ok) {
                    (owner as a0_2<String?>).value = ""
                    (context as a0_2<String?>).value = ""
                }
                return Unit
            }
            1 -> {
                val observer = DrawnCallback(1, context as Context, state as a0_2<*>)
                val owner = owner as LifecycleOwner
                val lifecycle = owner.lifecycle
                // The observer is registered here, and the returned ObserverRemoval holds the same owner and
                // observer.
                lifecycle.addObserver(observer)
                return ObserverRemoval(owner, observer)
            }
            else -> {
                val enabled = o as Boolean
                val viewModel = state as LoginViewModel
                if (enabled) {
                    // A result of 0 means the permission is granted: the setting is saved, and on
                    // API 29 and up a missing background grant is then requested through the
                    // launcher in context. Without the fine grant, only the fine request runs,
                    // through owner, and nothing is saved yet.
                    if (CountryFlagText.checkSelfPermission(viewModel.appContext, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                        viewModel.launchAction(LocationPermissionAction(viewModel, true, null))
                        if (Build.VERSION.SDK_INT >= 29) {
                            val hasBackground = viewModel.hasBackgroundLocationPermission()
                            if (!hasBackground) {
                                (context as ActivityResultLauncher<String>).launch("android.permission.ACCESS_BACKGROUND_LOCATION")
                            }
                        }
                    } else {
                        (owner as ActivityResultLauncher<String>).launch("android.permission.ACCESS_FINE_LOCATION")
                    }
                } else {
                    viewModel.launchAction(LocationPermissionAction(viewModel, false, null))
                }
                return Unit
            }
        }
    }
}
