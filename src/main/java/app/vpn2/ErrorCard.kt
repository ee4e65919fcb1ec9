package app.vpn2

import C.Y_2
import K.E2_2
import K.F2_2
import K.z2_2
import app.vpn.theme.AppColors
import app.vpn.theme.AppDimens
import app.vpn.theme.IconKind
import com.valdero.vpn.api.VpnConnectionState
import w.e0_2
import w.h0_2

/**
 * Error card: a badge with the error code, the user message, then a row with a primary and a
 * secondary button. The parameter named dimens holds the colors.
 */
class ErrorCard(val error: VpnConnectionState.Error, val dimens: AppColors, val onPrimaryClick: Y2.a_2, val onSecondaryClick: Y2.a_2) : Y2.f_2 {
    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        o as w.s_2
        val composer = o1 as O.q_2
        val changed = (o2 as Number).toInt()
        if ((changed and 0x11) == 16 && composer.A()) {
            composer.P()
        } else {
            val alignment = a0.b_2.p
            val spacing = AppDimens.itemSpacing
            val arrangement = w.g_2(spacing)
            val modifier = a0.n_2.b
            // Header row: badge and error code
            val measurePolicy = e0_2.b(arrangement, alignment, composer, 54)
            val compoundKeyHash = composer.P_3
            val localMap = composer.n()
            val materialized = a0.a_2.d(composer, modifier)
            val constructor = y0.j_2.b
            // The applier is checked once, and the result is reused for the second node, the
            // button row.
            val hasValidApplier = composer.a is O.e_2
            if (!hasValidApplier) {
                O.d_2.I()
                throw NullPointerException()
            }
            composer.Y()
            if (composer.O_3) {
                composer.m(constructor)
            } else {
                composer.h0()
            }
            val setMeasurePolicy = y0.j_2.f
            O.d_2.U(composer, setMeasurePolicy, measurePolicy)
            val setLocalMap = y0.j_2.e
            O.d_2.U(composer, setLocalMap, localMap)
            val setCompositeKeyHash = y0.j_2.g
            if (composer.O_3 || composer.K() != compoundKeyHash) {
                Y_2.p(compoundKeyHash, composer, compoundKeyHash, setCompositeKeyHash)
            }
            val setModifier = y0.j_2.d
            O.d_2.U(composer, setModifier, materialized)
            i2.f_2.k("Error", IconKind.Danger, null, composer, 54)
            val state = error
            val code = state.code
            val typographyLocal = F2_2.a
            val codeStyle = (composer.l(typographyLocal) as E2_2).n
            val colors = dimens
            z2_2.b(code, null, colors.textMuted, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, codeStyle, composer, 0, 0, 65530)
            // This closes the header row before the message is placed below it.
            composer.r(true)
            w.c_2.a(composer, androidx.compose.foundation.layout.c_2.d(modifier, spacing))
            val userMessage = state.userMessage
            val messageStyle = (composer.l(typographyLocal) as E2_2).h
            z2_2.b(userMessage, null, colors.textPrimary, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, messageStyle, composer, 0, 0, 65530)
            val buttonSpacing = AppDimens.sectionSpacing
            w.c_2.a(composer, androidx.compose.foundation.layout.c_2.d(modifier, buttonSpacing))
            // Button row
            val buttonRowPolicy = e0_2.b(w.g_2(buttonSpacing), a0.b_2.o, composer, 6)
            val buttonRowKeyHash = composer.P_3
            val buttonRowLocalMap = composer.n()
            val buttonRowModifier = a0.a_2.d(composer, modifier)
            if (!hasValidApplier) {
                O.d_2.I()
                throw NullPointerException()
            }
            composer.Y()
            if (composer.O_3) {
                composer.m(constructor)
            } else {
                composer.h0()
            }
            O.d_2.U(composer, setMeasurePolicy, buttonRowPolicy)
            O.d_2.U(composer, setLocalMap, buttonRowLocalMap)
            if (composer.O_3 || composer.K() != buttonRowKeyHash) {
                Y_2.p(buttonRowKeyHash, composer, buttonRowKeyHash, setCompositeKeyHash)
            }
            O.d_2.U(composer, setModifier, buttonRowModifier)
            val rowScope = h0_2.a_3
            val primaryText = q0.c_2.J(2131624186, composer)
            // Both buttons pass true with the same modifier, so they split the row width equally.
            val primaryModifier = rowScope.a(modifier, true)
            i2.f_2.h(primaryText, onPrimaryClick, primaryModifier, null, null, 0.0f, composer, 0, 56)
            val secondaryText = q0.c_2.J(2131624151, composer)
            val secondaryModifier = rowScope.a(modifier, true)
            val secondaryColor = colors.textSecondary
            i2.f_2.h(secondaryText, onSecondaryClick, secondaryModifier, null, secondaryColor, 0.0f, composer, 0, 40)
            // This closes the button row.
            composer.r(true)
        }
        return L2.x_2.a
    }
}
