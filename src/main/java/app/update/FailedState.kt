/*
 * Failure state whose update is nullable, so an error can be held without any update.
 */
package app.update

public data class FailedState(val error: FailureReason, val update: AvailableUpdate?) : UpdateState {
    override fun toString(): String = "Failed(error=$error, update=$update)"
}
