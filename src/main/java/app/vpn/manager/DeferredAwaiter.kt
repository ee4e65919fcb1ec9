package app.vpn.manager

import kotlinx.coroutines.x_2

/**
 * Waits on d and returns its result as an untyped value.
 */
internal suspend fun awaitDeferred(d: x_2<*>): Any? =
    d.await()
