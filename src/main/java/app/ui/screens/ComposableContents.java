package app.ui.screens;

import composables.ComposableLambda;

/**
 * Wraps each ContentLambda singleton in a ComposableLambda. The fixed integer keys must stay
 * distinct and unchanged, or the composer stops matching these groups across recompositions.
 */
public abstract class ComposableContents {

    public static final ComposableLambda topBarContent;

    public static final ComposableLambda bottomBarContent;

    public static final ComposableLambda fabContent;

    public static final ComposableLambda snackbarContent;

    static {
        // The same false flag is passed to all four wrappers.
        boolean z = false;
        ContentLambda contentLambda = ContentLambda.headerContent;
        topBarContent = new ComposableLambda(z, -1913540472, contentLambda);

        ContentLambda contentLambda2 = ContentLambda.footerContent;
        bottomBarContent = new ComposableLambda(z, 760927153, contentLambda2);

        ContentLambda contentLambda3 = ContentLambda.emptyContent;
        fabContent = new ComposableLambda(z, 1284081236, contentLambda3);

        ContentLambda contentLambda4 = ContentLambda.dividerContent;
        snackbarContent = new ComposableLambda(z, -1048976432, contentLambda4);
    }
}
