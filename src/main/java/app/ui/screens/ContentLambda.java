/*
 * Draws one of a few fixed text labels as a two-argument composable body that takes a Composer and
 * a changed mask. The classId given at construction chooses the label. Four shared instances, for
 * ids 0 to 3, are created when the class loads. Each branch skips its work when the mask and the
 * composer allow it, and returns Unit.
 */
package app.ui.screens;

import app.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.ui.screens.compat.Text;
import androidx.compose.runtime.Composer;
import app.ui.screens.compat.StringResources;

public final class ContentLambda implements Function2 {

    /**
     * 0 is the header title, 1 the footer text, 2 empty, and 3 or any other value the divider
     * text.
     */
    public final int classId;

    public static final ContentLambda headerContent;
    public static final ContentLambda footerContent;
    public static final ContentLambda emptyContent;
    public static final ContentLambda dividerContent;

    static {
        ContentLambda contentLambda = new ContentLambda(0);
        headerContent=contentLambda;

        ContentLambda contentLambda2 = new ContentLambda(1);
        footerContent=contentLambda2;

        ContentLambda contentLambda3 = new ContentLambda(2);
        emptyContent=contentLambda3;

        ContentLambda contentLambda4 = new ContentLambda(3);
        dividerContent=contentLambda4;
    }

    public ContentLambda(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.classId) {
            case 0:
                Composer composer = (Composer) obj;
                // The body is skipped only when the low two bits of the mask equal 2 and the
                // composer reports skipping. For example, mask 6 (low bits 2) with skipping on
                // jumps to the group end, while mask 7 (low bits 3) always redraws.
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.getSkipping()) {
                    // The string is resolved through the composer, and every other text argument
                    // is passed as null, zero or false along with a fixed mask.
                    Text.text(StringResources.stringResource(R.string.home_header_title, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer2.getSkipping()) {
                    Text.text(StringResources.stringResource(R.string.home_footer_text, composer2), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer2, 0, 0, 131070);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 2:
                Composer composer3 = (Composer) obj;
                // The empty case has no else branch: when it cannot skip, it emits nothing and
                // still returns Unit.
                if ((((Number) obj2).intValue() & 3) == 2 && composer3.getSkipping()) {
                    composer3.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            // Any classId other than 0 to 2 draws the divider text.
            default:
                Composer composer4 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer4.getSkipping()) {
                    Text.text(StringResources.stringResource(R.string.divider_text, composer4), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer4, 0, 0, 131070);
                } else {
                    composer4.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
