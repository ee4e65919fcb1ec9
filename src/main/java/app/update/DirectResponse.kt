/*
 * Wraps a CheckResult as a FetchResponse, printed as Direct(response=...).
 */
package app.update

public data class DirectResponse(val response: CheckResult) : FetchResponse {
  override fun toString(): String = "Direct(response=$response)"
}
