package app.settings2

import app.settings.ThemeMode

/**
 * Kinds 1–3 map to SYSTEM, LIGHT and DARK; any kind above 2 means DARK.
 */
class ThemeSelectLambda(
    val viewModel: LoginViewModel,
    val kind: Int,
) : Y2.a_2 {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val updateAction = UpdateFromSettingsJob(viewModel, null)
                // Kind 0 starts the job directly in the view model's scope instead of going
                // through launchAction.
                kotlinx.coroutines.g_2.launch(androidx.lifecycle.L_2.j(viewModel), block = updateAction)
                return Unit
            }
            1 -> {
                viewModel.launchAction(SetThemeMode(viewModel, ThemeMode.SYSTEM, null))
                return Unit
            }
            2 -> {
                viewModel.launchAction(SetThemeMode(viewModel, ThemeMode.LIGHT, null))
                return Unit
            }
            else -> {
                viewModel.launchAction(SetThemeMode(viewModel, ThemeMode.DARK, null))
                return Unit
            }
        }
    }
}
