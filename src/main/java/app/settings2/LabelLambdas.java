/*
 * Draws one text label of the settings form inside a composition, chosen by the index given at
 * construction. Invoke first handles the literal-text index 4, then maps the remaining indices to
 * string resource ids. Each path skips drawing entirely when Compose reports nothing changed and
 * the composer is skipping.
 */
package app.settings2;

import app.ui.screens.compat.Text;
import kotlin.Unit;
import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;
import app.ui.screens.compat.StringResources;

/**
 * Composable lambdas that draw the labels of the settings form; {@link #index} selects the label.
 * Index 4 uses a fixed text, the others a string resource.
 */
public final class LabelLambdas implements Function2 {
    public static final LabelLambdas HostLabel = new LabelLambdas(0);
    public static final LabelLambdas PortLabel = new LabelLambdas(1);
    public static final LabelLambdas UserLabel = new LabelLambdas(2);
    public static final LabelLambdas PasswordLabel = new LabelLambdas(3);
    /**
     * Index 4 is the only label that does not go through a string resource.
     */
    public static final LabelLambdas ProtocolLabel = new LabelLambdas(4);
    public static final LabelLambdas SaveLabel = new LabelLambdas(5);

    public final int index;

    public LabelLambdas(int index) {
        this.index = index;
    }

    @Override
    public Object invoke(Object curComposer, Object p2) {
        switch (this.index) {
            case 4: {
                Composer composer = (Composer) curComposer;
                // Bits 0 and 1 of p2 equal to 2 mean no input changed; for example p2 6 gives 6 &
                // 3 = 2, so if skipping is allowed the group is closed without drawing.
                if ((((Number) p2).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // The changed argument is 6 here but 0 on the resource path, where the text
                    // comes from a lookup.
                    Text.Text("\u041f\u043e\u0440\u0442", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                }
                return Unit.INSTANCE;
            }
        }

        // Index 4 has already returned, so this switch sees 0, 1, 2, 3 and 5; 5, and any index
        // outside 0 to 5, falls to the default id.
        Composer composer = (Composer) curComposer;
        int id;
        switch (this.index) {
            case 0: id = 2131624155; break;
            case 1: id = 2131624156; break;
            case 2: id = 2131623993; break;
            case 3: id = 2131624179; break;
            default: id = 2131624259; break;
        }

        if ((((Number) p2).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // The resource is resolved through the composer on every non-skipped call, so a
            // configuration change yields the new text.
            String label = StringResources.stringResource(id, composer);
            Text.Text(label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
        }
        return Unit.INSTANCE;
    }
}
