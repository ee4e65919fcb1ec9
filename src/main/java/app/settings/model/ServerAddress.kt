/*
 * Address and port pair; ServerAddress("host", 443) prints as host/443.
 */
package app.settings.model

public data class ServerAddress(
    public val address: String,
    public val port: Int,
) {
    override fun toString(): String = "$address/$port"
}
