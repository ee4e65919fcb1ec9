/*
 * Holds one authentication form's state: group choices, error and banner text, session token and
 * cookie, its input fields, and the required fields it cannot fill.
 */
package app.vpn.cstp

import app.settings.model.VpnGroup

internal data class AuthForm(
    val type: String,
    val authId: String?,
    val opaqueBlock: String?,
    val groups: List<VpnGroup>,
    val defaultGroupId: String?,
    val errorId: String?,
    val errorText: String?,
    val banner: String?,
    val sessionToken: String?,
    val cookie: String?,
    val fields: List<FormField>,
    val requiresSecondaryPassword: Boolean,
    val secondaryFieldName: String?,
    val unsupportedRequiredFields: List<FormField>,
)
