package app.settings2;

import W.ComposableLambda;

/** Composable lambdas wrapping the label lambdas with indices 3 to 5. */
public abstract class ComposableLambdas2 {
    /**
     * Each key must differ from every other composable lambda key, including those in
     * ComposableLambdas1, and must stay stable across builds.
     */
    public static final ComposableLambda Lambda4 = new ComposableLambda(false, -526087243, LabelLambdas.PasswordLabel);
    public static final ComposableLambda Lambda5 = new ComposableLambda(false, 1636381534, LabelLambdas.ProtocolLabel);
    public static final ComposableLambda Lambda6 = new ComposableLambda(false, -1338979745, LabelLambdas.SaveLabel);
}
