package app.vpn.ui;

import navigation.NavController;
import lang.Unit;
import functions.Callback0;

public final class NavigateAction implements Callback0 {
    public final int kind;
    public final NavController navigator;

    public NavigateAction(NavController navigator, int kind) {
        this.kind = kind;
        this.navigator = navigator;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 and 3 open credentials; 1, 4 and 5 open the server destination; 2 and 6 open
        // About; 7, 8 and every other kind pop the back stack.
        switch (kind) {
            case 0: {
                // Mask 6 leaves navigation options and navigator extras at their defaults.
                NavController.navigate$default(
                    navigator, "credentials", null, 6);
                return Unit.INSTANCE;
            }
            case 1: {
                String route = NavDestinationEntry.Server.route;
                NavController.navigate$default(
                    navigator, route, null, 6);
                return Unit.INSTANCE;
            }
            case 2: {
                String route = NavDestinationEntry.About.route;
                NavController.navigate$default(
                    navigator, route, null, 6);
                return Unit.INSTANCE;
            }
            case 3: {
                NavController.navigate$default(
                    navigator, "credentials", null, 6);
                return Unit.INSTANCE;
            }
            case 4: {
                NavController.navigate$default(
                    navigator, "server", null, 6);
                return Unit.INSTANCE;
            }
            case 5: {
                String route = NavDestinationEntry.Server.route;
                NavController.navigate$default(
                    navigator, route, null, 6);
                return Unit.INSTANCE;
            }
            case 6: {
                String route = NavDestinationEntry.About.route;
                NavController.navigate$default(
                    navigator, route, null, 6);
                return Unit.INSTANCE;
            }
            case 7: {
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
