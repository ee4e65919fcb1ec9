/*
 * Flow collector that handles each emitted value in one of eight ways, chosen by caseIndex,
 * casting collector and source to the types that case needs; a mismatched pair throws
 * ClassCastException on the first emission. Case 0 moves an Animatable offset, as
 * CollectFlowAction sets up. Cases 1, 2 and 4 route press interactions to ripple or pressed state.
 * Case 3 records progress, and case 6 hands events to a handler. Cases 5 and the default transform
 * the value and pass it on to another FlowCollector held in collector, so they act as mapping
 * stages in a flow chain.
 */
package app.tunnel

import animation.Animatable
import components.PressStateNode
import app.vpn.events.Event
import events.EventHandler
import geometry.Offset
import geometryutil.OffsetFunctions
import gesture.ProgressEvent
import graphics.Color
import interaction.Cancel
import interaction.Interaction
import interaction.Press
import interaction.PressInteraction
import interaction.Release
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import mapping.OffsetInteractionMapper
import node.NodeInvalidation
import prefs.Preferences
import ripple.AndroidRippleInstance
import ripple.RippleAlpha
import ripple.RippleContainers
import ripple.RippleHostView
import ripple.RippleInstance
import ripple.RippleNode
import ripple.StateLayer
import runtime.MutableFloatState
import runtime.MutableState
import app.settings.AppSettings
import settings.SettingsKeys
import settings.SettingsRepository
import app.settings.ThemeMode
import targets.EventTarget
import vpn.RoutingConfig
import vpn.RoutingMode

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
                val href = collector as Animatable
                // A change only animates when both the current and the new offsets are specified
                // and their y values differ. Example: current (10, 20) and new (10, 50) animate.
                // New (30, 20) keeps y and snaps, and an unspecified offset on either side also
                // snaps.
                val isRealSession = OffsetFunctions.isSpecified((href.value as Offset).packedValue)
                if (isRealSession &&
                    OffsetFunctions.isSpecified(uid) &&
                    Offset.getY((href.value as Offset).packedValue) != Offset.getY(uid)
                ) {
                    val scope = source as CoroutineScope
                    // The animation runs as a separate job in the source scope, so emit returns
                    // without waiting for it, whereas the snapTo branch suspends emit until the
                    // value is set.
                    scope.launch {
                        ReconnectAction(href, uid).run()
                    }
                } else {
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
                        // The ripple container is created on the first press and stored on the
                        // instance, so later presses reuse it.
                        if (container == null) {
                            container = RippleContainers.create(ripple.view)
                            ripple.rippleContainer = container
                        }
                        val hostView = container.getRippleHostView(ripple)
                        hostView.addRipple(
                            wrapper,
                            ripple.bounded,
                            ripple.rippleSize,
                            ripple.rippleRadius,
                            (ripple.color.value as Color).value,
                            (ripple.rippleAlpha.value as RippleAlpha).pressedAlpha,
                            ripple.onInvalidateRipple
                        )
                        // The host view is saved so that a later Release or Cancel can find and
                        // remove the ripple. If no press was seen, the value is null and removal
                        // is skipped.
                        ripple.rippleHostView.value = hostView
                    }
                    is Release -> {
                        val hitTestManager = (plugin as AndroidRippleInstance).rippleHostView.value as RippleHostView?
                        hitTestManager?.removeRipple()
                    }
                    is Cancel -> {
                        val hitTestManager = (plugin as AndroidRippleInstance).rippleHostView.value as RippleHostView?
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
                        // pendingInteractions rather than drawn.
                        if (exoPlayer.hasValidSize) {
                            exoPlayer.handlePressInteraction(wrapper)
                        } else {
                            exoPlayer.pendingInteractions.add(wrapper)
                        }
                    }
                    else -> {
                        // The state layer is created lazily for non-press interactions. A draw
                        // invalidation is requested when it is first attached, and later
                        // interactions reuse it.
                        val pipMgr = exoPlayer.stateLayer ?: run {
                            val mgr = StateLayer(exoPlayer.bounded, exoPlayer.rippleAlpha)
                            NodeInvalidation.invalidateDraw(exoPlayer)
                            exoPlayer.stateLayer = mgr
                            mgr
                        }
                        pipMgr.handleInteraction(wrapper, source as CoroutineScope)
                    }
                }
            }
            3 -> {
                val wrapper = value as ProgressEvent
                (collector as MutableState).value = true
                (source as MutableFloatState).setFloatValue(wrapper.progress)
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
                // The count follows outstanding presses. For example, two presses and one release
                // leave 1, so the node stays pressed. The node is only updated and invalidated
                // when the pressed boolean actually flips, not on every interaction.
                val isFolded = windowManager.element > 0
                val displayManager = source as PressStateNode
                if (displayManager.pressed != isFolded) {
                    displayManager.pressed = isFolded
                    NodeInvalidation.invalidateNode(displayManager)
                }
            }
            5 -> {
                // re-emit interactions with shifted press positions, pairing releases and cancels with the shifted press
                var wrapper = value as Interaction
                val dataSaver = source as OffsetInteractionMapper
                when (wrapper) {
                    is Press -> {
                        val stripped = Offset.offsetBy(wrapper.pressPosition, dataSaver.offset)
                        val replaced = Press(stripped)
                        // The original press is kept as the key so that a later Release or Cancel,
                        // which refers to the original, can be rewritten to refer to the shifted
                        // replacement.
                        dataSaver.pressMap[wrapper] = replaced
                        wrapper = replaced
                    }
                    is Cancel -> {
                        // Removing the entry pairs each press with at most one Cancel or Release.
                        // If no entry is found, the interaction is forwarded unchanged, and so are
                        // interaction types other than these three.
                        val stripped = dataSaver.pressMap.remove(wrapper.press) as Press?
                        if (stripped != null) {
                            wrapper = Cancel(stripped)
                        }
                    }
                    is Release -> {
                        val stripped = dataSaver.pressMap.remove(wrapper.press) as Press?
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
                // The event is passed to the handler together with source as the target.
                delegate.handle(source as EventTarget, wrapper)
            }
            else -> {
                // builds the settings snapshot from stored preferences, using defaults for missing values
                val cause = value as Preferences
                val repository = source as SettingsRepository
                // The stored hostname, or its default, is later matched against the parsed server
                // list.
                val enabled = cause.get(SettingsKeys.hostname) as String? ?: "vpn-server.example"
                val listVpnsStorageKey = cause.get(SettingsKeys.listVpnsStorageKey) as Set<String>? ?: emptySet()
                // Stored entries that parseServer turns into null are dropped.
                val profiles = listVpnsStorageKey.mapNotNull { repository.parseServer(it) }
                // The first profile whose address equals the hostname supplies host and port. When
                // none matches, both are passed as null.
                val resolvedProfile = profiles.find { it.address == enabled }
                // Arguments are positional, so their order must match the AppSettings parameter
                // order. A stored value of an unexpected type throws ClassCastException instead of
                // falling back to its default.
                var result = AppSettings(
                    cause.get(SettingsKeys.useVpn) as Boolean? ?: false,
                    cause.get(SettingsKeys.tcpAddress) as String? ?: "",
                    enabled,
                    cause.get(SettingsKeys.tcpPort) as Int? ?: 443,
                    cause.get(SettingsKeys.searchExpression) as String? ?: "VPN_Russia",
                    run {
                        val dnsName = cause.get(SettingsKeys.dnsImplementation) as String?
                        val dnsImplList = RoutingMode.entries
                        // A missing or unrecognised routing mode name falls back to
                        // ALL_THROUGH_VPN.
                        val impl = dnsImplList.find { it.name == dnsName }
                        RoutingConfig(
                            impl ?: RoutingMode.ALL_THROUGH_VPN,
                            cause.get(SettingsKeys.domains) as Set<String>? ?: emptySet()
                        )
                    },
                    cause.get(SettingsKeys.killswitch) as Boolean? ?: false,
                    resolvedProfile?.host,
                    resolvedProfile?.port,
                    cause.get(SettingsKeys.socks5ProxyEnabled) as Boolean? ?: false,
                    cause.get(SettingsKeys.allowThroughVpn) as Boolean? ?: true,
                    cause.get(SettingsKeys.accessToNetworkState) as Boolean? ?: true,
                    cause.get(SettingsKeys.tokenTtlHours) as Int? ?: 20,
                    cause.get(SettingsKeys.xrayDangerousLogLevel) as Int? ?: 10,
                    cause.get(SettingsKeys.transparentProxyMtu) as Boolean? ?: true,
                    cause.get(SettingsKeys.xrayAggressiveGc) as Boolean? ?: false,
                    cause.get(SettingsKeys.xrayDefaultBufferSizeKb) as Int? ?: 10,
                    cause.get(SettingsKeys.suppressLegacySockopt) as Boolean? ?: false,
                    cause.get(SettingsKeys.vpnAutoResetEnabled) as Boolean? ?: true,
                    cause.get(SettingsKeys.watchdogEnabled) as Boolean? ?: false,
                    cause.get(SettingsKeys.watchdogVpnRestart) as Boolean? ?: true,
                    try {
                        // valueOf throws on a name that is not a ThemeMode constant; the catch
                        // maps that case, like a missing value, to SYSTEM.
                        ThemeMode.valueOf((cause.get(SettingsKeys.darkMode) as String?) ?: "SYSTEM")
                    } catch (e: Throwable) {
                        ThemeMode.SYSTEM
                    },
                    cause.get(SettingsKeys.showPersistentNotification) as Boolean? ?: false,
                    cause.get(SettingsKeys.closeNotificationsOnServiceStop) as Boolean? ?: true,
                    cause.get(SettingsKeys.hideNotificationPermissionRequest) as Boolean? ?: false,
                    cause.get(SettingsKeys.extractedPublicKeys) as Set<String>? ?: emptySet()
                )
                // Each Preferences emission produces exactly one AppSettings emission downstream.
                val target = collector as FlowCollector<Any?>
                target.emit(result)
            }
        }
    }
}
