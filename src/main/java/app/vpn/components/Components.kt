/*
 * Shared building blocks for the app's screens: buttons, a badge, a title bar, cards, sections,
 * detail rows and text-field colours. Each reads its palette from LocalAppColors during
 * composition, except an OutlineActionButton given its own colour, so they need a provider of
 * those colours above them and follow it when it changes. Section wraps SettingsCard, which clips,
 * fills and outlines one rounded shape, and the two button kinds share one corner shape.
 */
package app.vpn.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.vpn.theme.AppDimens
import app.vpn.theme.IconKind
import app.vpn.theme.LocalAppColors

/**
 * Used by SettingsCard both for the clip and for the border, so the outline follows the clipped
 * edge.
 */
private val CardShape = RoundedCornerShape(16.dp)
/**
 * Corner shape shared by PrimaryButton and OutlineActionButton.
 */
private val ButtonShape = RoundedCornerShape(14.dp)

/** The main call-to-action button; while [loading] it shows a spinner instead of the text. */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    val colors = LocalAppColors.current
    // The button always fills the width and is at least 52 dp tall. When disabled it keeps the
    // primary hue at 40% opacity with white text at 70%.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().heightIn(min = 52.dp),
        enabled = enabled,
        shape = ButtonShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = colors.primary,
            contentColor = Color.White,
            disabledContainerColor = colors.primary.copy(alpha = 0.4f),
            disabledContentColor = Color.White.copy(alpha = 0.7f),
        ),
    ) {
        // The spinner replaces the label, but loading alone leaves onClick active. Pass enabled =
        // false as well to block taps while loading.
        if (loading) {
            CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(text, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
        }
    }
}

/** A secondary, outlined button; [color] tints its border and text (the accent by default). */
@Composable
fun OutlineActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color? = null,
) {
    // An explicit colour replaces the accent for both the text and the border, which is drawn at
    // 60% opacity.
    val tint = color ?: LocalAppColors.current.accent
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = 48.dp),
        shape = ButtonShape,
        border = BorderStroke(1.dp, tint.copy(alpha = 0.6f)),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = tint),
    ) {
        Text(text, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelLarge)
    }
}

/** A small pill with a label, coloured by its [kind]. */
@Composable
fun Badge(text: String, kind: IconKind, modifier: Modifier = Modifier) {
    // One colour from the kind drives all three layers: the fill at 15% opacity, the border at 40%
    // and the text at full strength. Clip comes before background so the fill is rounded, and
    // padding comes last so it sits inside the border. RoundedCornerShape(50) rounds by half the
    // height, which gives the pill ends.
    val color = kind.color(LocalAppColors.current)
    Text(
        text,
        modifier
            .clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.15f))
            .border(1.dp, color.copy(alpha = 0.4f), RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 3.dp),
        color = color,
        style = MaterialTheme.typography.labelMedium,
    )
}

/** The screen title bar, with a back arrow when [onBack] is given. */
@Composable
fun TopBar(title: String, onBack: (() -> Unit)? = null) {
    val colors = LocalAppColors.current
    // Horizontal padding is AppDimens.xs when the back arrow is shown and AppDimens.lg when the
    // title starts the row.
    Row(
        Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = if (onBack == null) AppDimens.lg else AppDimens.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (onBack != null) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = colors.textPrimary)
            }
        }
        Text(title, color = colors.textPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
    }
}

/** The app's card: a rounded, outlined surface; clickable when [onClick] is given. */
@Composable
fun SettingsCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = LocalAppColors.current
    // Modifier order matters here. Clip, background and border share CardShape. Clickable is added
    // after them but before the padding, so the ripple and the touch area cover the whole card,
    // padding included.
    Column(
        modifier
            .clip(CardShape)
            .background(colors.surface)
            .border(1.dp, colors.outline.copy(alpha = 0.5f), CardShape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(AppDimens.lg),
        verticalArrangement = Arrangement.spacedBy(AppDimens.xs),
        content = content,
    )
}

/** A titled group of settings inside a card. */
@Composable
fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    val colors = LocalAppColors.current
    // Always full width. The title is upper-cased and drawn in cardTitleText, then the caller's
    // content follows, spaced by the card's AppDimens.xs arrangement.
    SettingsCard(Modifier.fillMaxWidth()) {
        Text(
            title.uppercase(),
            color = colors.cardTitleText,
            style = MaterialTheme.typography.labelMedium,
        )
        content()
    }
}

/** A label on the left and its value on the right, as the status cards list details. */
@Composable
fun DetailRow(label: String, value: String, valueColor: Color? = null) {
    val colors = LocalAppColors.current
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        // The weighted label gets only the width left after the value is measured. A long value
        // therefore keeps its size and squeezes the label, while a short one is pushed to the
        // right edge.
        Text(label, Modifier.weight(1f), color = colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
        Text(
            value,
            color = valueColor ?: colors.textPrimary,
            textAlign = TextAlign.End,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** The colours of the app's outlined text fields. */
@Composable
fun appTextFieldColors(): TextFieldColors {
    val colors = LocalAppColors.current
    // Only the listed colours are set; every other state, such as disabled or placeholder, keeps
    // the OutlinedTextFieldDefaults values. It reads LocalAppColors, so it must be called inside a
    // composition.
    return OutlinedTextFieldDefaults.colors(
        focusedTextColor = colors.textPrimary,
        unfocusedTextColor = colors.textPrimary,
        focusedBorderColor = colors.accent,
        unfocusedBorderColor = colors.outline,
        focusedLabelColor = colors.accent,
        unfocusedLabelColor = colors.textSecondary,
        cursorColor = colors.accent,
        errorBorderColor = colors.error,
        errorLabelColor = colors.error,
        errorSupportingTextColor = colors.error,
    )
}
