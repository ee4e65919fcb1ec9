package app.vpn2

import C.Y_2
import K.E2_2
import K.F2_2
import K.z2_2
import app.settings.model.TransportType
import app.vpn.theme.AppColors
import app.vpn.theme.AppDimens
import app.vpn.theme.IconKind
import com.valdero.vpn.api.VpnConnectionState
import q.P_2
import w.e0_2

/**
 * Renders the details of a live connection: a badge row, then label and value rows, then traffic
 * and, optionally, the certificate hash. The parameter named dimens holds the colors.
 */
class ConnectedCard(val connected: VpnConnectionState.Connected, val uiState: ConnectionUiState, val dimens: AppColors) : Y2.f_2 {
    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        o as w.s_2
        val composer = o1 as O.q_2
        val changed = (o2 as Number).toInt()
        // Bit 0 of changed clear with bit 4 set means no parameter changed, so the composer may
        // skip this body when it allows skipping.
        if ((changed and 0x11) == 16 && composer.A()) {
            composer.P()
        } else {
            val isDtls = connected.transport == TransportType.DTLS
            val modifier = a0.n_2.b
            val rowModifier = androidx.compose.foundation.layout.c_2.c(modifier, 1.0f)
            val spacing = AppDimens.itemSpacing
            // Header row with the status badges
            val measurePolicy = e0_2.b(w.g_2(spacing), a0.b_2.p, composer, 54)
            val compoundKeyHash = composer.P_3
            val localMap = composer.n()
            val materialized = a0.a_2.d(composer, rowModifier)
            val constructor = y0.j_2.b
            // Emitting a layout node needs the expected applier type; any other applier stops
            // composition here with an exception.
            if (composer.a !is O.e_2) {
                O.d_2.I()
                throw NullPointerException()
            }
            composer.Y()
            // While inserting, a new node is created; otherwise the existing node is reused and
            // only its properties are updated.
            if (composer.O_3) {
                composer.m(constructor)
            } else {
                composer.h0()
            }
            O.d_2.U(composer, y0.j_2.f, measurePolicy)
            O.d_2.U(composer, y0.j_2.e, localMap)
            val setCompositeKeyHash = y0.j_2.g
            // The key hash is written on insert, or when the stored value differs from the current
            // one.
            if (composer.O_3 || composer.K() != compoundKeyHash) {
                Y_2.p(compoundKeyHash, composer, compoundKeyHash, setCompositeKeyHash)
            }
            O.d_2.U(composer, y0.j_2.d, materialized)
            i2.f_2.k("Connected", IconKind.Connected, null, composer, 54)
            i2.f_2.k(
                when (connected.transport) {
                    TransportType.DTLS -> "DTLS"
                    else -> "TLS"
                },
                if (isDtls) IconKind.Secure else IconKind.Info, null, composer, 0
            )
            val groupDisplayName = connected.groupDisplayName
            composer.U(934332602)
            if (groupDisplayName != null) {
                // Country badge derived from the group name
                val lower = groupDisplayName.lowercase()
                // Matching runs in order, so the first rule that fits wins. Note that "uk" and
                // "cz" are bare substrings, so any name containing them matches.
                val countryCode = if (g3.j_2.i0(lower, "russia", false) || g3.q_2.Z(lower, "_ru", false) || g3.j_2.i0(lower, "_ru_", false)) {
                    "RU"
                } else if (g3.j_2.i0(lower, "london", false) || g3.j_2.i0(lower, "uk", false)) {
                    "UK"
                } else if (g3.j_2.i0(lower, "czech", false) || g3.j_2.i0(lower, "cz", false)) {
                    "CZ"
                } else if (g3.j_2.i0(lower, "ital", false) || g3.j_2.i0(lower, "_it", false) || g3.j_2.i0(lower, "amnesia", false)) {
                    "IT"
                } else if (g3.j_2.i0(lower, "uzbek", false) || g3.j_2.i0(lower, "uz", false)) {
                    "UZ"
                } else {
                    // With no known keyword, the badge shows the first three characters of the
                    // name in upper case, for example "frankfurt-1" gives "FRA". Names shorter
                    // than three characters are shown whole.
                    g3.j_2.y0(groupDisplayName, 3).uppercase()
                }
                i2.f_2.k(countryCode, IconKind.Info, null, composer, 48)
            }
            composer.r(false)
            // This closes the header row that was opened by the node emission above.
            composer.r(true)
            w.c_2.a(composer, androidx.compose.foundation.layout.c_2.d(modifier, AppDimens.sectionSpacing))
            val durationLabel = q0.c_2.J(2131624070, composer)
            val state = uiState
            val elapsed = state.elapsedSeconds
            // For example, 3725 s gives 1 h, 2 min and 5 s, shown as "1:02:05". With 125 s the
            // hours are zero, so it shows "02:05".
            val hours = elapsed / 3600
            val minutes = elapsed % 3600 / 60
            val seconds = elapsed % 60
            val duration = if (hours > 0L) {
                String.format("%d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format("%02d:%02d", minutes, seconds)
            }
            val colors = dimens
            i2.f_2.m(durationLabel, duration, colors.primary, composer, 0, 0)
            val transportTitle = q0.c_2.J(2131624082, composer)
            val transportValue = when (connected.transport) {
                TransportType.DTLS -> "DTLS"
                else -> "TLS"
            }
            val secureColor = colors.success
            // DTLS gets the success color; every other transport is flagged with the warning
            // color.
            i2.f_2.m(transportTitle, transportValue, if (isDtls) secureColor else colors.warning, composer, 0, 0)
            i2.f_2.m(q0.c_2.J(2131624078, composer), connected.serverAddress, null, composer, 0, 4)
            val assignedAddress = connected.assignedAddress
            composer.U(-1495080186)
            if (assignedAddress != null) {
                i2.f_2.m(q0.c_2.J(2131624083, composer), assignedAddress, null, composer, 0, 4)
            }
            composer.r(false)
            composer.U(-1495077024)
            val settings = state.settings
            val publicIp = state.publicIp
            if (publicIp != null) {
                val selectedGroupId = settings?.groupId
                // The flag comes from the quick group whose id matches the selected group id. With
                // no match or no settings, the address is shown with no prefix.
                val group = quickGroups.firstOrNull { it.id == selectedGroupId }
                val flag = group?.flag ?: ""
                i2.f_2.m(q0.c_2.J(2131624076, composer), if (flag.isNotEmpty()) "$flag  $publicIp" else publicIp, secureColor, composer, 0, 0)
            }
            composer.r(false)
            val groupName = connected.groupDisplayName
            composer.U(-1495069051)
            if (groupName != null) {
                i2.f_2.m(q0.c_2.J(2131624074, composer), groupName, null, composer, 0, 4)
            }
            composer.r(false)
            val splitTitle = q0.c_2.J(2131624079, composer)
            val splitTunnelMode = connected.splitTunnelMode
            composer.U(-208434795)
            // This relies on the enum order of the split tunnel mode. Any fourth value closes its
            // group and then throws.
            val splitValue = when (splitTunnelMode.ordinal) {
                0 -> P_2.b(composer, 1570865313, 2131624197, composer, false)
                1 -> P_2.b(composer, 1570867781, 2131624199, composer, false)
                2 -> P_2.b(composer, 1570870565, 2131624198, composer, false)
                else -> {
                    composer.U(1570863840)
                    composer.r(false)
                    throw L2.d_2()
                }
            }
            composer.r(false)
            i2.f_2.m(splitTitle, splitValue, null, composer, 0, 4)
            i2.f_2.m(q0.c_2.J(2131624068, composer), connected.appsThroughVpn.toString(), null, composer, 0, 4)
            composer.U(-1495059843)
            val traffic = state.traffic
            if (traffic != null) {
                TrafficSection(traffic, composer, 0)
            }
            composer.r(false)
            // The hash appears only when settings exist, advanced info is enabled and a hash is
            // present; all three are needed.
            if (settings != null && settings.showAdvancedInfo && state.certSha256 != null) {
                w.c_2.a(composer, androidx.compose.foundation.layout.c_2.d(modifier, AppDimens.itemSpacing))
                val typographyLocal = F2_2.a
                val labelStyle = (composer.l(typographyLocal) as E2_2).n
                z2_2.b("SHA-256", null, colors.textMuted, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelStyle, composer, 6, 0, 65530)
                val hashStyle = (composer.l(typographyLocal) as E2_2).l
                z2_2.b(state.certSha256, null, colors.textSecondary, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, hashStyle, composer, 0, 0, 65530)
            }
        }
        return L2.x_2.a
    }
}
