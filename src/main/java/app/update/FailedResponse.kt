/*
 * CheckResult carrying a FailureReason, printed with the same Failed(...) label as FailedCheck.
 */
package app.update

public data class FailedResponse(val error: FailureReason) : CheckResult {
  override fun toString(): String = "Failed(error=$error)"
}
