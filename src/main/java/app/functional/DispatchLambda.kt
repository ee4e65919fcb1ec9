/*
 * Adapts a zero-argument producer into a one-argument function whose kind picks the branch: append
 * the value to a list, rewrap a packed value, store a 0..1 progress range, return the value, or
 * call the producer only for effect.
 */
package app.functional

import events.Event
import kotlin.jvm.internal.Lambda
import producers.Producers
import ranges.FloatRange
import units.Density
import values.PackedValue

/**
 * One-argument function whose behaviour is picked by [kind]; every branch
 * takes its value from [producer].
 */
class DispatchLambda(private val producer: () -> Any?, private val kind: Int) : Lambda<Any?>(1), (Any?) -> Any? {
    constructor() : this(Producers.DEFAULT, 3)

    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val target = p1 as MutableList<Any?>?
            val raw = producer()
            // A null value returns false and leaves the list unchanged, while a non-null float is
            // appended and true returned.
            val element = raw as Float? ?: return false
            target!!.add(element)
            true
        }
        1 -> {
            val density = p1 as Density?
            val cent = producer() as PackedValue
            PackedValue(cent.packed)
        }
        2 -> {
            val receiver = p1 as PropertyReceiver
            val t = RangeInfo((producer() as Number).toFloat(), FloatRange(0.0f, 1.0f))
            PropertyKeys.progressRange.set(receiver, t)
            Unit
        }
        3 -> producer()
        else -> {
            val event = p1 as Event?
            producer()
            Unit
        }
    }
}
