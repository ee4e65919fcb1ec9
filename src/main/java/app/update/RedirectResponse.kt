/*
 * FetchResponse carrying a location string, printed as Redirect(location=...).
 */
package app.update

public data class RedirectResponse(
  val location: String
) : FetchResponse {
  override fun toString(): String = "Redirect(location=$location)"
}
