/*
 * Renders the error state into a caller's column. A header row shows an "Error" badge beside the
 * error code. The user-facing message follows, then a row with two outlined buttons. The first
 * button, labelled with the account section string, runs onPrimaryClick. The second, labelled with
 * the diagnostics string, runs onSecondaryClick. Colours come from the AppColors value in the
 * field named dimens.
 */
package app.vpn2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.vpn.components.Badge
import app.vpn.components.OutlineActionButton
import app.vpn.theme.AppColors
import app.vpn.theme.AppDimens
import app.vpn.theme.IconKind
import com.valdero.R
import com.valdero.vpn.api.VpnConnectionState

class ErrorCard(val error: VpnConnectionState.Error, val dimens: AppColors, val onPrimaryClick: () -> Unit, val onSecondaryClick: () -> Unit) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        with(scope) {
            val alignment = Alignment.CenterVertically
            val spacing = AppDimens.itemSpacing
            val arrangement = Arrangement.spacedBy(spacing)
            val modifier = Modifier
            // Header row: badge and error code
            val state = error
            val code = state.code
            val colors = dimens
            Row(modifier, arrangement, alignment) {
                Badge("Error", IconKind.Danger)
                // The code is shown muted at label size, so it reads as secondary to the badge.
                Text(code, color = colors.textMuted, style = MaterialTheme.typography.labelMedium)
            }
            // The gap under the header uses itemSpacing. The gap above the buttons uses
            // sectionSpacing, which is also the space between the two buttons.
            Spacer(modifier.height(spacing))
            val userMessage = state.userMessage
            val messageStyle = MaterialTheme.typography.titleMedium
            Text(userMessage, color = colors.textPrimary, style = messageStyle)
            val buttonSpacing = AppDimens.sectionSpacing
            Spacer(modifier.height(buttonSpacing))
            // Button row
            // Both buttons pass true with the same modifier, so they split the row width equally.
            val secondaryColor = colors.textSecondary
            Row(modifier, Arrangement.spacedBy(buttonSpacing), Alignment.Top) {
                OutlineActionButton(stringResource(R.string.section_account), onPrimaryClick, Modifier.weight(1f, true))
                // Only the second button gets an explicit colour. The first keeps
                // OutlineActionButton's default.
                OutlineActionButton(stringResource(R.string.nav_diagnostics), onSecondaryClick, Modifier.weight(1f, true), secondaryColor)
            }
        }
    }
}
