/*
 * Holds one composable lambda, built once when the class loads, whose body is
 * NavComposableLambda.INSTANCE.
 */
package app.vpn.ui;

import composable.ComposableLambda;

public abstract class AnimationDefaults {
    public static final ComposableLambda defaultSpec =
            new ComposableLambda(false, -1239205705, NavComposableLambda.INSTANCE);
}
