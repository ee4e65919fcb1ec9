/*
 * Holds the composables of the settings, About, diagnostics and credentials routes and the
 * navigation bars of the tab shell. Each route gets the NavHostController and navigates or pops
 * through it; view models come from Hilt unless passed in. Several screens build parts of their
 * content by calling NavContentLambda or NavScaffoldContent with a trailing kind number and
 * invoking the result at once. The credentials screen keeps its field values in remembered states
 * that it hands to NavContentLambda and reads back on save.
 */
package app.vpn.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.material3.NavigationRailItemColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import app.diagnostics.DiagnosticsViewModel
import app.logging.LogLevel
import app.settings2.SettingsViewModel
import app.ui.screens.UpdateViewModel
import app.vpn.components.OutlineActionButton
import app.vpn.components.PrimaryButton
import app.vpn.components.TopBar
import app.vpn.theme.AppColors
import app.vpn.theme.AppDimens
import app.vpn.theme.LocalAppColors
import app.vpn.ui2.AboutScreen
import app.vpn.ui2.MainScreen
import com.valdero.R

/** The settings route: the settings screen, whose rows open the other settings destinations. */
@Composable
internal fun SettingsScreen(navController: NavHostController, updateViewModel: UpdateViewModel) {
    // Credentials and server navigate by literal route names while diagnostics and About use
    // Screen routes; onOpenSettings is not a navigation but a VpnDeferredAction of kind 0 bound to
    // the update view model.
    MainScreen(
        onOpenCredentials = { navController.navigate("credentials") },
        onOpenServer = { navController.navigate("server") },
        onOpenDiagnostics = { navController.navigate(Screen.Logs.route) },
        onOpenAbout = { navController.navigate(Screen.About.route) },
        onOpenSettings = VpnDeferredAction(0, updateViewModel),
        manager = hiltViewModel(),
    )
}

@Composable
internal fun AboutScreen(navController: NavHostController) {
    // Back pops the About entry, returning to whichever route opened it.
    AboutScreen(onBack = { navController.popBackStack() })
}

/** The bottom bar of the tab shell. */
@Composable
internal fun BottomNavBar(
    colors: AppColors,
    navController: NavHostController,
    onTabSelected: (String) -> Unit,
    itemColors: NavigationBarItemColors,
) {
    // Reading the back stack entry as state recomposes the bar whenever the destination changes,
    // so the selected tab follows navigation; with no entry the destination passed is null.
    val entry by navController.currentBackStackEntryAsState()
    // NavScaffoldContent returns a composable, which is invoked right here.
    NavScaffoldContent(colors, entry?.destination, onTabSelected, itemColors)()
}

/** The items of the navigation rail of the wide tab shell. */
@Composable
internal fun SideNavRail(
    navController: NavHostController,
    onTabSelected: (String) -> Unit,
    itemColors: NavigationRailItemColors,
) {
    // Same state read as the bottom bar, so the rail's selection also follows the current
    // destination; kind 1 picks the rail items.
    val entry by navController.currentBackStackEntryAsState()
    NavContentLambda(entry?.destination, onTabSelected, itemColors, 1)(null)
}

/**
 * The diagnostics screen: copy, share, export and clear the log, and the log entries, newest
 * last.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun LogsScreen(navController: NavHostController, viewModel: DiagnosticsViewModel = hiltViewModel()) {
    // The screen recomposes on each new diagnostics state.
    val state by viewModel.state.collectAsState()
    val colors = LocalAppColors.current
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    Column(Modifier.fillMaxSize()) {
        TopBar(stringResource(R.string.nav_diagnostics), onBack = { navController.popBackStack() })
        FlowRow(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = AppDimens.lg),
            horizontalArrangement = Arrangement.spacedBy(AppDimens.sm),
        ) {
            // Kind 3 builds the action buttons from the view model, clipboard and context; FlowRow
            // wraps them onto further lines on narrow widths.
            NavContentLambda(viewModel, clipboard, context, 3)(null)
        }
        // The empty-log message appears above the list, which is still laid out with no items.
        if (state.entries.isEmpty()) {
            Text(
                stringResource(R.string.diag_no_logs),
                Modifier.padding(AppDimens.lg),
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // weight(1f) gives the list all height left under the top bar and buttons, so long logs
        // scroll inside it instead of pushing the buttons away.
        LazyColumn(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = AppDimens.lg),
            verticalArrangement = Arrangement.spacedBy(AppDimens.xs),
        ) {
            // Entries render in state order, monospaced; errors take the error colour, warnings
            // the warning colour, and every other level the primary text colour.
            items(state.entries) { entry ->
                Text(
                    entry.toLogLine(),
                    color = when (entry.level) {
                        LogLevel.ERROR -> colors.error
                        LogLevel.WARN -> colors.warning
                        else -> colors.textPrimary
                    },
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/** The labels of the diagnostics buttons. */
object DiagnosticsIcons {
    /**
     * Each label is a RowScope content lambda, the shape a Material button's content slot takes,
     * held in a field so the same instance is reused.
     */
    val copy: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.diag_copy)) }
    val copyRaw: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.diag_copy_log)) }
    val share: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.share_report)) }
    val save: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.export_report)) }
    val clear: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.diag_clear)) }
}

