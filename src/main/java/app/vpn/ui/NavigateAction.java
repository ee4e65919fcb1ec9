/*
 * Zero-argument action that moves a NavController when invoked, either by navigating to one fixed
 * route or by popping the back stack, and then returns Unit.
 */
package app.vpn.ui;

import androidx.navigation.NavController;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NavigateAction implements Function0<Unit> {
    public final int kind;
    public final NavController navigator;

    public NavigateAction(NavController navigator, int kind) {
        this.kind = kind;
        this.navigator = navigator;
    }

    @Override
    public final Unit invoke() {
        // Kinds 0 and 3 open credentials; 4 opens the server; 1 and 5 open diagnostics; 2 and 6 open
        // About; 7, 8 and every other kind pop the back stack.
        switch (kind) {
            case 0: {
                // Passing null options and extras gives plain navigation, so each call adds a new
                // back stack entry even when that route is already on top. The literal route must
                // exist in the controller's graph, or navigate throws.
                navigator.navigate("credentials", null, null);
                return Unit.INSTANCE;
            }
            case 1: {
                navigator.navigate(Screen.Logs.INSTANCE.getRoute(), null, null);
                return Unit.INSTANCE;
            }
            case 2: {
                navigator.navigate(Screen.About.INSTANCE.getRoute(), null, null);
                return Unit.INSTANCE;
            }
            case 3: {
                navigator.navigate("credentials", null, null);
                return Unit.INSTANCE;
            }
            case 4: {
                navigator.navigate("server", null, null);
                return Unit.INSTANCE;
            }
            case 5: {
                navigator.navigate(Screen.Logs.INSTANCE.getRoute(), null, null);
                return Unit.INSTANCE;
            }
            case 6: {
                navigator.navigate(Screen.About.INSTANCE.getRoute(), null, null);
                return Unit.INSTANCE;
            }
            case 7: {
                // The boolean result of the pop is not checked, so a pop with nothing to remove
                // passes unnoticed.
                navigator.popBackStack();
                return Unit.INSTANCE;
            }
            case 8: {
                navigator.popBackStack();
                return Unit.INSTANCE;
            }
            default: {
                navigator.popBackStack();
                return Unit.INSTANCE;
            }
        }
    }
}
