package app.settings.model

/** A failed connection step: [code] picks the user message, [detail] is the technical text. */
class VpnException(val code: ErrorCode, val detail: String?, cause: Throwable? = null) :
    RuntimeException(detail, cause)
