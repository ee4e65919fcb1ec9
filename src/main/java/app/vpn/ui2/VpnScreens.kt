/*
 * Compose screens and rows for the VPN app's main, about and connect views, plus platform helpers
 * for battery-optimization status, emoji font lookup, edge-effect pulls, pooling-container view
 * tags, editor surrounding text and serial descriptors. MainScreen collects the settings view
 * model's state and passes that one snapshot, with the view model, to InfoRow, Section and the
 * option blocks. ConnectButton turns a TunnelPhase into ring colours, animation, icon, label and
 * click action. The row widgets share LocalAppColors and Dimens for colours and spacing. The
 * screens scroll through rememberScreenScrollState, so their position is saved with the
 * composition. The helpers branch on SDK level, calling newer platform methods where they exist
 * and falling back otherwise.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.vpn.ui2

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EdgeEffect
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.provider.FontRequest
import androidx.core.util.Preconditions
import androidx.customview.poolingcontainer.PoolingContainerListenerHolder
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel
import app.vpn.components.Badge
import app.vpn.components.Section
import app.vpn.components.SettingsCard
import app.vpn.components.TopBar
import app.vpn.theme.AppIcons
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import app.settings2.SettingsOptions
import app.settings2.SettingsViewModel
import app.vpn.theme.IconKind as BadgeKind
import app.vpn.theme.AppDimens as Dimens
import app.vpn.theme.LocalAppColors

import java.util.ArrayList
import java.util.Collections

@Composable
fun AboutScreen(onBack: () -> Unit) {
    val colors = LocalAppColors.current
    // The scroll state is saved, so returning to this screen after recreation restores the
    // previous scroll offset instead of jumping to the top.
    Column(verticalScrollModifier(Modifier.fillMaxSize(), rememberScreenScrollState())) {
        TopBar(stringResource(2131624149), onBack = onBack)
        Column(
            Modifier
                .fillMaxWidth()
                .padding(Dimens.lg),
            verticalArrangement = Arrangement.spacedBy(Dimens.md),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // App icon & header
            Box(
                Modifier
                    .size(88.dp)
                    .clip(CircleShape)
                    .background(colors.surface)
                    .border(1.dp, colors.outline, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(AppIcons.logo, contentDescription = null, modifier = Modifier.size(46.dp), tint = colors.primary)
            }
            Text(
                "RKN",
                color = colors.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium
            )
            // The version shown is a string literal, not read from package info, so it changes
            // only when this text is edited.
            Badge("v1.0.54", BadgeKind.Info)
            SettingsCard(Modifier.fillMaxWidth()) { AboutCardContent() }
            // This paragraph is a fixed literal rather than a string resource, so resource-based
            // localization does not apply to it.
            Text(
                "AnyConnect-\u0441\u043e\u0432\u043c\u0435\u0441\u0442\u0438\u043c\u044b\u0439 \u043a\u043b\u0438\u0435\u043d\u0442 (CSTP/TLS). \u041d\u0435 \u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u043f\u0440\u043e\u0434\u0443\u043a\u0442\u043e\u043c Cisco. \u0421\u043e\u0432\u043c\u0435\u0441\u0442\u0438\u043c\u043e\u0441\u0442\u044c \u043e\u0431\u0435\u0441\u043f\u0435\u0447\u0438\u0432\u0430\u0435\u0442\u0441\u044f \u043e\u0442\u043a\u0440\u044b\u0442\u043e\u0439 \u0440\u0435\u0430\u043b\u0438\u0437\u0430\u0446\u0438\u0435\u0439 \u043f\u0440\u043e\u0442\u043e\u043a\u043e\u043b\u0430.",
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium
            )
            // Trailing space lets the last text scroll clear of the screen's bottom edge.
            Spacer(Modifier.height(Dimens.xl))
        }
    }
}

/**
 * Shows whether the app is exempt from battery optimization and opens the system exemption list on
 * tap.
 */
