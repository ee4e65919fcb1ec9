/*
 * Built once at class initialization, these three wrappers give the password, literal-text and
 * save label blocks fixed Compose keys, so callers share one instance across compositions.
 */
package app.settings2;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

/** Composable lambdas wrapping the label lambdas with indices 3 to 5. */
public abstract class ComposableLambdas2 {
    /**
     * Reading LabelLambdas.PasswordLabel here triggers LabelLambdas initialization first, so the
     * wrapped block is never null; tracking is off because that singleton never changes.
     */
    public static final ComposableLambda Lambda4 = ComposableLambdaKt.composableLambdaInstance(-526087243, false, LabelLambdas.PasswordLabel);
    public static final ComposableLambda Lambda5 = ComposableLambdaKt.composableLambdaInstance(1636381534, false, LabelLambdas.ProtocolLabel);
    public static final ComposableLambda Lambda6 = ComposableLambdaKt.composableLambdaInstance(-1338979745, false, LabelLambdas.SaveLabel);
}
