/*
 * Holds several composable bodies behind one lambda type; kind picks the body, and the four
 * untyped fields are read as different types per kind. Kind 0 hosts the navigation graph in a
 * NavHost. Kind 1 draws a section: an uppercase title row with optional trailing content, followed
 * by caller content. Kind 2 emits two dropdown menu items, and kind 3 draws a switch for the
 * rknOptionEnabled setting with a description and a button. Any other kind draws a login and
 * password form bound to a SetupViewModel. Every branch first decides from the changed flags
 * whether it may skip, then caches its callbacks in keyed replace groups so children receive
 * stable instances.
 */
package app.vpn.ui

import K.u1
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Text
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import app.settings.AppSettings
import app.settings2.SettingsToggleLambda
import app.settings2.SettingsViewModel
import app.state.AppState
import app.ui.screens.ScreenAction
import app.ui.screens.TrailingIconContent
import app.ui.screens.UpdateViewModel
import app.vpn.components.OutlineActionButton
import app.vpn.components.PrimaryButton
import app.vpn.components.appTextFieldColors
import app.vpn.menu.MenuItemClick
import app.vpn.screens.SettingsSwitchRow
import app.vpn.theme.AppColors
import app.vpn.theme.AppDimens
import app.vpn.theme.MenuItemContent
import vpn.setup.SetupSingletons
import vpn.setup.SetupUiState
import vpn.setup.SetupViewModel

/**
 * Each branch casts these fields to the types it expects, so a construction that does not match
 * its kind throws ClassCastException. For kind 0, options is the NavHostController, content the
 * action, callback the AppState and state the UpdateViewModel.
 */