@Composable
fun BatteryOptimizationRow() {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Read once when the row first composes; remember keeps the value across recompositions until
    // the resume observer overwrites it.
    val ignoring = remember { mutableStateOf(isIgnoringBatteryOptimizations(context)) }
    // Re-read the exemption state whenever the screen comes back to the foreground
    DisposableEffect(lifecycleOwner) {
        // The user changes the exemption in a system screen, so ON_RESUME is the first point where
        // the new value can be seen.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                ignoring.value = isIgnoringBatteryOptimizations(context)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops a row that has left the screen from being
        // updated; keying the effect on lifecycleOwner re-registers it when the owner changes.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // The whole row is the touch target, with a 52dp minimum height.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .clickable { context.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)) }
            .padding(vertical = Dimens.xs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            Modifier
                .weight(1f)
                .padding(end = Dimens.sm)
        ) {
            Text(
                stringResource(2131623973),
                color = colors.textPrimary,
                lineHeight = 18.sp,
                style = MaterialTheme.typography.bodyLarge
            )
            // The subtitle and its colour both follow the cached flag, with the success colour
            // used only while the exemption is active.
            Text(
                if (ignoring.value) stringResource(2131623972) else stringResource(2131623971),
                color = if (ignoring.value) colors.success else colors.textSecondary,
                lineHeight = 16.sp,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        Icon(AppIcons.chevron, contentDescription = null, tint = colors.textSecondary)
    }
}

/**
 * A tappable card with a label and an optional second line; a null value leaves only the label.
 */
@Composable
fun InfoRow(label: String, value: String?, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    SettingsCard(Modifier.fillMaxWidth(), onClick = onClick) {
        Text(label, color = colors.textPrimary, style = MaterialTheme.typography.bodyLarge)
        if (value != null) {
            Text(value, color = colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * A card that opens the system VPN settings screen when tapped.
 */
@Composable
fun SystemSettingsCard() {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    SettingsCard(
        Modifier.fillMaxWidth(),
        onClick = { context.startActivity(Intent(Settings.ACTION_VPN_SETTINGS)) }
    ) {
        SystemSettingsContent(colors)
    }
}

/**
 * Large round toggle whose look and click action follow the tunnel phase; statusText is shown in
 * the centre and also read out by accessibility services.
 */
@Composable
fun ConnectButton(
    state: TunnelPhase,
    statusText: String,
    onConnect: () -> Unit,
    onDisconnect: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = LocalAppColors.current
    // Busy covers both transitional phases; it drives the ring rotation and keeps the ring at full
    // pulse.
    val busy = state is TunnelPhase.Connecting || state == TunnelPhase.Disconnecting
    // Each list is passed to a sweep gradient; repeating the first colour at the end hides the
    // seam where the sweep wraps round.
    val ringColors = when (state) {
        TunnelPhase.Connected -> listOf(colors.accent, colors.primary, colors.accent)
        is TunnelPhase.Connecting -> listOf(colors.accentDark, colors.accent, colors.primary)
        TunnelPhase.Disconnecting -> listOf(colors.accentDark, colors.accent, colors.accentDark)
        is TunnelPhase.Error -> listOf(colors.errorDark, colors.error, colors.errorDark)
        TunnelPhase.Disconnected -> listOf(Color(0xFF2A3E63), Color(0xFF3C5688), Color(0xFF2A3E63))
    }
    val glowTarget = when (state) {
        TunnelPhase.Connected -> colors.primary
        is TunnelPhase.Error -> colors.error
        is TunnelPhase.Connecting, TunnelPhase.Disconnecting -> colors.accent
        TunnelPhase.Disconnected -> Color(0xFF2A3E63)
    }
    // The glow fades to each new target colour over 500 ms instead of switching at once.
    val glowColor by animateColorAsState(glowTarget, tween(500), label = "glow")
    val transition = rememberInfiniteTransition(label = "ring")
    // One full turn every 2600 ms, restarting at 0 so the spin stays steady; it is applied only
    // while busy.
    val rotation by transition.animateFloat(
        0f,
        360f,
        infiniteRepeatable(tween(2600, easing = LinearEasing), RepeatMode.Restart),
        label = "rot"
    )
    // Alpha oscillates between 0.55 and 1 and back, 1900 ms each way.
    val pulse by transition.animateFloat(
        0.55f,
        1f,
        infiniteRepeatable(tween(1900, easing = LinearEasing), RepeatMode.Reverse),
        label = "pulse"
    )
    // The label is used only in the semantics description, not drawn.
    val label = when (state) {
        TunnelPhase.Connected -> localizedString(2131624260)
        TunnelPhase.Disconnected -> localizedString(2131624261)
        TunnelPhase.Disconnecting -> localizedString(2131624005)
        is TunnelPhase.Connecting -> localizedString(2131623984)
        is TunnelPhase.Error -> localizedString(2131624169)
    }
    val interactionSource = remember { MutableInteractionSource() }
    // The button is square at 78% of the available width; indication is null, so taps show no
    // ripple.
    Box(
        Modifier
            .fillMaxWidth(0.78f)
            .aspectRatio(1f)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = state != TunnelPhase.Disconnecting,
                onClick = {
                    when (state) {
                        // Connected disconnects, Connecting cancels, and Disconnected or Error
                        // both call onConnect; clicks are disabled during Disconnecting, so that
                        // phase never reaches this branch.
                        TunnelPhase.Connected -> onDisconnect()
                        is TunnelPhase.Connecting -> onCancel()
                        else -> onConnect()
                    }
                }
            )
            .semantics { contentDescription = "$label, $statusText" },
        contentAlignment = Alignment.Center
    ) {
        // Disconnected and Error get a fixed dim 0.4 ring; Connected and the busy phases follow
        // the pulse, e.g. 0.55 to 1 while connecting.
        val ringAlpha = if (state != TunnelPhase.Connected && !busy) 0.4f else pulse
        Canvas(Modifier.fillMaxSize()) {
            // Half the shorter side, so the glow fills the square; the ring sits at 80% of that
            // radius.
            val radius = size.minDimension / 2f
            // The glow alpha scales with the ring alpha, so it peaks at 0.35 when the pulse
            // reaches 1.
            drawCircle(color = glowColor.copy(alpha = 0.35f * ringAlpha), radius = radius)
            // Rotating the canvas turns the sweep gradient, which makes the ring appear to spin.
            rotate(if (busy) rotation else 0f) {
                drawCircle(
                    brush = Brush.sweepGradient(ringColors),
                    radius = radius * 0.8f,
                    alpha = ringAlpha,
                    style = Stroke(width = 6.dp.toPx())
                )
            }
        }
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val icon = when (state) {
                TunnelPhase.Connected -> AppIcons.logo
                is TunnelPhase.Connecting, TunnelPhase.Disconnecting -> Icons.Filled.Bolt
                is TunnelPhase.Error -> AppIcons.error
                TunnelPhase.Disconnected -> Icons.Filled.PowerSettingsNew
            }
            // The tint is chosen with equality and type checks in order; anything left over is a
            // busy phase and gets the accent colour.
            val iconTint = when {
                state == TunnelPhase.Connected -> colors.primary
                state is TunnelPhase.Error -> colors.error
                state == TunnelPhase.Disconnected -> colors.textSecondary
                else -> colors.accent
            }
            Icon(icon, contentDescription = null, modifier = Modifier.size(64.dp), tint = iconTint)
            Spacer(Modifier.height(Dimens.md))
            Text(
                statusText,
                color = colors.textPrimary,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )
            // The Secure badge appears only in the Connected phase.
            if (state == TunnelPhase.Connected) {
                Spacer(Modifier.height(Dimens.sm))
                Badge("Secure", BadgeKind.Secure)
            }
        }
    }
}

/**
 * Main settings screen; it draws nothing until the view model publishes a non-null state.
 */
@Composable
fun MainScreen(
    onOpenCredentials: () -> Unit,
    onOpenServer: () -> Unit,
    onOpenDiagnostics: () -> Unit,
    onOpenAbout: () -> Unit,
    onOpenSettings: (() -> Unit)?,
    manager: SettingsViewModel = hiltViewModel()
) {
    // The early return skips the whole layout while state is null; once state arrives,
    // recomposition builds the screen.
    val s = manager.state.collectAsState().value ?: return
    val colors = LocalAppColors.current
    Column(verticalScrollModifier(Modifier.fillMaxSize(), rememberScreenScrollState())) {
        TopBar(stringResource(2131624152))
        Column(
            Modifier
                .fillMaxWidth()
                .padding(Dimens.lg),
            verticalArrangement = Arrangement.spacedBy(Dimens.md)
        ) {
            InfoRow(stringResource(2131624186), s.login, onOpenCredentials)
            // Server and port are joined with a colon for display, e.g. host "vpn.example" and
            // port 443 give "vpn.example:443".
            InfoRow(stringResource(2131624190), s.server + ":" + s.port, onOpenServer)
            Section(stringResource(2131624187)) { SettingsBlock(s, colors, manager) }
            // The SettingsOptions calls differ only by the leading index, 0, 1 or 2, and each
            // receives the same state snapshot and view model.
            Section(stringResource(2131624185)) { SettingsOptions(0, s, manager) }
            Section(stringResource(2131624189)) { SettingsOptions(1, s, manager) }
            SettingsExtras(s, manager)
            Section(stringResource(2131624220)) { SettingsOptions(2, s, manager) }
            Section(stringResource(2131624192)) { SettingsActions(s, manager, colors, onOpenSettings) }
            SystemSettingsCard()
            InfoRow(stringResource(2131624151), null, onOpenDiagnostics)
            InfoRow(stringResource(2131624149), null, onOpenAbout)
            Spacer(Modifier.height(Dimens.xl))
        }
    }
}

/**
 * A 36dp square chip whose border and text turn secondary-coloured and stop taking clicks when
 * disabled.
 */
@Composable
fun ToggleChip(label: String, enabled: Boolean, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    val color = if (enabled) colors.accent else colors.textSecondary
    Box(
        Modifier
            .size(36.dp)
            .clip(RoundedCornerShape(10.dp))
            .border(1.dp, color.copy(alpha = 0.5f), RoundedCornerShape(10.dp))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(label, color = color, style = MaterialTheme.typography.titleMedium)
    }
}

/**
 * An integer stepper that keeps the value inside min..max.
 */
@Composable
fun CounterField(
    label: String,
    value: Int,
    min: Int,
    max: Int,
    onChange: (Int) -> Unit
) {
    val colors = LocalAppColors.current
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .padding(vertical = Dimens.xs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            label,
            Modifier
                .weight(1f)
                .padding(end = Dimens.sm),
            color = colors.textPrimary,
            lineHeight = 18.sp,
            style = MaterialTheme.typography.bodyLarge
        )
        // The minus chip is disabled at the lower bound and the result is clamped too, e.g. value
        // 1 with min 1 disables it, and value 5 with min 1 gives 4.
        ToggleChip("\u2212", value > min, onClick = { onChange((value - 1).coerceAtLeast(min)) })
        Text(
            value.toString(),
            Modifier.padding(horizontal = Dimens.md),
            color = colors.primary,
            style = MaterialTheme.typography.titleMedium
        )
        // Plus mirrors minus at the upper bound, so onChange never receives a value above max.
        ToggleChip("+", value < max, onClick = { onChange((value + 1).coerceAtMost(max)) })
    }
}

/**
 * A labelled switch that forwards every toggle to onChange; it holds no state of its own.
 */
@Composable
fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    val colors = LocalAppColors.current
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .padding(vertical = Dimens.xs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            label,
            Modifier
                .weight(1f)
                .padding(end = Dimens.sm),
            color = colors.textPrimary,
            lineHeight = 18.sp,
            style = MaterialTheme.typography.bodyLarge
        )
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/**
 * A 48dp row in which both the radio button and the whole row call the same onClick.
 */
@Composable
fun RadioRow(label: String, selected: Boolean, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    Row(
        Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(
            selected,
            onClick,
            colors = RadioButtonDefaults.colors(selectedColor = colors.primary, unselectedColor = colors.textSecondary)
        )
        Text(
            label,
            Modifier.padding(start = Dimens.xs),
            color = colors.textPrimary,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

/**
 * Builds a descriptor for any kind except CLASS from a name and a builder block, taking the
 * element count from how many element names the block registered.
 */
fun buildSerialDescriptor(
    serialName: String,
    kind: SerialKind,
    vararg typeParameters: SerialDescriptor,
    builder: ClassSerialDescriptorBuilder.() -> Unit
): SerialDescriptor {
    // Names made only of whitespace are rejected as well as empty ones.
    require(!serialName.isBlank()) { "Blank serial names are prohibited" }
    require(kind != StructureKind.CLASS) { "For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead" }
    val descriptorBuilder = ClassSerialDescriptorBuilder(serialName)
    // The builder block must run before the descriptor is built, because elementNames is read only
    // after it returns.
    descriptorBuilder.builder()
    return SerialDescriptorImpl(
        serialName,
        kind,
        descriptorBuilder.elementNames.size,
        typeParameters.toList(),
        descriptorBuilder
    )
}

/**
 * Returns a font-request emoji config backed by the first system-installed provider that answers
 * the emoji font intent, or null when there is none or its package cannot be found.
 */
fun createEmojiCompatConfig(context: Context): FontRequestEmojiCompatConfig? {
    // API 28 and later use a helper variant for reading signing signatures; older levels use the
    // base helper.
    val helper = if (Build.VERSION.SDK_INT >= 28) {
        DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28()
    } else {
        DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper()
    }
    val packageManager = context.packageManager
    Preconditions.checkNotNull(packageManager, "Package manager required to locate emoji font provider")
    val intent = Intent("androidx.content.action.LOAD_EMOJI_FONT")
    // Only a provider shipped as a system app is trusted
    var providerInfo: ProviderInfo? = null
    // Providers are checked in the order the package manager returns them; the loop stops at the
    // first one with FLAG_SYSTEM, and providers without application info are skipped.
    for (resolveInfo in packageManager.queryIntentContentProviders(intent, 0)) {
        val info = resolveInfo.providerInfo ?: continue
        val applicationInfo = info.applicationInfo
        if (applicationInfo != null && (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
            providerInfo = info
            break
        }
    }
    val fontRequest = if (providerInfo != null) {
        try {
            val authority = providerInfo.authority
            val packageName = providerInfo.packageName
            // The provider's signing certificates go into the request so that the font is accepted
            // only from a package signed with them.
            val signatures = helper.getSigningSignatures(packageManager, packageName)
            val certificates = ArrayList<ByteArray>()
            for (signature in signatures) {
                certificates.add(signature.toByteArray())
            }
            // All certificates go into a single inner list, so they form one certificate set for
            // the request.
            FontRequest(authority, packageName, "emojicompat-emoji-font", Collections.singletonList<List<ByteArray>>(certificates))
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package is logged through Log.wtf and turns into a null config instead of
            // an exception.
            Log.wtf("emoji2.text.DefaultEmojiConfig", e)
            null
        }
    } else {
        null
    }
    return if (fontRequest != null) FontRequestEmojiCompatConfig(context, fontRequest) else null
}

/**
 * Returns the edge effect's current pull distance; on SDK levels below 31 the platform has no such
 * value and 0 is reported.
 */
fun getDistance(effect: EdgeEffect): Float {
    if (Build.VERSION.SDK_INT >= 31) {
        return effect.distance
    }
    return 0f
}

/**
 * Returns the listener holder cached in the view's tag, creating and storing one on first use, so
 * repeated calls on one view share a single instance.
 */
fun getPoolingContainerListenerHolder(view: View): Any {
    var holder = view.getTag(2131296388) as PoolingContainerListenerHolder?
    if (holder == null) {
        holder = PoolingContainerListenerHolder()
        view.setTag(2131296388, holder)
    }
    return holder
}

/**
 * Reports whether the app is exempt from battery optimization; any exception from the platform
 * call is treated as not exempt.
 */
fun isIgnoringBatteryOptimizations(context: Context): Boolean {
    val manager = context.getSystemService("power") as PowerManager
    return runCatching { manager.isIgnoringBatteryOptimizations(context.packageName) }.getOrDefault(false)
}

/**
 * Applies a pull to an edge effect and returns the distance it consumed.
 */
fun onPullDistance(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
    if (Build.VERSION.SDK_INT >= 31) {
        return effect.onPullDistance(deltaDistance, displacement)
    }
    // Before SDK 31 onPull returns nothing, so the whole delta is reported as consumed.
    effect.onPull(deltaDistance, displacement)
    return deltaDistance
}

/**
 * Scroll state starting at offset 0, saved with ScrollState.Saver so it survives recreation.
 */
@Composable
fun rememberScreenScrollState(): ScrollState =
    rememberSaveable(saver = ScrollState.Saver) { ScrollState(0) }

/**
 * Stores the text around the editor's selection in EditorInfo, calling the platform method on SDK
 * 30 and later and otherwise writing it into extras.
 */
fun setInitialSurroundingText(info: EditorInfo, sequence: CharSequence) {
    val sdk = Build.VERSION.SDK_INT
    if (sdk >= 30) {
        info.setInitialSurroundingText(sequence)
    } else {
        if (sdk >= 30) {
            info.setInitialSurroundingText(sequence)
        } else {
            // Normalizes the selection so start is the smaller and end the larger bound, e.g.
            // selStart 7 and selEnd 3 give start 3 and end 7.
            var selStart = info.initialSelStart
            val selEnd = info.initialSelEnd
            val start = if (selStart > selEnd) selEnd else selStart
            if (selStart <= selEnd) {
                selStart = selEnd
            }
            val end = selStart
            val length = sequence.length
            // A negative start or an end beyond the text, e.g. an unset selection of -1, clears
            // the surrounding text instead of storing out-of-range offsets.
            if (start >= 0 && end <= length) {
                // Password inputs never expose their text
                val inputType = info.inputType and 0xfff
                if (inputType != 129 && inputType != 225 && inputType != 18) {
                    // Text of up to 2048 chars is stored whole, with the selection offsets
                    // unchanged.
                    if (length <= 2048) {
                        setSurroundingText(info, sequence, start, end)
                    } else {
                        // Trim to 2048 chars around the selection, dropping an over-long selection
                        val selLength = end - start
                        // A selection over 1024 chars is dropped entirely, giving the text around
                        // it the whole 2048-char budget and collapsing the selection to a caret.
                        val keptSelLength = if (selLength > 1024) 0 else selLength
                        val textAfterLength = sequence.length - end
                        val budget = 2048 - keptSelLength
                        // The text before the selection may use up to 80% of the budget and the
                        // text after gets the rest; e.g. length 5000, selection 3000..3010 gives
                        // budget 2038, 1630 chars before and 408 after, 2048 in all.
                        var afterLength = minOf(textAfterLength, budget - minOf(start, (budget * 0.8).toInt()))
                        var beforeLength = minOf(start, budget - afterLength)
                        var beforeStart = start - beforeLength
                        // Moving the start forward by one avoids beginning the kept text with the
                        // second half of a surrogate pair.
                        if (Character.isLowSurrogate(sequence[beforeStart])) {
                            beforeStart++
                            beforeLength--
                        }
                        // Likewise the kept text must not end on the first half of a surrogate
                        // pair.
                        if (Character.isHighSurrogate(sequence[end + afterLength - 1])) {
                            afterLength--
                        }
                        // Offsets are rebased onto the trimmed text; in the example above, the
                        // selection becomes 1630..1640.
                        val newSelEnd = beforeLength + keptSelLength
                        val totalLength = newSelEnd + afterLength
                        setSurroundingText(
                            info,
                            if (keptSelLength != selLength)
                                TextUtils.concat(
                                    sequence.subSequence(beforeStart, beforeStart + beforeLength),
                                    sequence.subSequence(end, afterLength + end)
                                )
                            else
                                sequence.subSequence(beforeStart, totalLength + beforeStart),
                            beforeLength,
                            newSelEnd
                        )
                    }
                } else {
                    // Password-type fields store no text and zero offsets.
                    setSurroundingText(info, null, 0, 0)
                }
            } else {
                setSurroundingText(info, null, 0, 0)
            }
        }
    }
}

/**
 * Writes the surrounding text and selection into EditorInfo extras under the EditorInfoCompat key
 * names, creating the bundle first when it is missing.
 */
fun setSurroundingText(info: EditorInfo, sequence: CharSequence?, selectionHead: Int, selectionEnd: Int) {
    if (info.extras == null) {
        info.extras = Bundle()
    }
    // The text is copied into a new SpannableStringBuilder, so later edits to the caller's
    // sequence do not change what is stored; null is stored as null.
    val text = if (sequence != null) SpannableStringBuilder(sequence) else null
    info.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", text)
    info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionHead)
    info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd)
}

/**
 * Wraps stringResource so callers can look up a string by resource id from composable code.
 */
@Composable
fun localizedString(id: Int): String = stringResource(id)

/**
 * Applies vertical scrolling with the given state to the modifier chain.
 */
fun verticalScrollModifier(modifier: Modifier, state: ScrollState): Modifier =
    modifier.verticalScroll(state)

abstract class VpnScreens {
    abstract fun run()

    /** The screens and rows under the static names that the Java restart lambdas call. */
    companion object {
        // Static forwarder to the top-level MainScreen; here the view model must be passed in
        // rather than defaulted.
        @JvmStatic
        @Composable
        fun MainScreen(
            onOpenCredentials: () -> Unit,
            onOpenServer: () -> Unit,
            onOpenDiagnostics: () -> Unit,
            onOpenAbout: () -> Unit,
            onOpenSettings: (() -> Unit)?,
            manager: SettingsViewModel,
        ) = app.vpn.ui2.MainScreen(onOpenCredentials, onOpenServer, onOpenDiagnostics, onOpenAbout, onOpenSettings, manager)

        // Static forwarder to the top-level ConnectButton; the modifier has no default here.
        @JvmStatic
        @Composable
        fun ConnectButton(
            state: TunnelPhase,
            statusText: String,
            onConnect: () -> Unit,
            onDisconnect: () -> Unit,
            onCancel: () -> Unit,
            modifier: Modifier,
        ) = app.vpn.ui2.ConnectButton(state, statusText, onConnect, onDisconnect, onCancel, modifier)

        // Static alias that passes every argument unchanged to CounterField.
        @JvmStatic
        @Composable
        fun NumberField(label: String, value: Int, min: Int, max: Int, onChange: (Int) -> Unit) =
            CounterField(label, value, min, max, onChange)

        // Forwards to SwitchRow, passing onCheckedChange as its onChange callback.
        @Composable
        fun switchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) =
            SwitchRow(label, checked, onCheckedChange)

        // Static forwarder for the top-level battery-exemption check, so it has the same catch-all
        // behaviour.
        @JvmStatic
        fun isIgnoringBatteryOptimizations(context: Context): Boolean = app.vpn.ui2.isIgnoringBatteryOptimizations(context)
    }
}
