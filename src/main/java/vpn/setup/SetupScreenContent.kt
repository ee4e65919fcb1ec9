/*
 * Lays out the setup screen as one centred, vertically scrolling column: a round header icon, a
 * title, server and version lines, the form panel and a submit button. The only state this
 * function reads itself is the server name from uiState; the panel's content is handed to
 * RknScreenContent. The bottom button just calls onSubmit, and nothing here checks the form or the
 * submitting flag before calling it.
 */
package vpn.setup

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.vpn.theme.AppColors
import app.vpn.theme.AppDimens
import app.vpn.theme.IconCache
import app.vpn.ui.FormPanel
import app.vpn.ui.RknScreenContent
import com.valdero.R

/**
 * Главный контент экрана настройки.
 */
@Composable
fun SetupScreenContent(
    colors: AppColors,
    onSubmit: () -> Unit,
    uiState: State<SetupUiState>,
    viewModel: SetupViewModel,
    onLogin: () -> Unit
) {
    // The scroll state is remembered across recompositions, so the column keeps its scroll offset
    // when the state changes.
    val scrollState = rememberScrollState()

    // Padding comes after verticalScroll, so it is applied inside the scrolling content and
    // scrolls with it instead of staying fixed around the visible area.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(AppDimens.contentPadding),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Header
        Box(
            modifier = Modifier
                .size(84.dp)
                .clip(CircleShape)
                .background(colors.iconBackground)
                .border(1.dp, colors.iconBorder, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // With a null contentDescription, accessibility services skip this icon. The 44dp icon
            // sits centred in the 84dp circle, leaving 20dp on each side.
            Icon(
                imageVector = IconCache.headerIcon(),
                contentDescription = null,
                modifier = Modifier.size(44.dp),
                tint = colors.onSurface
            )
        }
        Spacer(modifier = Modifier.height(AppDimens.headerSpacing))
        Text(
            text = "RKN",
            color = colors.onSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium
        )

        // Reading uiState.value here makes this composable recompose whenever the state value
        // changes. The server string is passed as the format argument of the string resource.
        Text(
            text = stringResource(R.string.rkn_server_info, uiState.value.server),
            style = MaterialTheme.typography.bodyMedium,
            color = colors.muted
        )
        // This text is a fixed literal and is not taken from the state.
        Text(
            text = "v1.0.54",
            style = MaterialTheme.typography.bodySmall,
            color = colors.muted
        )
        Spacer(modifier = Modifier.height(AppDimens.contentPadding))

        // Input area
        FormPanel(modifier = Modifier.fillMaxWidth().widthIn(max = 480.dp)) {
            // The panel is capped at 480dp wide. Its content comes from RknScreenContent, which
            // gets the same view model, state, colors and onLogin callback as this screen.
            RknScreenContent(
                viewModel = viewModel,
                onLogin = onLogin,
                uiState = uiState,
                colors = colors
            )
        }

        Spacer(modifier = Modifier.height(AppDimens.sectionSpacing))

        // Bottom button
        Button(onClick = onSubmit) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // This arrow has no content description either, so the label text is what
                // accessibility reads for the button.
                Icon(
                    imageVector = IconCache.ArrowForward(),
                    contentDescription = null,
                    tint = colors.onSurface,
                    modifier = Modifier.size(18.dp)
                )
                Spacer(modifier = Modifier.width(AppDimens.iconTextSpacing))
                Text(
                    text = stringResource(R.string.setup_submit),
                    color = colors.onSurface
                )
            }
        }
    }
}
