package app.settings2

import C.j0_2
import C2.AppDimens
import K.C0_2
import K.u1
import O.a0_2
import i2.CountryFlagText

/**
 * The text field and its enabled flag both write through AddressValidationLambda kind 1; editing
 * the text re-sets the flag to false.
 */
class RknCardContent(
    val addressState: a0_2<Any?>,
    val enabledState: a0_2<Any?>,
    val portState: a0_2<Any?>,
    val autoStartState: a0_2<Any?>,
    val selectedServerState: a0_2<Any?>,
    val viewModel: LoginViewModel,
) : Y2.f_2 {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val scope = p1 as w.s_2
        val composer = p2 as O.q_2
        val mask = (p3 as Number).toInt()
        // This skip test is the same as in the dropdown content: 0x10 set, 0x01 clear, and the
        // composer allows skipping.
        if ((mask and 0x11) == 16) {
            if (composer.A()) {
                composer.P()
                return Unit
            }
        }
        val address = addressState.value as String
        val fieldEnabled = enabledState.value as Boolean
        val fieldColors = CountryFlagText.textFieldColors(composer)
        val modifier = a0.n_2.b
        val modifierResult = androidx.compose.foundation.layout.c_2.c(modifier, 1.0F)
        composer.U(809591818)
        var fieldTextHandler = composer.K()
        // Each handler below depends only on states that are fixed for this instance, so it is
        // created once per slot and never refreshed.
        if (fieldTextHandler == O.m_2.a) {
            val newHandler = AddressValidationLambda(addressState, enabledState, 1)
            composer.e0(newHandler)
            fieldTextHandler = newHandler
        }
        composer.r(false)
        u1.a(address, fieldTextHandler as Y2.c_2, modifierResult, false, false, null, ComposableLambdas2.Lambda4, null, null, null, null, null, null, fieldEnabled, null, null, null, true, 0, 0, null, null, fieldColors, composer, 1573296, 0xC00000, 0, 4054968)
        val cardSpacing = AppDimens.spacing
        w.c_2.a(composer, androidx.compose.foundation.layout.c_2.d(modifier, cardSpacing))
        val port = portState.value as String
        // Options for the port field; it is passed as keyboard options to the text field.
        val portKeyboardOptions = j0_2(3, 0, 123)
        val portFieldColors = CountryFlagText.textFieldColors(composer)
        val portModifierInner = androidx.compose.foundation.layout.c_2.c(modifier, 1.0F)
        composer.U(809604537)
        var portFieldTextHandler = composer.K()
        if (portFieldTextHandler == O.m_2.a) {
            // Kind 3 keeps digits only and passes the result to y0 with 5, so non-digit input
            // never reaches portState.
            val newHandler = StateSetterLambda(portState, 3)
            composer.e0(newHandler)
            portFieldTextHandler = newHandler
        }
        composer.r(false)
        u1.a(port, portFieldTextHandler as Y2.c_2, portModifierInner, false, false, null, ComposableLambdas2.Lambda5, null, null, null, null, null, null, false, null, portKeyboardOptions, null, true, 0, 0, null, null, portFieldColors, composer, 1573296, 12779520, 0, 4030392)
        w.c_2.a(composer, androidx.compose.foundation.layout.c_2.d(modifier, cardSpacing))
        val autoStart = autoStartState.value as Boolean
        composer.U(809618720)
        var autoStartChangeHandler = composer.K()
        if (autoStartChangeHandler == O.m_2.a) {
            // Kind 4 stores the checked value as given.
            val newHandler = StateSetterLambda(autoStartState, 4)
            composer.e0(newHandler)
            autoStartChangeHandler = newHandler
        }
        composer.r(false)
        // The second state passed here is autoStartState, so the dropdown's expanded flag is the
        // same state as this switch.
        C0_2.a(autoStart, autoStartChangeHandler as Y2.c_2, null, W.g_2.b(2037907001, ServerDropdownContent(selectedServerState, autoStartState, viewModel), composer), composer, 0x00C30)
        return Unit
    }
}
