/*
 * Writes field input into one Compose state, with kind picking the conversion. Kinds 0, 1 and 2
 * and any unlisted kind store the text unchanged, kind 3 sanitizes a port, kind 4 stores a Boolean
 * and kind 5 stores its inverse.
 */
package app.settings2

import androidx.compose.runtime.MutableState as a0_2

class StateSetterLambda(val state: a0_2<Any?>, val kind: Int) : (Any?) -> Unit {

    override fun invoke(o: Any?) {
        when (kind) {
            0 -> {
                val value = o as String
                state.value = value
                return Unit
            }
            1 -> {
                val value = o as String
                state.value = value
                return Unit
            }
            2 -> {
                val value = o as String
                state.value = value
                return Unit
            }
            3 -> {
                // keep only digits, at most five of them
                val raw = o as String
                var filtered = StringBuilder()
                for (element in raw) {
                    // Character.isDigit also accepts non-ASCII Unicode digits, so those pass into
                    // the port text too.
                    val isDigit = Character.isDigit(element)
                    if (isDigit) {
                        filtered.append(element)
                    }
                }
                val sanitized = filtered.toString()
                // The digit-only text is cut to its first five digits; for example
                // "8a0-80" filters to "8080".
                val bounded = sanitized.take(5)
                // Longer input is truncated, not rejected: "123456" stores "12345", and input with
                // no digits stores an empty string.
                state.value = bounded
                return Unit
            }
            4 -> {
                val enabled = o as Boolean
                state.value = enabled
                return Unit
            }
            5 -> {
                val enabled = o as java.lang.Boolean
                // The incoming flag is inverted, so true stores false.
                state.value = (!enabled.booleanValue())
                return Unit
            }
            else -> {
                val value = o as String
                state.value = value
                return Unit
            }
        }
    }
}
