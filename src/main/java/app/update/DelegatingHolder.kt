package app.update

import O.V0
import android.content.Context
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import r.H0_2
import t1.P_2
import t1.S_2
import t1.Z_2
import t1.c0_2

/**
 * Holds one of several delegates; [kind] tells which one [delegate] is.
 */
class DelegatingHolder : r.s_2, H0_2, t1.i {

    /**
     * Tells which constructor built the instance and which cast of delegate is valid: 0
     * preferences, 1 segments, 2 and 4 velocity specs, 6 and 7 counter and state.
     */
    val kind: Int
    val delegate: Any

    constructor(kind: Int, delegate: Any) {
        this.kind = kind
        this.delegate = delegate
    }

    constructor(context: Context) {
        kind = 0
        delegate = context.getSharedPreferences("updatekit", Context.MODE_PRIVATE)
    }

    constructor(types: IntArray, times: FloatArray, controls: Array<FloatArray>) {
        kind = 1
        // Each segment spans times[i] to times[i+1], so controls needs times.size rows.
        val segmentCount = times.size - 1
        val segments = arrayOfNulls<Array<r.t_2?>>(segmentCount)
        // Types 1 and 2 set the remembered mode, type 3 switches it, the rest set a fixed mode.
        var lastMode = 1
        var mode = 1
        for (i in 0 until segmentCount) {
            when (types[i]) {
                0 -> mode = 3
                1 -> {
                    lastMode = 1
                    mode = lastMode
                }
                2 -> {
                    lastMode = 2
                    mode = lastMode
                }
                3 -> {
                    // Type 3 toggles between modes 1 and 2, starting from 2 when none has been set
                    // yet.
                    lastMode = if (lastMode != 1) 1 else 2
                    mode = lastMode
                }
                4 -> mode = 4
                5 -> mode = 5
            }
            val points = controls[i]
            // Rounds up for an odd count, but k+1 then reads past the last value in the row.
            val arcCount = points.size / 2 + points.size % 2
            val arcs = arrayOfNulls<r.t_2>(arcCount)
            for (j in 0 until arcCount) {
                val k = j * 2
                // Each arc joins this row's point pair to the same pair in the next row.
                arcs[j] = r.t_2(
                    mode,
                    times[i],
                    times[i + 1],
                    controls[i][k],
                    controls[i][k + 1],
                    controls[i + 1][k],
                    controls[i + 1][k + 1],
                )
            }
            segments[i] = arcs
        }
        delegate = segments
    }

    constructor(kind: Int) {
        this.kind = kind
        delegate = when (kind) {
            6 -> AtomicInteger(0)
            7 -> MutableStateFlow<Z_2>(c0_2.b)
            else -> o.m_2(null)
        }
    }

    constructor(startVel: Float, endVel: Float, vector: r.r_2?) {
        kind = 4
        // With no vector, the spec falls back to a two-velocity holder of kind 2.
        val spec: r.s_2 = if (vector != null) V0(startVel, endVel, vector) else DelegatingHolder(startVel, endVel)
        delegate = i2.i(spec)
    }

    constructor(startVel: Float, endVel: Float) {
        kind = 2
        // 0.01f is passed as the third argument together with both velocities.
        delegate = r.D_2(startVel, endVel, 0.01f)
    }

    /**
     * The cast fails unless kind is 4; the result is always false.
     */
    override fun a(): Boolean {
        delegate as i2.i
        return false
    }

    override fun b(initial: r.r_2, target: r.r_2, ending: r.r_2): Long =
        (delegate as i2.i).b(initial, target, ending)

    override fun c(playNanos: Long, initial: r.r_2, current: r.r_2, end: r.r_2): r.r_2 =
        (delegate as i2.i).c(playNanos, initial, current, end)

    override fun d(playNanos: Long, initial: r.r_2, initialVel: r.r_2, endPos: r.r_2): r.r_2 =
        (delegate as i2.i).d(playNanos, initial, initialVel, endPos)

    override suspend fun e(transform: Y2.e_2): Any? {
        val wrapped = x1.c_2(transform, null)
        return (delegate as t1.i).e(wrapped)
    }

    override fun g(): kotlinx.coroutines.flow.o_2 = (delegate as t1.i).g()

    override operator fun get(index: Int): r.C_2 {
        return when (kind) {
            2 -> delegate as r.D_2
            else -> delegate as r.C_2
        }
    }

    override fun h(initial: r.r_2, current: r.r_2, target: r.r_2): r.r_2 =
        (delegate as i2.i).h(initial, current, target)

    @Suppress("UNCHECKED_CAST")
    val currentState: Z_2
        get() = (delegate as MutableStateFlow<Z_2>).value

    fun buildItems(
        listItems: i2.e_2,
        density: s0.v_2,
    ): i2.c_2 {
        val sourceItems = listItems.a as List<*>
        val list = o.m_2(sourceItems.size)

        for (i in 0 until sourceItems.size) {
            val item = sourceItems[i] as s0.t_2
            val previous = delegate as o.m_2
            // Looks up the stored data for this id; a deleted slot counts as absent.
            val index = p.a_2.b(previous.g, previous.i, item.a)
            // A slot holding the shared marker o.n_2.a is treated as missing.
            val stored = if (index < 0 || previous.h[index] === o.n_2.a) null else previous.h[index]
            val previousData = stored as s0.s_2?

            val previousTime: Long
            val previousPosition: Long
            val previousDown: Boolean
            // With no stored data, the item's own time and position stand in as the previous
            // values, and it counts as not down.
            if (previousData == null) {
                previousTime = item.b
                previousPosition = item.d
                previousDown = false
            } else {
                previousPosition = (density as z0.u_2).E(previousData.b)
                previousTime = previousData.a
                previousDown = previousData.c
            }

            val id = item.a
            list.c(
                s0.r_2(
                    id,
                    item.b,
                    item.d,
                    item.e,
                    item.f,
                    previousTime,
                    previousPosition,
                    previousDown,
                    item.g,
                    item.i_2 as ArrayList<*>,
                    item.j,
                    item.k,
                ),
                id,
            )

            val down = item.e
            // Data is kept only while the item is down; lifting it removes the id, so the next
            // pass sees no history.
            if (down) {
                previous.c(s0.s_2(item.b, item.c, down), item.a)
            } else {
                previous.d(item.a)
            }
        }
        return i2.c_2(list, listItems)
    }

    fun updateState(newState: Z_2) {
        @Suppress("UNCHECKED_CAST")
        val stateFlow = delegate as MutableStateFlow<Z_2>

        // S_2 and the initial c0_2.b are always replaced, t1.c_2 only by a larger a, and P_2
        // never.
        stateFlow.update { current ->
            when (current) {
                is S_2 -> newState
                c0_2.b -> newState
                is t1.c_2 -> if (newState.a > current.a) newState else current
                is P_2 -> current
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }
}
