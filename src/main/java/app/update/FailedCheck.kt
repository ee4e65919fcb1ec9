/*
 * CheckOutcome carrying a FailureReason, printed as Failed(error=...).
 */
package app.update

public data class FailedCheck(val error: FailureReason) : CheckOutcome {
    override fun toString(): String = "Failed(error=$error)"
}
