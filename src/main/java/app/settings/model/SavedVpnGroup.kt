/*
 * Remembered group for a server, stamped with a last-used time in epoch milliseconds.
 */
package app.settings.model

public data class SavedVpnGroup private constructor(
    public val server: String,
    public val id: String,
    public val displayName: String,
    public val groupUrl: String?,
    public val lastUsedEpochMs: Long,
) {
    /**
     * Public way to build one, which sets groupUrl to null because the full constructor is
     * private.
     */
    public constructor(server: String, id: String, displayName: String, lastUsedEpochMs: Long) :
        this(server, id, displayName, null, lastUsedEpochMs)
}
