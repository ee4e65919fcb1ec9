package app.settings.model

/**
 * Connection error codes. NativeVpnService.userMessageFor picks a message id by ordinal; the ids
 * follow the alphabetical order of the message names `error_<code in lower case>` (with
 * `error_stage_timeout` of the watchdog in between), so the declaration order below matches them.
 */
enum class ErrorCode(val retryable: Boolean) {
    SERVER_UNREACHABLE(true),
    DNS_FAILED(true),
    TLS_HANDSHAKE_FAILED(true),
    CONFIG_INVALID(false),
    CERT_UNTRUSTED(false),
    CANCELLED(false),
    AUTH_FAILED(false),
    NETWORK_UNAVAILABLE(true),
    GROUP_SELECTION_CANCELLED(false),
    PROTOCOL_ERROR(true),
    NATIVE(true),
    TUN_ESTABLISH_FAILED(false),
    SERVER_DISCONNECTED(true),
    CONNECT_TIMEOUT(true),
    MFA_FAILED(false),
    SESSION_EXPIRED(true),
    MFA_REQUIRED(false),
    VPN_PERMISSION_DENIED(false),
    UNSUPPORTED_AUTH_FORM(false),
    DTLS_FAILED(true),
    GROUP_NOT_ALLOWED(false),
    UNKNOWN(true),
    DPD_TIMEOUT(true),
    TUNNEL_REJECTED(true);

    /** The code shown in the Error state, e.g. `E_AUTH_FAILED`. */
    val id: String get() = "E_$name"
}
