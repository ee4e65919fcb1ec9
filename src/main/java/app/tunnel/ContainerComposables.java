package app.tunnel;

import androidx.compose.foundation.text.selection.SelectionContainerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function2;

/** Calls the selection container with an explicit composer, as a restart block does. */
public final class ContainerComposables {
    private ContainerComposables() {
    }

    public static void composeContent(Modifier modifier, Function2 content, Composer composer, int changed) {
        SelectionContainerKt.SelectionContainer(modifier, content, composer, changed, 0);
    }
}
