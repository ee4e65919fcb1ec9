package app.settings2;

import W.ComposableLambda;

/** Composable lambdas wrapping the label lambdas with indices 0 to 2. */
public abstract class ComposableLambdas1 {
    /**
     * The integer is the group key for each lambda; keys must stay distinct and stable, or saved
     * composition state is lost.
     */
    public static final ComposableLambda Lambda1 = new ComposableLambda(false, -1415727365, LabelLambdas.HostLabel);
    public static final ComposableLambda Lambda2 = new ComposableLambda(false, -341643228, LabelLambdas.PortLabel);
    public static final ComposableLambda Lambda3 = new ComposableLambda(false, 529178371, LabelLambdas.UserLabel);
}
