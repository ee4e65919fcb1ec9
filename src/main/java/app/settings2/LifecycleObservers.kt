package app.settings2

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.vpn.ui2.isIgnoringBatteryOptimizations

/**
 * Kind 1 re-reads the battery-optimisation exemption into [state] each time the screen is resumed.
 */
class DrawnCallback(
    val kind: Int,
    val context: Context,
    val state: MutableState<*>,
) : LifecycleEventObserver {
    /**
     * The state is written with a Boolean, so it must accept one; the cast cannot check that.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Re-read on every resume, so a change made in system settings shows once the user
        // returns.
        if (event == Lifecycle.Event.ON_RESUME) {
            (state as MutableState<Any?>).value = isIgnoringBatteryOptimizations(context)
        }
    }
}

/** Removes [observer] from the owner's lifecycle when the effect leaves composition. */
class ObserverRemoval(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Without this, the observer would stay registered on the owner after the effect ends.
        owner.lifecycle.removeObserver(observer)
    }
}
