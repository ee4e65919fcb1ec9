/*
 * Context-available listener that injects MainActivity's field the first time a context appears.
 * It takes the activity's generated component, casts it to SingletonComponentImpl, and stores the
 * VPN manager from that component's provider in the activity's manager field.
 */
package app.vpn.ui;

import android.content.Context;

import com.valdero.ui.MainActivity;

import androidx.activity.contextaware.OnContextAvailableListener;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.UnsafeCasts;
import di.SingletonComponentImpl;
import app.vpn.manager.VpnConnectionManager;

public final class MainActivityInjector implements OnContextAvailableListener {
    public final GeneratedActivity activity;

    public MainActivityInjector(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        GeneratedActivity generated = this.activity;
        // The flag is set before injection runs, so a later context callback leaves the already
        // assigned manager alone.
        if (!generated.injected) {
            generated.injected = true;
            ActivityComponent component = (ActivityComponent) generated.generatedComponent();
            MainActivity activity = (MainActivity) UnsafeCasts.unsafeCast(generated);
            SingletonComponentImpl impl = (SingletonComponentImpl) component;
            activity.manager = impl.singletonC.vpnManagerProvider.get();
        }
    }
}
