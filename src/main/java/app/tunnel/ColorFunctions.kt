@file:JvmName("ColorFunctions")

package app.tunnel

import androidx.compose.ui.graphics.Color

/*
 * Colours as the packed Long the Java classes of this package hold, for the Color operations
 * Java cannot call directly.
 */

fun copyAlpha(alpha: Float, color: Long): Long = Color(color.toULong()).copy(alpha = alpha).value.toLong()

/**
 * toULong keeps all 64 bits, so a colour passes through the signed Long form unchanged.
 */
fun colorEquals(first: Long, second: Long): Boolean = Color(first.toULong()) == Color(second.toULong())

fun colorToString(color: Long): String = Color(color.toULong()).toString()
