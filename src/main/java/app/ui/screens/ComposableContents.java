/*
 * Builds four composable lambda instances once, at class initialization. Each wraps a
 * ContentLambda singleton under a fixed key with the tracking flag off. The field names do not
 * match the wrapped content: fabContent wraps emptyContent, which draws nothing, and
 * snackbarContent wraps the divider text.
 */
package app.ui.screens;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposableContents {

    public static final ComposableLambda topBarContent;

    public static final ComposableLambda bottomBarContent;

    public static final ComposableLambda fabContent;

    public static final ComposableLambda snackbarContent;

    static {
        boolean z = false;
        ContentLambda contentLambda = ContentLambda.headerContent;
        // Reading ContentLambda here runs its static initializer first, so the singleton passed in
        // is already set.
        topBarContent = ComposableLambdaKt.composableLambdaInstance(-1913540472, z, contentLambda);

        ContentLambda contentLambda2 = ContentLambda.footerContent;
        bottomBarContent = ComposableLambdaKt.composableLambdaInstance(760927153, z, contentLambda2);

        ContentLambda contentLambda3 = ContentLambda.emptyContent;
        fabContent = ComposableLambdaKt.composableLambdaInstance(1284081236, z, contentLambda3);

        ContentLambda contentLambda4 = ContentLambda.dividerContent;
        snackbarContent = ComposableLambdaKt.composableLambdaInstance(-1048976432, z, contentLambda4);
    }
}