/**
 * The credentials route: change the login, change the password (typed twice), or log out, which
 * clears the credentials and brings back the setup screen.
 */
@Composable
internal fun LoginNavContent(navController: NavHostController, viewModel: SettingsViewModel = hiltViewModel()) {
    // The state value can be null before settings load; the login then falls back to an empty
    // string.
    val settings = viewModel.state.collectAsState().value
    val colors = LocalAppColors.current
    // One state for the screen's life, as the login field keeps its setter; the stored login is copied in.
    val login = remember { mutableStateOf(settings?.login.orEmpty()) }
    // Keyed on the stored login: whenever it loads or changes, the field is overwritten with it,
    // discarding any unsaved edit.
    LaunchedEffect(settings?.login) { login.value = settings?.login.orEmpty() }
    val password = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf("") }
    // Holds a success flag and a string resource id; null shows no message.
    val message = remember { mutableStateOf<Pair<Boolean, Int>?>(null) }
    Column(Modifier.fillMaxSize()) {
        TopBar(stringResource(R.string.section_account), onBack = { navController.popBackStack() })
        Column(
            Modifier
                .fillMaxWidth()
                .padding(AppDimens.lg),
            verticalArrangement = Arrangement.spacedBy(AppDimens.md),
        ) {
            // Kind 4 lays out the three fields over the login, password and confirm states.
            FormPanel(Modifier.fillMaxWidth()) { NavContentLambda(login, password, confirm, 4)(null) }
            message.value?.let { (ok, text) ->
                Text(stringResource(text), color = if (ok) colors.success else colors.error, style = MaterialTheme.typography.bodyMedium)
            }
            // Save trims the login; an empty one shows an error and stops before any password
            // change. A changed login is saved and reports success at once; the password step runs
            // only if either field has text, and its callback's result then replaces that message.
            // E.g. login unchanged and both fields empty: nothing is saved and the message stays
            // as it was.
            PrimaryButton(stringResource(R.string.save), onClick = {
                val newLogin = login.value.trim()
                if (newLogin.isEmpty()) {
                    message.value = false to R.string.credentials_login_empty
                    return@PrimaryButton
                }
                if (newLogin != settings?.login) {
                    viewModel.changeLogin(newLogin)
                    message.value = true to R.string.credentials_saved
                }
                if (password.value.isNotEmpty() || confirm.value.isNotEmpty()) {
                    // Both fields go to the view model as char arrays; only a true result counts
                    // as saved, false or null show the mismatch text, and only on success are both
                    // fields cleared.
                    viewModel.changePassword(password.value.toCharArray(), confirm.value.toCharArray()) { saved ->
                        message.value = if (saved == true) true to R.string.credentials_saved else false to R.string.credentials_mismatch
                        if (saved == true) {
                            password.value = ""
                            confirm.value = ""
                        }
                    }
                }
            })
            // Logout goes straight to the view model with no confirmation step and does not pop
            // this route itself.
            OutlineActionButton(
                stringResource(R.string.credentials_logout),
                onClick = { viewModel.logout() },
                modifier = Modifier.fillMaxWidth(),
                color = colors.error,
            )
        }
    }
}

/** The labels of the three credential fields. */
object LoginFieldLabels {
    /**
     * keyLabel labels the repeat-password field, the third of the three.
     */
    val userLabel: @Composable () -> Unit = { Text(stringResource(R.string.label_login)) }
    val passwordLabel: @Composable () -> Unit = { Text(stringResource(R.string.credentials_new_password)) }
    val keyLabel: @Composable () -> Unit = { Text(stringResource(R.string.credentials_repeat_password)) }
}

/** Writes a credential field's input into its state (kind: 0 login, 1 password, 2 repeat). */
class TextStateSetter(private val state: MutableState<String>, private val kind: Int) : (String) -> Unit {
    /**
     * Only "\n" is removed, so pasting "ab\ncd" into the login gives "abcd" while a "\r" would
     * remain; in a password field the same paste keeps its line break.
     */
    override fun invoke(value: String) {
        // The login never holds line breaks; the password fields take the text as typed.
        state.value = if (kind == 0) value.replace("\n", "") else value
    }
}
