/*
 * Turns a field callback into writes on two Compose states, chosen by kind: kind 0 maps a Boolean
 * check result to a flag and an error message, and any other kind stores the input text and clears
 * the error flag.
 */
package app.settings2

import androidx.compose.runtime.MutableState as a0_2

class AddressValidationLambda(
    val validState: a0_2<Any?>,
    val errorState: a0_2<Any?>,
    val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(o: Any?) {
        when (kind) {
            0 -> {
                val valid = o as Boolean
                validState.value = !valid
                val message = if (valid) null else "Неверный адрес или порт"
                errorState.value = message
            }
            else -> {
                val prefix = o as String
                validState.value = prefix
                errorState.value = false
            }
        }
        return Unit
    }
}
