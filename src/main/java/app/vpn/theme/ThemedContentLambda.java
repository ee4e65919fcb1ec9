package app.vpn.theme;

import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The themed body of {@link VpnTheme#AppTheme}: MaterialTheme with the chosen colour scheme and the
 * app typography around the content.
 */
public final class ThemedContentLambda implements Function2<Composer, Integer, Unit> {
    private final ColorScheme colorScheme;
    private final Function2<Composer, Integer, Unit> content;

    /**
     * The scheme is fixed per instance, so a theme change needs a new lambda.
     */
    public ThemedContentLambda(ColorScheme colorScheme, Function2<Composer, Integer, Unit> content) {
        this.colorScheme = colorScheme;
        this.content = content;
    }

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        // Low bits equal to 2 mean no argument changed. With the composer also skipping, the whole
        // body is skipped.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // Mask 2 leaves the shapes at MaterialTheme's default.
            MaterialThemeKt.MaterialTheme(this.colorScheme, null, VpnTypography.typography, this.content, composer, 0, 2);
        }
        return Unit.INSTANCE;
    }
}
