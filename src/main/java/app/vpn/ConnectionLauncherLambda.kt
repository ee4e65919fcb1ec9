package app.vpn

import app.vpn.ui2.ModifierExtensions
import u.S0_2

suspend fun launchConnection(owner: VpnOwner, scope: s0.C_2) {
    ModifierExtensions.connect(scope) {
        val candidate = S0_2.b(this, true, s0.j_2.Initial)
        // Only pointer types 3 and 4 start tracking; any other first pointer ends the gesture
        // without consuming anything.
        val candidateInRange =
            s0.p_2.e(candidate.i, 3) || s0.p_2.e(candidate.i, 4)
        if (!candidateInRange) return@connect
        val position = candidate.c
        // Outside the bounds the pointer is watched in the main pass, unless the owner is busy
        val pos = if (!owner.isBusy &&
            !(
                g0.c_2.d(position) >= 0f &&
                    g0.c_2.d(position) < (this.j.B shr 32).toInt() &&
                    g0.c_2.e(position) >= 0f &&
                    g0.c_2.e(position) < (this.j.B and 4294967295L).toInt()
                )
        ) s0.j_2.Main else s0.j_2.Initial
        // The pass chosen here is reused for every event until the slop is crossed.
        var div = this.b(pos)
        // Follow the first pointer until it moves past the slop, disappears or times out
        while (true) {
            val candidate2 =
                div.a.firstOrNull { !it.b() && s0.q_2.a(it.a, candidate.a) && it.d }
            if (candidate2 == null) {
                return@connect
            }
            // Difference between the new and first event's b values; reaching d().f() ends the
            // wait.
            val avgPos = candidate2.b - candidate.b
            if (avgPos >= this.d().f()) return@connect
            // Distance moved from the first position; only beyond d().b() is the gesture claimed.
            if (g0.c_2.c(
                    g0.c_2.g(
                        candidate2.c,
                        candidate.c,
                    ),
                ) > this.d().b()
            ) {
                // The owner may refuse; in that case nothing has been consumed yet.
                if (!owner.canAcquire()) return@connect
                // Consuming the crossing event keeps other handlers from also treating it as a
                // drag.
                candidate2.a()

                // Consume the tracked pointer's changes for the rest of the gesture
                var div2 = this.b(s0.j_2.Initial)
                while (true) {
                    val candidate3 =
                        div2.a.firstOrNull { !it.b() && s0.q_2.a(it.a, candidate.a) && it.d }
                    if (candidate3 == null) {
                        return@connect
                    }
                    candidate3.a()
                    div2 = this.b(s0.j_2.Initial)
                }
            }
            div = this.b(pos)
        }
    }
}
