/*
 * Wraps a HostActivity and a kind code into a no-argument supplier, so one class serves several
 * lazy lookups. invoke switches on kind and returns a view-model factory, store, lifecycle owner,
 * saved-state factory, provider or DrawnState, or Unit after reporting full draw.
 */
package app.vpn.ui

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.SavedStateViewModelFactory
import component.DrawnCallback
import component.DrawnState
import component.HostActivity
import component.LazyViewModelProvider
import delegates.DelegatingRunnable
import tasks.PostedTask

class HostActivityAction(
  val activity: HostActivity,
  val kind: Int,
) : () -> Any {
  override fun invoke(): Any =
    when (kind) {
      0 -> activity.getDefaultViewModelProviderFactory()
      1 -> activity.getViewModelStore()
      2 -> activity.getLifecycleOwner()
      // Intent extras can be null, and the safe call then passes null to the factory.
      3 -> SavedStateViewModelFactory(activity.getApplication(), activity, activity.intent?.getExtras())
      4 -> {
        activity.reportFullyDrawn()
        Unit
      }
      5 ->
        LazyViewModelProvider(
          activity.savedStateBundle,
          HostActivityAction(activity as GeneratedActivity, 4),
        )
      else ->
        run {
          val activity = activity as GeneratedActivity
          val v =
            DrawnState(
              DelegatingRunnable(5, activity),
            )
          // Below API 33 the DrawnState is returned with no callback registered.
          if (Build.VERSION.SDK_INT >= 33) {
            // Off the main thread, registration is posted to the main looper instead.
            if (Looper.myLooper() != Looper.getMainLooper()) {
              Handler(Looper.getMainLooper()).post(PostedTask(2, activity, v))
            } else {
              activity.drawnListeners.addListener(
                DrawnCallback(0, v, activity),
              )
            }
          }
          v
        }
    }
}
