/*
 * One form input, described by type, name and optional label.
 */
package app.vpn.cstp

internal data class FormField(val type: String, val name: String, val label: String?)
