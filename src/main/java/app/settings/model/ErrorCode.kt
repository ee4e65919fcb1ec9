package app.settings.model

/**
 * Connection error codes. NativeVpnService.userMessageFor picks the message id by ordinal
 * (0x7f0e0047..0x7f0e005f, the id noted at each constant). The order makes those ids follow the
 * alphabetical order of the constants' names, as aapt numbers strings named `error_<name>`;
 * 0x7f0e0059 in that range is no ErrorCode message.
 */
enum class ErrorCode(val retryable: Boolean) {
    /**
     * The message is picked by ordinal. Reordering, inserting or removing a constant shifts every
     * later ordinal and so the message shown. Renaming a constant changes the shown id, since id
     * is "E_" plus the name.
     */
    SERVER_UNREACHABLE(true), // 0x7f0e0057
    DNS_FAILED(true), // 0x7f0e004c
    TLS_HANDSHAKE_FAILED(true), // 0x7f0e005a
    CONFIG_INVALID(false), // 0x7f0e004a
    CERT_UNTRUSTED(false), // 0x7f0e0049
    CANCELLED(false), // 0x7f0e0048
    AUTH_FAILED(false), // 0x7f0e0047
    NETWORK_UNAVAILABLE(true), // 0x7f0e0054
    GROUP_SELECTION_CANCELLED(false), // 0x7f0e0050
    PROTOCOL_ERROR(true), // 0x7f0e0055
    NATIVE(true), // 0x7f0e0053
    TUN_ESTABLISH_FAILED(false), // 0x7f0e005b
    SERVER_DISCONNECTED(true), // 0x7f0e0056
    CONNECT_TIMEOUT(true), // 0x7f0e004b
    MFA_FAILED(false), // 0x7f0e0051
    SESSION_EXPIRED(true), // 0x7f0e0058
    MFA_REQUIRED(false), // 0x7f0e0052
    VPN_PERMISSION_DENIED(false), // 0x7f0e005f
    UNSUPPORTED_AUTH_FORM(false), // 0x7f0e005e
    DTLS_FAILED(true), // 0x7f0e004e
    GROUP_NOT_ALLOWED(false), // 0x7f0e004f
    UNKNOWN(true), // 0x7f0e005d
    DPD_TIMEOUT(true), // 0x7f0e004d
    TUNNEL_REJECTED(true); // 0x7f0e005c

    /** The code shown in the Error state, e.g. `E_AUTH_FAILED`. */
    val id: String get() = "E_$name"
}
