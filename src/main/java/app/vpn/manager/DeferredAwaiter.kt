/*
 * Suspends until the Deferred completes and returns its result, untyped.
 */
package app.vpn.manager

import kotlinx.coroutines.Deferred

internal suspend fun awaitDeferred(d: Deferred<*>): Any? =
    d.await()
