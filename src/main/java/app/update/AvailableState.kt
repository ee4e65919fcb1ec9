/*
 * Wraps one AvailableUpdate as an UpdateState, printed as Available(update=...).
 */
package app.update

public data class AvailableState(val update: AvailableUpdate) : UpdateState {
    override fun toString(): String = "Available(update=$update)"
}
