package app.logging

import app.vpn.cstp.FormTransform

/**
 * fold applies these in list order, so each pattern sees the text already rewritten by the ones
 * above. Each transform must return a String, or the cast throws.
 */
private val redactions: List<Pair<Regex, FormTransform>> = listOf(
    // <password>…</password> and other secret elements of the XML auth form.
    Regex("<(password|passwd|secret|token|secondary_password)>[^<]*</\\1>", RegexOption.IGNORE_CASE) to FormTransform(19),
    // name="…" attributes that carry a secret value.
    Regex("\\b(password|passwd|secret|token|cookie)\\s*=\\s*([\"'])[^\"']*\\2", RegexOption.IGNORE_CASE) to FormTransform(20),
    // Whole header values: cookies, credentials and the DTLS master secret.
    Regex("^\\s*(set-cookie|cookie|authorization|x-dtls-master-secret|x-dtls-session-id)\\s*:.*$",
        setOf(RegexOption.IGNORE_CASE, RegexOption.MULTILINE)) to FormTransform(21),
    // The session cookie in any other text.
    Regex("(webvpn(?:context)?=)[^;\\s\"']+", RegexOption.IGNORE_CASE) to FormTransform(22),
    // "password: value" and "Bearer value" in free text.
    Regex("\\b(password:|pwd:|bearer)\\s+\\S+", RegexOption.IGNORE_CASE) to FormTransform(23),
)

/**
 * Hides passwords, cookies and secrets before a text is logged or exported.
 */
fun String.redactSensitive(): String =
    redactions.fold(this) { text, (regex, transform) -> regex.replace(text) { transform(it) as String } }

object LogRedactor {
    /**
     * Same result as redactSensitive, under an object name.
     */
    fun redact(text: String): String = text.redactSensitive()
}
