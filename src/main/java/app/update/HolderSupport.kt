@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.update

import androidx.collection.LongSparseArray
import androidx.compose.ui.geometry.Offset

/** The DataStore cache state that [DelegatingHolder] kind 7 keeps. */
internal typealias HolderCacheState = androidx.datastore.core.State<Any>

/**
 * What [DelegatingHolder.buildItems] remembers of a pointer that is down: its [time],
 * its [position] on the screen and whether it is [down]. Compose keeps the same in a
 * private class that cannot be reached from here.
 */
class HolderPointerData(val time: Long, val position: Offset, val down: Boolean)

/** Puts [value] under the pointer [key], value first as [DelegatingHolder.buildItems] passes them. */
internal fun <E> LongSparseArray<E>.putValue(value: E, key: androidx.compose.ui.input.pointer.PointerId) = put(key.value, value)
