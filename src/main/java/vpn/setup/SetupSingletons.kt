package vpn.setup

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Field labels and error texts of the setup form.
 */
object SetupSingletons {
    /**
     * Each label is one lambda instance, reused across recompositions.
     */
    val loginLabel: @Composable () -> Unit = { Text("Login") }
    val passwordLabel: @Composable () -> Unit = { Text("Password") }
    val loginErrorText: @Composable () -> Unit = { Text("Enter your login") }
    val passwordErrorText: @Composable () -> Unit = { Text("Enter your password") }
}
