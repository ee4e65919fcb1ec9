/*
 * The transport a session runs over: TLS, or DTLS.
 */
package app.settings.model

enum class TransportType { TLS, DTLS }
