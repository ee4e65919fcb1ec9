@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "UNCHECKED_CAST", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PROPERTY_TYPE")
@file:OptIn(androidx.compose.animation.core.ExperimentalAnimationSpecApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.update

import androidx.compose.animation.core.VectorizedSpringSpec
import androidx.collection.LongSparseArray
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.ArcSpline
import androidx.compose.animation.core.FloatAnimationSpec
import androidx.compose.animation.core.FloatSpringSpec
import androidx.compose.animation.core.VectorizedFiniteAnimationSpec
import androidx.compose.animation.core.VectorizedFloatAnimationSpec
import androidx.compose.ui.input.pointer.InternalPointerEvent
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEvent
import androidx.compose.ui.input.pointer.PositionCalculator
import androidx.datastore.core.Data
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import androidx.compose.ui.geometry.Offset
import android.content.Context
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import androidx.compose.animation.core.Animations
import androidx.datastore.core.Final as P_2
import androidx.datastore.core.ReadException as S_2
import app.update.HolderCacheState as Z_2
import androidx.datastore.core.UnInitialized

/**
 * Holds one of several delegates; [kind] tells which one [delegate] is.
 */
class DelegatingHolder : VectorizedFiniteAnimationSpec<AnimationVector>, Animations, DataStore<Preferences> {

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
        val segments = arrayOfNulls<Array<ArcSpline.Arc?>>(segmentCount)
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
            val arcs = arrayOfNulls<ArcSpline.Arc>(arcCount)
            for (j in 0 until arcCount) {
                val k = j * 2
                // Each arc joins this row's point pair to the same pair in the next row.
                arcs[j] = ArcSpline.Arc(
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
            7 -> MutableStateFlow<Z_2>(UnInitialized)
            else -> LongSparseArray<HolderPointerData>()
        }
    }

    constructor(startVel: Float, endVel: Float, vector: AnimationVector?) {
        kind = 4
        // With no vector, the spec falls back to a two-velocity holder of kind 2.
        delegate = if (vector != null) VectorizedSpringSpec(startVel, endVel, vector) else VectorizedFloatAnimationSpec(DelegatingHolder(startVel, endVel))
    }

    constructor(startVel: Float, endVel: Float) {
        kind = 2
        // 0.01f is passed as the third argument together with both velocities.
        delegate = FloatSpringSpec(startVel, endVel, 0.01f)
    }

    /**
     * The cast fails unless kind is 4; the result is always false.
     */
    override val isInfinite: Boolean get() {
        delegate as VectorizedFiniteAnimationSpec<*>
        return false
    }

    override fun getDurationNanos(initial: AnimationVector, target: AnimationVector, ending: AnimationVector): Long =
        (delegate as VectorizedFiniteAnimationSpec<AnimationVector>).getDurationNanos(initial, target, ending)

    override fun getValueFromNanos(playNanos: Long, initial: AnimationVector, current: AnimationVector, end: AnimationVector): AnimationVector =
        (delegate as VectorizedFiniteAnimationSpec<AnimationVector>).getValueFromNanos(playNanos, initial, current, end)

    override fun getVelocityFromNanos(playNanos: Long, initial: AnimationVector, initialVel: AnimationVector, endPos: AnimationVector): AnimationVector =
        (delegate as VectorizedFiniteAnimationSpec<AnimationVector>).getVelocityFromNanos(playNanos, initial, initialVel, endPos)

    override suspend fun updateData(transform: suspend (Preferences) -> Preferences): Preferences {
        val wrapped: suspend (Preferences) -> Preferences = { transform(it).also { t -> (t as MutablePreferences).freeze() } }
        return (delegate as DataStore<Preferences>).updateData(wrapped)
    }

    override val data: Flow<Preferences> get() = (delegate as DataStore<Preferences>).data

    override operator fun get(index: Int): FloatAnimationSpec {
        return when (kind) {
            2 -> delegate as FloatSpringSpec
            else -> delegate as FloatAnimationSpec
        }
    }

    override fun getEndVelocity(initial: AnimationVector, current: AnimationVector, target: AnimationVector): AnimationVector =
        (delegate as VectorizedFiniteAnimationSpec<AnimationVector>).getEndVelocity(initial, current, target)

    @Suppress("UNCHECKED_CAST")
    val currentState: Z_2
        get() = (delegate as MutableStateFlow<Z_2>).value

    fun buildItems(
        listItems: PointerInputEvent,
        density: PositionCalculator,
    ): InternalPointerEvent {
        val sourceItems = listItems.pointers
        val list = LongSparseArray<PointerInputChange>(sourceItems.size)

        for (i in 0 until sourceItems.size) {
            val item = sourceItems[i]
            val previous = delegate as LongSparseArray<HolderPointerData>
            // Looks up the stored data for this id; a deleted slot counts as absent.
            val index = previous.indexOfKey(item.id.value)
            // A slot holding the shared marker o.n_2.a is treated as missing.
            val previousData = if (index < 0) null else previous.valueAt(index)

            val previousTime: Long
            val previousPosition: Offset
            val previousDown: Boolean
            // With no stored data, the item's own time and position stand in as the previous
            // values, and it counts as not down.
            if (previousData == null) {
                previousTime = item.uptime
                previousPosition = item.position
                previousDown = false
            } else {
                previousPosition = density.screenToLocal(previousData.position)
                previousTime = previousData.time
                previousDown = previousData.down
            }

            val id = item.id
            list.putValue(
                PointerInputChange(
                    id,
                    item.uptime,
                    item.position,
                    item.down,
                    item.pressure,
                    previousTime,
                    previousPosition,
                    previousDown,
                    false, item.type,
                    item.historical,
                    item.scrollDelta,
                    item.originalEventPosition,
                ),
                id,
            )

            val down = item.down
            // Data is kept only while the item is down; lifting it removes the id, so the next
            // pass sees no history.
            if (down) {
                previous.put(item.id.value, HolderPointerData(item.uptime, item.positionOnScreen, down))
            } else {
                previous.remove(item.id.value)
            }
        }
        return InternalPointerEvent(list, listItems)
    }

    fun updateState(newState: Z_2) {
        @Suppress("UNCHECKED_CAST")
        val stateFlow = delegate as MutableStateFlow<Z_2>

        // S_2 and the initial c0_2.b are always replaced, t1.c_2 only by a larger a, and P_2
        // never.
        stateFlow.update { current ->
            when (current) {
                is S_2 -> newState
                UnInitialized -> newState
                is Data -> if (newState.version > current.version) newState else current
                is P_2 -> current
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }
}
