/*
 * Maps each settings switch to a view model job. Kinds 0 to 5 cast the input to Boolean and each
 * launch one toggle action through launchAction. Any other kind saves a String instead.
 */
package app.settings2

class SettingsToggleLambda(
    val viewModel: LoginViewModel,
    val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(o: Any?) {
        when (kind) {
            0 -> {
                val enabled = o as Boolean
                viewModel.launchAction(AutoConnectToggle(viewModel, enabled, null))
                return Unit
            }
            1 -> {
                val enabled = o as Boolean
                viewModel.launchAction(KillSwitchToggle(viewModel, enabled, null))
                return Unit
            }
            2 -> {
                val enabled = o as Boolean
                viewModel.launchAction(AutoStartToggle(viewModel, enabled, null))
                return Unit
            }
            3 -> {
                val enabled = o as Boolean
                viewModel.launchAction(TrustedWifiToggle(viewModel, enabled, null))
                return Unit
            }
            4 -> {
                val enabled = o as Boolean
                viewModel.launchAction(SplitTunnelToggle(viewModel, enabled, null))
                return Unit
            }
            5 -> {
                val enabled = o as Boolean
                viewModel.launchAction(NotificationToggle(viewModel, enabled, null))
                return Unit
            }
            else -> {
                // Every kind above 5 lands here, so a new toggle needs its own branch; the String
                // is passed second, between null and the view model, unlike in the toggles.
                val host = o as String
                viewModel.launchAction(TrustedWifiSaveJob(null, host, viewModel))
                return Unit
            }
        }
    }
}
