/*
 * Selectable group entry whose public constructor maps selected onto isDefault.
 */
package app.settings.model

public data class VpnGroup private constructor(
    public val id: String,
    public val displayName: String,
    public val groupUrl: String?,
    public val isDefault: Boolean,
    public val authenticationType: Any?,
) {
    /**
     * groupUrl and authenticationType are set to null by this constructor.
     */
    public constructor(id: String, displayName: String, selected: Boolean) :
        this(id, displayName, null, selected, null)
}
