package app.update

/**
 * Check response that carries its result directly.
 */
public data class DirectResponse(val response: CheckResult) {
  override fun toString(): String = "Direct(response=$response)"
}
