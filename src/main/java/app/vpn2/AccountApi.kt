package app.vpn2

/**
 * Where the account API (traffic, servers load, exit IP) lives. The system property
 * [BASE_URL_PROPERTY] points the app at another host, e.g. a local stand-in server.
 */
object AccountApi {
    const val BASE_URL_PROPERTY = "valdero.account.baseUrl"
    const val DEFAULT_BASE_URL = "https://service.example:53481"

    /**
     * The property is read on every access. A blank value falls back to the default, and trailing
     * slashes are dropped.
     */
    val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY)?.takeIf { it.isNotBlank() }?.trimEnd('/') ?: DEFAULT_BASE_URL
}
