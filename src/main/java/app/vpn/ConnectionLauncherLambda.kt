package app.vpn

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.PointerType
import app.vpn.ui2.ModifierExtensions

suspend fun launchConnection(owner: VpnOwner, scope: PointerInputScope) {
    ModifierExtensions.connect(scope) {
        val candidate = awaitFirstDown(requireUnconsumed = true, pass = PointerEventPass.Initial)
        // Only pointer types 3 and 4 start tracking; any other first pointer ends the gesture
        // without consuming anything.
        val candidateInRange =
            candidate.type == PointerType.Stylus || candidate.type == PointerType.Eraser
        if (!candidateInRange) return@connect
        val position = candidate.position
        // Outside the bounds the pointer is watched in the main pass, unless the owner is busy
        val pos = if (!owner.isBusy &&
            !(
                position.x >= 0f &&
                    position.x < size.width &&
                    position.y >= 0f &&
                    position.y < size.height
                )
        ) PointerEventPass.Main else PointerEventPass.Initial
        // The pass chosen here is reused for every event until the slop is crossed.
        var event = awaitPointerEvent(pos)
        // Follow the first pointer until it moves past the slop, disappears or times out
        while (true) {
            val candidate2 =
                event.changes.firstOrNull { !it.isConsumed && it.id == candidate.id && it.pressed }
            if (candidate2 == null) {
                return@connect
            }
            // Time since the first event; reaching the long-press timeout ends the wait.
            val elapsed = candidate2.uptimeMillis - candidate.uptimeMillis
            if (elapsed >= viewConfiguration.longPressTimeoutMillis) return@connect
            // Distance moved from the first position; only beyond the touch slop is the gesture claimed.
            if ((candidate2.position - candidate.position).getDistance() > viewConfiguration.touchSlop) {
                // The owner may refuse; in that case nothing has been consumed yet.
                if (!owner.canAcquire()) return@connect
                // Consuming the crossing event keeps other handlers from also treating it as a
                // drag.
                candidate2.consume()

                // Consume the tracked pointer's changes for the rest of the gesture
                var trackedEvent = awaitPointerEvent(PointerEventPass.Initial)
                while (true) {
                    val candidate3 =
                        trackedEvent.changes.firstOrNull { !it.isConsumed && it.id == candidate.id && it.pressed }
                    if (candidate3 == null) {
                        return@connect
                    }
                    candidate3.consume()
                    trackedEvent = awaitPointerEvent(PointerEventPass.Initial)
                }
            }
            event = awaitPointerEvent(pos)
        }
    }
}
