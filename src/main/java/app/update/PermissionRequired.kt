/*
 * Holds one Intent; it implements no interface and keeps the default data-class toString.
 */
package app.update

import android.content.Intent

public data class PermissionRequired(val settingsIntent: Intent)
