/*
 * CheckOutcome wrapping an AvailableUpdate, printed as UpdateFound(update=...).
 */
package app.update

public data class UpdateFoundState(val update: AvailableUpdate) : CheckOutcome {
    override fun toString(): String = "UpdateFound(update=$update)"
}
