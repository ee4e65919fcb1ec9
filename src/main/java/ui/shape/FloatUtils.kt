package ui.shape

import androidx.compose.ui.unit.Dp

/** Dp comparison for Java callers (the library's equality of the value class [Dp] is name-mangled). */
object FloatUtils {
    @JvmStatic
    fun isEqual(first: Float, second: Float): Boolean = Dp(first) == Dp(second)
}
