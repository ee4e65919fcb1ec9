package app.tunnel;

import androidx.compose.foundation.text.selection.SimpleLayoutKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function2;

/** Calls the simple stacking layout with an explicit composer, as a restart block does. */
public final class LayoutComposables {
    private LayoutComposables() {
    }

    public static void composeContent(Modifier modifier, Function2 content, Composer composer, int changed) {
        // The trailing 0 marks no parameter as defaulted, so the modifier and content given are
        // used as they are.
        SimpleLayoutKt.SimpleLayout(modifier, content, composer, changed, 0);
    }
}
