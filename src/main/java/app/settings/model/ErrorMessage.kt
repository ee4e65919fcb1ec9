/*
 * ErrorHolder value whose toString prints as Error(message=...) instead of the data-class default.
 */
package app.settings.model

public data class ErrorMessage(
    public val message: String,
) : ErrorHolder {
    override fun toString(): String = "Error(message=$message)"
}
