/*
 * Selectable server group. ConnectedCard matches its id against the saved group id and shows its
 * flag before the public IP.
 */
package app.vpn2

data class QuickGroup(val id: String, val label: String, val flag: String)