class RknScreenContent(
    val options: Any?,
    val content: Any?,
    val callback: Any?,
    val state: Any?,
    val kind: Int,
) : (Any, Composer, Int) -> Unit {

    /**
     * Note the swap: onSecondItem is stored as options and onFirstItem as content. This matches
     * kind 2, which reads content as the first menu item and options as the second.
     */
    constructor(onFirstItem: () -> Unit, onSecondItem: () -> Unit, colors: AppColors, expanded: MutableState<Boolean>) :
        this(onSecondItem, onFirstItem, colors, expanded, 2)

    /**
     * Stores the settings as options, the click callback as content, the view model as callback
     * and the colors as state, which is the layout kind 3 reads.
     */
    constructor(settings: AppSettings, settingsViewModel: SettingsViewModel, colors: AppColors, onClick: () -> Unit) :
        this(settings, onClick, settingsViewModel, colors, 3)

    /**
     * receiver is a Modifier for kind 0 and a ColumnScope for kind 1; the other kinds ignore it.
     */
    override fun invoke(receiver: Any, composer: Composer, changed: Int) {
        when (kind) {
            0 -> {
                val modifier = receiver as Modifier
                var dirty = changed
                // Bits 1 to 3 describe the receiver. When the caller left them at 0 (uncertain),
                // the composer is asked, which sets 4 for changed or 2 for unchanged.
                if ((dirty and 6) == 0) {
                    dirty = dirty or if (composer.changed(modifier)) 4 else 2
                }
                // Skips only when the masked bits equal exactly 18 and the composer allows
                // skipping. For example, a caller passing 0x10 with an unchanged modifier gives
                // dirty = 0x12 = 18, so the body is skipped. A caller passing 0 gives dirty = 2,
                // which is not 18, so the body runs.
                if ((dirty and 0x13) == 18 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val startRoute = NavRoute.Start.route
                    composer.startReplaceGroup(-28122373)
                    val onAction = content as () -> Unit
                    val actionChanged = composer.changed(onAction)
                    val navController = options as NavHostController
                    // Kotlin's or evaluates both sides, so every composer.changed call runs each
                    // time. This keeps the slot reads in a fixed order. The builder is rebuilt if
                    // the action, controller, app state or view model changed.
                    val navChanged = actionChanged or composer.changedInstance(navController)
                    val appState = callback as AppState
                    val appStateChanged = navChanged or composer.changed(appState)
                    val viewModel = state as UpdateViewModel
                    val invalid = appStateChanged or composer.changedInstance(viewModel)
                    var builder = composer.rememberedValue()
                    if (invalid || builder === Composer.Empty) {
                        builder = NavGraphContent(onAction, navController, appState, viewModel)
                        composer.updateRememberedValue(builder)
                    }
                    val graphBuilder = builder as (NavGraphBuilder) -> Unit
                    composer.endReplaceGroup()
                    // The flags move the modifier's bits into the third-argument slot and add a
                    // fixed flag for the second argument. For example, dirty = 4 gives 4 shl 6 =
                    // 0x100, masked by 0x380 it stays 0x100, and or 0x30 gives 0x130.
                    NavHost(options as NavHostController, startRoute, modifier, null, null, null, null, null, null, null, graphBuilder, composer,
                        dirty shl 6 and 0x380 or 0x30, 0)
                }
            }
            // Kind 1: options is the body content, content the title string, callback the
            // AppColors and state an optional trailing composable.
            1 -> {
                val scope = receiver as ColumnScope
                // Same change and skip logic as kind 0, with the ColumnScope as the receiver.
                val dirty = if ((changed and 6) == 0) changed or (if (composer.changed(scope)) 4 else 2) else changed
                if ((dirty and 0x13) == 18 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Header row: title stretched by weight, optional trailing content
                    val rowModifier = Modifier.fillMaxWidth(1.0f)
                    val verticalAlignment = Alignment.CenterVertically
                    // The row's measure policy places children from the start and centers them
                    // vertically.
                    val measurePolicy = rowMeasurePolicy(Arrangement.Start, verticalAlignment, composer, 48)
                    // The key hash, composition locals and materialized modifier are read before
                    // the node opens and are written into it below.
                    val compositeKeyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = composer.materializeModifier(rowModifier)
                    val factory = ComposeUiNode.Constructor
                    if (composer.applier !is Applier<*>) {
                        invalidApplier()
                    }
                    composer.startReusableNode()
                    // On first composition a new ComposeUiNode is created from the factory; on
                    // recomposition the existing node is reused, and each Updater set writes only
                    // values that differ.
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is remembered in the node's slots, so it is applied only on
                    // insertion or when it changed since the last composition.
                    if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                        composer.updateRememberedValue(compositeKeyHash)
                        composer.apply(compositeKeyHash, setCompositeKeyHash)
                    }
                    Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                    // For example, a title of "Network" is shown as "NETWORK".
                    val title = (content as String).uppercase()
                    val style = composer.consume(LocalTypography).n
                    val color = (callback as AppColors).cardTitleText
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // With weight 1.0 and fill set to true, the title takes all width left after
                    // the trailing content is measured, which pushes that content to the row's
                    // end.
                    val weight = 1.0f.coerceAtMost(Float.MAX_VALUE)
                    Text(title, LayoutWeightElement(weight, true), color, 0L, null, null, null, 0L, null, null, 0L, 0,
                        false, 0, 0, null, style, composer, 0, 0, 65528)
                    // The group wraps the optional trailing content, so whether it is present or
                    // absent does not shift the slots that follow.
                    composer.startReplaceGroup(614418176)
                    val rightContent = state as ((Composer, Int) -> Unit)?
                    rightContent?.invoke(composer, 0)
                    composer.endReplaceGroup()
                    // Closes the row node, so the spacer and body below become children of the
                    // enclosing column, not of the row.
                    composer.endNode()
                    // The body follows a spacingMedium gap and receives the same ColumnScope. Its
                    // flags are dirty and 0xe, which forwards only the receiver's change bits.
                    Spacer(composer, Modifier.height(AppDimens.spacingMedium))
                    (options as (ColumnScope, Composer, Int) -> Unit).invoke(scope, composer, dirty and 0xe)
                }
            }
            // Kind 2 builds two menu items. Each item has a text lambda and a fourth-argument
            // lambda from MenuItemContent: indices 3 and 4 for the first item, 5 and 6 for the
            // second.
            2 -> {
                // Kinds 2 and above never check the receiver. They skip only when the flags masked
                // with 0x11 equal 16 and the composer allows skipping.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val colors = callback as AppColors
                    // rememberComposableLambda keeps one lambda instance per fixed key across
                    // recompositions.
                    val firstText = rememberComposableLambda(1912962518, true, MenuItemContent(colors, 3), composer)
                    composer.startReplaceGroup(-1879345684)
                    val onFirstItem = content as () -> Unit
                    val firstChanged = composer.changed(onFirstItem)
                    var firstClick = composer.rememberedValue()
                    val empty = Composer.Empty
                    val expanded = state as MutableState<Boolean>
                    // Only the item callback is keyed here. A new expanded state arriving with the
                    // same callback keeps the earlier MenuItemClick.
                    if (firstChanged || firstClick === empty) {
                        firstClick = MenuItemClick(onFirstItem, expanded, 0)
                        composer.updateRememberedValue(firstClick)
                    }
                    val onFirstClick = firstClick as () -> Unit
                    composer.endReplaceGroup()
                    // The default mask 500 (binary 111110100) marks arguments 2 and 4 to 8 as
                    // defaulted. The null and false placeholders in those positions therefore give
                    // way to the callee's defaults, and only the text, click handler and
                    // fourth-argument lambda are used as given.
                    DropdownMenuItem(firstText, onFirstClick, null,
                        rememberComposableLambda(-49598631, true, MenuItemContent(colors, 4), composer), null, false, null, null, null,
                        composer, 3078, 500)
                    // The second item repeats the first with its own keys, the options callback
                    // and MenuItemClick index 1.
                    val secondText = rememberComposableLambda(1452001293, true, MenuItemContent(colors, 5), composer)
                    composer.startReplaceGroup(-1879336538)
                    val onSecondItem = options as () -> Unit
                    val secondChanged = composer.changed(onSecondItem)
                    var secondClick = composer.rememberedValue()
                    if (secondChanged || secondClick === empty) {
                        secondClick = MenuItemClick(onSecondItem, expanded, 1)
                        composer.updateRememberedValue(secondClick)
                    }
                    val onSecondClick = secondClick as () -> Unit
                    composer.endReplaceGroup()
                    DropdownMenuItem(secondText, onSecondClick, null,
                        rememberComposableLambda(921380048, true, MenuItemContent(colors, 6), composer), null, false, null, null, null,
                        composer, 3078, 500)
                }
            }
            // Kind 3: the label, description and button text come from fixed string resource IDs.
            // The switch shows rknOptionEnabled, read from the settings object on each run.
            3 -> {
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val label = stringResource(2131623985, composer)
                    val checked = (options as AppSettings).rknOptionEnabled
                    composer.startReplaceGroup(1241528939)
                    val settingsViewModel = callback as SettingsViewModel
                    val viewModelChanged = composer.changedInstance(settingsViewModel)
                    var toggle = composer.rememberedValue()
                    // The toggle callback is SettingsToggleLambda index 5 over the view model,
                    // cached per view-model instance.
                    if (viewModelChanged || toggle === Composer.Empty) {
                        toggle = SettingsToggleLambda(settingsViewModel, 5)
                        composer.updateRememberedValue(toggle)
                    }
                    val onToggle = toggle as (Boolean) -> Unit
                    composer.endReplaceGroup()
                    // The checked value is not held here, so the switch shows a new position only
                    // when a settings object with a different value reaches this content.
                    SettingsSwitchRow(label, checked, onToggle, composer, 0)
                    val description = stringResource(2131623986, composer)
                    val style = composer.consume(LocalTypography).k
                    // Mask 65530 (0xFFFA) defaults the modifier and arguments 3 to 15. Only the
                    // text, the secondaryText color and the style are used as given.
                    Text(description, null, (state as AppColors).secondaryText, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        style, composer, 0, 0, 65530)
                    Spacer(composer, Modifier.height(AppDimens.spacingSmall))
                    // The button click runs content directly, without caching. Mask 60 (binary
                    // 111100) defaults arguments 2 to 5.
                    OutlineActionButton(stringResource(2131623987, composer), content as () -> Unit, null, null, null, 0.0f, composer, 0, 60)
                }
            }
            else -> {
                // Login form: options is the SetupViewModel, callback the State<SetupUiState>,
                // state the AppColors and content the action paired with the view model for
                // submit.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Every value below is read through uiState.value during composition, so a
                    // change to the setup state recomposes this body and refreshes all of them
                    // together.
                    val uiState = callback as State<SetupUiState>
                    val login = uiState.value.login
                    composer.startReplaceGroup(-1143051360)
                    val viewModel = options as SetupViewModel
                    val loginViewModelChanged = composer.changedInstance(viewModel)
                    var loginChange = composer.rememberedValue()
                    val empty = Composer.Empty
                    // A bound reference such as viewModel::onLoginChange is a new object each time
                    // it is evaluated. Caching it per view-model instance gives the input a stable
                    // callback.
                    if (loginViewModelChanged || loginChange === empty) {
                        val reference = viewModel::onLoginChange
                        composer.updateRememberedValue(reference)
                        loginChange = reference
                    }
                    val onLoginChange = loginChange as (String) -> Unit
                    composer.endReplaceGroup()
                    val loginError = uiState.value.loginError
                    val showLoginError = uiState.value.loginError
                    // The supporting text is present only while loginError is true; otherwise null
                    // leaves that argument empty.
                    val loginSupportingText = if (showLoginError) SetupSingletons.loginErrorText else null
                    // The login uses an email keyboard; the password below uses a password
                    // keyboard.
                    val loginKeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
                    val loginColors = appTextFieldColors(composer)
                    val loginModifier = Modifier.fillMaxWidth(1.0f)
                    // Passes the login value, change callback, full-width modifier, label,
                    // optional error text, error flag, keyboard options and colors to u1.a in
                    // these positions.
                    u1.a(login, onLoginChange, loginModifier, false, false, null, SetupSingletons.loginLabel, null, null, null, null, null,
                        loginSupportingText, loginError, null, loginKeyboardOptions, null, true, 0, 0, null, null, loginColors, composer,
                        1573248, 12779520, 0, 4018104)
                    val spacing = AppDimens.spacingMedium
                    Spacer(composer, Modifier.height(spacing))
                    val password = uiState.value.password
                    composer.startReplaceGroup(-1143029373)
                    val passwordViewModel = options as SetupViewModel
                    val passwordViewModelChanged = composer.changedInstance(passwordViewModel)
                    var passwordChange = composer.rememberedValue()
                    // Same caching as the login callback, under a separate group key.
                    if (passwordViewModelChanged || passwordChange === empty) {
                        val reference = passwordViewModel::onPasswordChange
                        composer.updateRememberedValue(reference)
                        passwordChange = reference
                    }
                    composer.endReplaceGroup()
                    val passwordError = uiState.value.passwordError
                    val passwordSupportingText = if (uiState.value.passwordError) SetupSingletons.passwordErrorText else null
                    // passwordVisible picks plain or masked display. A new
                    // PasswordVisualTransformation is created on each run while the password is
                    // hidden.
                    val visualTransformation = if (uiState.value.passwordVisible) VisualTransformation.None else PasswordVisualTransformation()
                    val passwordKeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
                    val passwordColors = appTextFieldColors(composer)
                    val passwordModifier = Modifier.fillMaxWidth(1.0f)
                    val onPasswordChange = passwordChange as (String) -> Unit
                    val passwordLabel = SetupSingletons.passwordLabel
                    // TrailingIconContent needs a MutableState, so the state passed as callback
                    // must be mutable for this kind.
                    val mutableUiState = uiState as MutableState<SetupUiState>
                    val setupViewModel = options as SetupViewModel
                    val colors = state as AppColors
                    // Same positions as the login call, plus a TrailingIconContent index 4 lambda
                    // as the tenth argument and the visual transformation as the fifteenth.
                    u1.a(password, onPasswordChange, passwordModifier, false, false, null, passwordLabel, null, null,
                        rememberComposableLambda(449218570, true, TrailingIconContent(setupViewModel, colors, mutableUiState, 4), composer),
                        null, null, passwordSupportingText, passwordError, visualTransformation, passwordKeyboardOptions, null,
                        true, 0, 0, null, null, passwordColors, composer, 806879616, 12779520, 0, 4001208)
                    val errorMessage = uiState.value.errorMessage
                    composer.startReplaceGroup(-1142993862)
                    // The extra spacer and message appear only for a non-null errorMessage. The
                    // surrounding group keeps later slots aligned either way.
                    if (errorMessage != null) {
                        Spacer(composer, Modifier.height(spacing))
                        Text(errorMessage, null, colors.errorText, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                            composer.consume(LocalTypography).k, composer, 0, 0, 65530)
                    }
                    composer.endReplaceGroup()
                    Spacer(composer, Modifier.height(AppDimens.spacingLarge))
                    val loginText = stringResource(2131624170, composer)
                    composer.startReplaceGroup(-1142982239)
                    val submitViewModelChanged = composer.changedInstance(setupViewModel)
                    val onLogin = content as () -> Unit
                    // The submit ScreenAction is rebuilt when the view model instance or the
                    // content action changes; or evaluates both checks.
                    val invalid = submitViewModelChanged or composer.changed(onLogin)
                    var submit = composer.rememberedValue()
                    if (invalid || submit === empty) {
                        submit = ScreenAction(8, setupViewModel, onLogin)
                        composer.updateRememberedValue(submit)
                    }
                    val onSubmit = submit as () -> Unit
                    composer.endReplaceGroup()
                    // While loading, the button receives enabled = false and a loading flag of
                    // true. Mask 36 (binary 100100) defaults the third and sixth arguments.
                    PrimaryButton(loginText, onSubmit, null, !uiState.value.loading, uiState.value.loading, null, composer, 0, 36)
                }
            }
        }
    }
}
