/*
 * Holds a group id together with its display label and flag text.
 */
package app.vpn2

data class LocInfo(val groupId: String, val label: String, val flag: String)
