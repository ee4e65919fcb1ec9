package app.vpn.cstp

/** The gateway refused a request of the auth/CONNECT exchange (non-200 answer). */
class AuthException(message: String) : Exception(message)
