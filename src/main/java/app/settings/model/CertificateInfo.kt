/*
 * Event value holding a certificate's subject, SHA-256 string and trust flag.
 */
package app.settings.model

public data class CertificateInfo(
    public val subject: String,
    public val sha256: String,
    public val trusted: Boolean,
) : VpnEvent
