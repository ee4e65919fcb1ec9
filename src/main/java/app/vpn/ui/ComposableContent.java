/*
 * Composable content for a NavDestinationEntry, picked by kind: kinds 0 and 2 draw the entry's
 * icon, while kind 1 and every other kind draw the text of its labelRes string resource. Each
 * branch first checks whether recomposition can be skipped, and otherwise emits just the one Icon
 * or Text call.
 */
package app.vpn.ui;

import app.ui.screens.compat.IconComposable;
import app.ui.screens.compat.Text;
import kotlin.Unit;
import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;
import app.ui.screens.compat.StringResources;

public final class ComposableContent implements Function2 {
    public final int kind;
    public final NavDestinationEntry state;

    public ComposableContent(NavDestinationEntry state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object value, Object changed) {
        Composer composer = (Composer) value;
        switch (kind) {
            case 0: {
                // When the low two bits of the changed mask equal 2 and the composer allows
                // skipping, the inputs are reported unchanged, so the group is skipped and its
                // earlier output kept.
                if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    IconComposable.Icon(this.state.icon, null, null,
                        0L, composer, 48, 12);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // Unlike the default kind, this call passes 1 instead of 0 in one integer
                    // argument and uses the masks 3072 and 122878; 131070 minus 122878 is 8192, a
                    // single bit, matching that one explicit argument.
                    Text.Text(StringResources.stringResource(
                        state.labelRes, composer), null, 0L, 0L,
                        null, null, null, 0L, null, null, 0L,
                        0, false, 1, 0, null, null, composer, 0, 3072, 122878);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    IconComposable.Icon(this.state.icon, null, null,
                        0L, composer, 48, 12);
                }
                return Unit.INSTANCE;
            }
            default: {
                if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    Text.Text(StringResources.stringResource(
                        state.labelRes, composer), null, 0L, 0L,
                        null, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 0, 0, 131070);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
