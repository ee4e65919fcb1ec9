package app.vpn.cstp

/** Outcome of the XML auth exchange: the session cookies to try with CONNECT, best first. */
class AuthResult(val cookies: List<Cookie>) {
    /** [label] names the cookie (e.g. `webvpn`), [host] is the value sent back to the gateway. */
    class Cookie(val label: String, val host: String)
}
