@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tunnel

import androidx.compose.animation.core.Animatable
import androidx.compose.material3.ThumbNode as PressStateNode
import androidx.work.impl.constraints.ConstraintsState as Event
import androidx.work.impl.constraints.OnConstraintsStateChangedListener as EventHandler
import androidx.compose.ui.geometry.Offset
import androidx.activity.BackEventCompat as ProgressEvent
import androidx.compose.foundation.interaction.PressInteraction.Cancel
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction.Press
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.interaction.PressInteraction.Release
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import androidx.compose.material3.internal.MappedInteractionSource as OffsetInteractionMapper
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.invalidateMeasurement
import androidx.datastore.preferences.core.Preferences
import androidx.compose.material.ripple.AndroidRippleIndicationInstance as AndroidRippleInstance
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.createAndAttachRippleContainerIfNeeded
import androidx.compose.material.ripple.RippleHostView
import androidx.compose.material.ripple.RippleIndicationInstance as RippleInstance
import androidx.compose.material.ripple.RippleNode
import androidx.compose.material.ripple.StateLayer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import app.settings.AppSettings
import app.settings.SettingKeys
import app.settings.GroupRepository
import app.settings.ThemeMode
import androidx.work.impl.model.WorkSpec as EventTarget
import app.settings.model.SplitTunnelConfig
import app.settings.model.SplitTunnelMode

/**
 * Flow collector whose handling of each emitted value is selected by [caseIndex];
 * [collector] and [source] hold the objects that the selected case works on.
 */
