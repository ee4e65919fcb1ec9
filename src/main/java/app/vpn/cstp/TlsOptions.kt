package app.vpn.cstp

/** TLS settings for a gateway socket. */
class TlsOptions(val protocols: Array<String> = arrayOf("TLSv1.3", "TLSv1.2"))
