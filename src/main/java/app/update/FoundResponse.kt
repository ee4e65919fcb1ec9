/*
 * CheckResult wrapping one AvailableUpdate, printed as Found(update=...).
 */
package app.update

public data class FoundResponse(val update: AvailableUpdate) : CheckResult {
  override fun toString(): String = "Found(update=$update)"
}
