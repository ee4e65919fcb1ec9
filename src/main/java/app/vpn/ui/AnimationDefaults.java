package app.vpn.ui;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class AnimationDefaults {
    /**
     * Shared composable lambda, built once when the class loads.
     */
    public static final ComposableLambda defaultSpec =
            ComposableLambdaKt.composableLambdaInstance(-1239205705, false, NavComposableLambdaKt.getNavComposableLambda());
}
