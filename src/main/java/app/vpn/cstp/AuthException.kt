package app.vpn.cstp

/** The gateway refused CONNECT (non-200 answer) or closed the connection before answering. */
class AuthException(message: String) : Exception(message)
