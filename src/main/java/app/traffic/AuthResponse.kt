package app.traffic

/**
 * One month's traffic totals from the account API's "monthly" list.
 */
data class AuthResponse(
    val year: Int,
    val month: Int,
    val downloadMb: Double,
    val uploadMb: Double,
)