class StateCollector(
    private val caseIndex: Int,
    private val collector: Any,
    private val source: Any
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (caseIndex) {
            0 -> {
                // animate when only the vertical position changes, otherwise jump to the new offset
                val uid = (value as Offset).packedValue
                val href = collector as Animatable<Offset, *>
                // Both the current and the new offset must be specified; an unspecified one has no
                // position to animate from or to.
                val isRealSession = OffsetFunctions.isSpecified((href.value as Offset).packedValue)
                if (isRealSession &&
                    OffsetFunctions.isSpecified(uid) &&
                    Offset.getY((href.value as Offset).packedValue) != Offset.getY(uid)
                ) {
                    val scope = source as CoroutineScope
                    // The animation is launched rather than awaited, so emit returns at once and
                    // the next value is not held back.
                    scope.launch {
                        ReconnectAction(href, uid).run()
                    }
                } else {
                    // Jumps with no animation when an offset is unspecified or the vertical
                    // position is unchanged.
                    href.snapTo(Offset(uid))
                }
            }
            1 -> {
                val wrapper = value as Interaction
                val plugin = collector as RippleInstance
                when (wrapper) {
                    is Press -> {
                        val ripple = plugin as AndroidRippleInstance
                        var container = ripple.rippleContainer
                        // The ripple container is created once on the first press and reused
                        // afterwards.
                        if (container == null) {
                            container = createAndAttachRippleContainerIfNeeded(ripple.view)
                            ripple.rippleContainer = container
                        }
                        val hostView = with(container) { ripple.getRippleHostView() }
                        hostView.addRipple(
                            wrapper,
                            (ripple as RippleInstance).bounded,
                            ripple.rippleSize,
                            ripple.rippleRadius,
                            ripple.color.value,
                            (ripple.rippleAlpha.value as RippleAlpha).pressedAlpha,
                            ripple.onInvalidateRipple
                        )
                        // The host view is stored so that a later Release or Cancel can remove the
                        // ripple it drew.
                        ripple.rippleHostView = hostView
                    }
                    is Release -> {
                        // With no earlier press the stored host view is null and nothing is
                        // removed.
                        val hitTestManager = (plugin as AndroidRippleInstance).rippleHostView
                        hitTestManager?.removeRipple()
                    }
                    is Cancel -> {
                        val hitTestManager = (plugin as AndroidRippleInstance).rippleHostView
                        hitTestManager?.removeRipple()
                    }
                    else -> plugin.stateLayer.handleInteraction(wrapper, source as CoroutineScope)
                }
            }
            2 -> {
                val wrapper = value as Interaction
                val exoPlayer = collector as RippleNode
                when (wrapper) {
                    is PressInteraction -> {
                        // Presses that arrive before the node has a valid size are queued in
                        // pendingInteractions, because the ripple cannot be sized yet.
                        if (exoPlayer.hasValidSize) {
                            exoPlayer.handlePressInteraction(wrapper)
                        } else {
                            exoPlayer.pendingInteractions.add(wrapper)
                        }
                    }
                    else -> {
                        // The state layer is created on the first non-press interaction, and the
                        // draw is invalidated so the new layer is drawn.
                        val pipMgr = exoPlayer.stateLayer ?: run {
                            val mgr = StateLayer(exoPlayer.bounded, exoPlayer.rippleAlpha)
                            exoPlayer.invalidateDraw()
                            exoPlayer.stateLayer = mgr
                            mgr
                        }
                        pipMgr.handleInteraction(wrapper, source as CoroutineScope)
                    }
                }
            }
            3 -> {
                // The true flag is set before the progress value is stored.
                val wrapper = value as ProgressEvent
                (collector as MutableState<Boolean>).value = true
                (source as MutableFloatState).floatValue = wrapper.progress
            }
            4 -> {
                // count active presses and update the node when the pressed state flips
                val wrapper = value as Interaction
                val windowManager = collector as Ref.IntRef
                when (wrapper) {
                    is Press -> windowManager.element++
                    is Release -> windowManager.element--
                    is Cancel -> windowManager.element--
                }
                // The node counts as pressed while at least one press is unreleased; with two
                // presses and one release the count is 1 and it stays pressed.
                val isFolded = windowManager.element > 0
                val displayManager = source as PressStateNode
                // The node is only invalidated when the pressed state actually flips, not on every
                // interaction.
                if (displayManager.isPressed != isFolded) {
                    displayManager.isPressed = isFolded
                    displayManager.invalidateMeasurement()
                }
            }
            5 -> {
                // re-emit interactions with shifted press positions, pairing releases and cancels with the shifted press
                var wrapper = value as Interaction
                val dataSaver = source as OffsetInteractionMapper
                when (wrapper) {
                    is Press -> {
                        val stripped = wrapper.pressPosition + dataSaver.delta
                        val replaced = Press(stripped)
                        // The original press is mapped to its shifted copy so that its later
                        // Release or Cancel can refer to the same shifted object.
                        dataSaver.mappedPresses[wrapper] = replaced
                        wrapper = replaced
                    }
                    is Cancel -> {
                        // Removing the entry keeps the map from growing; if no shifted press is
                        // recorded the cancel is passed on unchanged.
                        val stripped = dataSaver.mappedPresses.remove(wrapper.press)
                        if (stripped != null) {
                            wrapper = Cancel(stripped)
                        }
                    }
                    is Release -> {
                        val stripped = dataSaver.mappedPresses.remove(wrapper.press)
                        if (stripped != null) {
                            wrapper = Release(stripped)
                        }
                    }
                }
                val target = collector as FlowCollector<Any?>
                target.emit(wrapper)
            }
            6 -> {
                val wrapper = value as Event
                val delegate = collector as EventHandler
                delegate.onConstraintsStateChanged(source as EventTarget, wrapper)
            }
            else -> {
                // builds the settings snapshot from stored preferences, using defaults for missing values
                val cause = value as Preferences
                val repository = source as GroupRepository
                // The hostname decides which stored server profile is resolved below; unless a
                // profile's address matches it, the profile host and port stay null.
                val enabled = cause.get(SettingKeys.server) as String? ?: "vpn-server.example"
                val listVpnsStorageKey = cause.get(SettingKeys.savedGroups) as Set<String>? ?: emptySet()
                // Entries that parseServer cannot parse return null and are dropped.
                val profiles = listVpnsStorageKey.mapNotNull { repository.parseGroup(it) }
                val resolvedProfile = profiles.find { it.server == enabled }
                var result = AppSettings(
                    cause.get(SettingKeys.setupCompleted) as Boolean? ?: false,
                    cause.get(SettingKeys.login) as String? ?: "",
                    enabled,
                    cause.get(SettingKeys.port) as Int? ?: 443,
                    cause.get(SettingKeys.tunnelGroup) as String? ?: "VPN_Russia",
                    run {
                        val dnsName = cause.get(SettingKeys.splitMode) as String?
                        val dnsImplList = SplitTunnelMode.entries
                        // An unknown or missing name falls back to ALL_THROUGH_VPN.
                        val impl = dnsImplList.find { it.name == dnsName }
                        SplitTunnelConfig(
                            impl ?: SplitTunnelMode.ALL_THROUGH_VPN,
                            cause.get(SettingKeys.splitPackages) as Set<String>? ?: emptySet()
                        )
                    },
                    cause.get(SettingKeys.showSystemApps) as Boolean? ?: false,
                    resolvedProfile?.id,
                    resolvedProfile?.displayName,
                    cause.get(SettingKeys.askGroupEveryTime) as Boolean? ?: false,
                    cause.get(SettingKeys.autoReconnect) as Boolean? ?: true,
                    cause.get(SettingKeys.unlimitedReconnect) as Boolean? ?: true,
                    cause.get(SettingKeys.reconnectAttempts) as Int? ?: 20,
                    cause.get(SettingKeys.reconnectDelay) as Int? ?: 10,
                    cause.get(SettingKeys.useDtls) as Boolean? ?: true,
                    cause.get(SettingKeys.forceDtls) as Boolean? ?: false,
                    cause.get(SettingKeys.connectTimeout) as Int? ?: 10,
                    cause.get(SettingKeys.requireBiometric) as Boolean? ?: false,
                    cause.get(SettingKeys.hideInRecents) as Boolean? ?: true,
                    cause.get(SettingKeys.blockScreenshots) as Boolean? ?: false,
                    cause.get(SettingKeys.autoStartOnBoot) as Boolean? ?: true,
                    try {
                        // valueOf throws for a stored name that matches no ThemeMode, so any
                        // failure falls back to SYSTEM.
                        ThemeMode.valueOf((cause.get(SettingKeys.themeMode) as String?) ?: "SYSTEM")
                    } catch (e: Throwable) {
                        ThemeMode.SYSTEM
                    },
                    cause.get(SettingKeys.showAdvanced) as Boolean? ?: false,
                    cause.get(SettingKeys.checkUpdates) as Boolean? ?: true,
                    cause.get(SettingKeys.trustedWifiEnabled) as Boolean? ?: false,
                    cause.get(SettingKeys.trustedWifiSsids) as Set<String>? ?: emptySet()
                )
                val target = collector as FlowCollector<Any?>
                target.emit(result)
            }
        }
    }
}
