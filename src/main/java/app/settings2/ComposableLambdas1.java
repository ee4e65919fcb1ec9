/*
 * Built once when the class initializes, these wrappers give the host, port and user label blocks
 * fixed Compose keys, so every composition that reads a field reuses the same wrapper instead of
 * allocating a new one.
 */
package app.settings2;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

/** Composable lambdas wrapping the label lambdas with indices 0 to 2. */
public abstract class ComposableLambdas1 {
    /**
     * Tracking is off (the false argument); the wrapped block is a static final singleton, so it
     * never changes after this point.
     */
    public static final ComposableLambda Lambda1 = ComposableLambdaKt.composableLambdaInstance(-1415727365, false, LabelLambdas.HostLabel);
    public static final ComposableLambda Lambda2 = ComposableLambdaKt.composableLambdaInstance(-341643228, false, LabelLambdas.PortLabel);
    public static final ComposableLambda Lambda3 = ComposableLambdaKt.composableLambdaInstance(529178371, false, LabelLambdas.UserLabel);
}
