package app.settings2

import A2.MessageLambda
import B2.ScreenContent
import B2.StateSetterAction
import C.H
import F2.FormTransform
import K.B0_2
import K.u1
import K.w0_2
import K.z0_2
import O.a0_2
import i2.CountryFlagText

/**
 * The private primary constructor takes a kind; the two public constructors differ only in
 * parameter order, which selects kind 0 or kind 1.
 */
class ServerDropdownContent private constructor(
    val serverState: a0_2<Any?>,
    val portState: a0_2<Any?>,
    val viewModel: LoginViewModel,
    val kind: Int,
) : Y2.f_2 {

    constructor(
        viewModel: LoginViewModel,
        serverState: a0_2<Any?>,
        portState: a0_2<Any?>,
    ) : this(serverState, portState, viewModel, 0)

    constructor(
        serverState: a0_2<Any?>,
        portState: a0_2<Any?>,
        viewModel: LoginViewModel,
    ) : this(serverState, portState, viewModel, 1)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = p1 as w.s_2
                val composer = p2 as O.q_2
                val mask = (p3 as Number).toInt()
                // When bit 0x10 is set and bit 0x01 is clear, and the composer allows skipping,
                // the body is skipped and nothing is emitted.
                if ((mask and 0x11) == 16) {
                    if (composer.A()) {
                        composer.P()
                        return Unit
                    }
                }
                // The list is fixed, so the dropdown always shows these four entries in this
                // order.
                val servers2 = M2.o_2.a0(arrayOf("VPN_Russia", "VPN_London", "VPN_Czech", "VPN_Italy"))
                val iterator3 = servers2.iterator()
                while (iterator3.hasNext()) {
                    val entry = iterator3.next() as String
                    val labelLambda = W.g_2.b(-61261381, MessageLambda(3, entry), composer)
                    composer.U(-841313717)
                    // The handler is cached per entry and rebuilt only when the entry changes or
                    // nothing is stored yet; otherwise a stale entry would stay captured.
                    val keyChanged3 = composer.g(entry)
                    var stateValue3 = composer.K()
                    // O.m_2.a marks an empty slot, so a handler is created on first composition
                    // only.
                    if (keyChanged3 || (stateValue3 == O.m_2.a)) {
                        val newHandler = DefaultServerAction(entry, serverState, portState, 1)
                        composer.e0(newHandler)
                        stateValue3 = newHandler
                    }
                    composer.r(false)
                    K.q_2.b(labelLambda, stateValue3 as Y2.a_2, null, null, null, false, null, null, null, composer, 6, 508)
                }
                return Unit
            }
            else -> {
                val receiver = p1 as w0_2
                val composer = p2 as O.q_2
                val mask = (p3 as Number).toInt()
                // When bits 0x06 are unset, the receiver's change state is folded in: 4 if
                // changed, 2 if not; equality checking is used when bit 0x08 is clear, identity
                // otherwise.
                val resolvedFlags = if ((mask and 0x06) == 0) {
                    mask or (if (if ((mask and 0x08) == 0) composer.g(receiver) else composer.i(receiver)) 4 else 2)
                } else {
                    mask
                }
                // The skip test requires bit 0x10 set and bits 0x01 and 0x02 clear, using the
                // resolved flags.
                if ((resolvedFlags and 0x13) == 18) {
                    if (composer.A()) {
                        composer.P()
                        return Unit
                    }
                }
                val serverValue = serverState.value as String
                val serverFieldColors = CountryFlagText.textFieldColors(composer)
                val modifier = a0.n_2.b
                val focusModifier = androidx.compose.ui.focus.a_2.a(receiver.a)
                val anchorEnabled = receiver.b
                val anchorAction = H(1, receiver.g, receiver.h, anchorEnabled)
                val modifierResult = androidx.compose.foundation.layout.c_2.c(
                    focusModifier.h(
                        F0.k_2.a(
                            s0.w_2.a(modifier, anchorAction, z0_2(anchorAction, null)),
                            false,
                            B0_2(anchorEnabled, receiver.c, receiver.d, receiver.e, anchorAction, receiver.f),
                        )
                    ),
                    1.0F,
                )
                composer.U(980741899)
                var focusAction = composer.K()
                // This handler has no captured state, so it is created once and reused for every
                // later composition.
                if (focusAction == O.m_2.a) {
                    val newHandler = FormTransform(29)
                    composer.e0(newHandler)
                    focusAction = newHandler
                }
                composer.r(false)
                u1.a(serverValue, focusAction as Y2.c_2, modifierResult, false, true, null, ComposableLambdas2.Lambda6, null, null, W.g_2.b(-1517730526, ScreenContent(portState, 2), composer), null, null, null, false, null, null, null, false, 0, 0, null, null, serverFieldColors, composer, 806903856, 0, 0, 4193704)
                // portState is read as a Boolean here; in this content it holds the expanded flag,
                // not a port.
                val dropdownExpanded = portState.value as Boolean
                composer.U(980757186)
                var dropdownAction = composer.K()
                if (dropdownAction == O.m_2.a) {
                    // Kind 5 negates the value it receives.
                    val newHandler = StateSetterAction(portState, 5)
                    composer.e0(newHandler)
                    dropdownAction = newHandler
                }
                composer.r(false)
                // Kind 0 of this class is passed as the menu body, so the list above renders
                // inside this menu.
                receiver.a(dropdownExpanded, dropdownAction as Y2.a_2, null, null, false, null, 0L, 0.0F, 0.0F, null, W.g_2.b(-1658097605, ServerDropdownContent(viewModel, serverState, portState), composer), composer, 48, 6 or ((resolvedFlags shl 3) and 0x70))
                return Unit
            }
        }
    }
}
