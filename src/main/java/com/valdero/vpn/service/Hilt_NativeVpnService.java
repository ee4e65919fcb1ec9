package com.valdero.vpn.service;

import android.net.VpnService;

import androidx.annotation.CallSuper;

import app.di.ApplicationComponent;
import dagger.hilt.android.internal.Contexts;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The base Hilt generates for NativeVpnService: fills its injected fields from the singleton
 * component before the service's own onCreate runs.
 */
public abstract class Hilt_NativeVpnService extends VpnService {
    private boolean injected = false;

    @CallSuper
    @Override
    public void onCreate() {
        // Injection precedes VpnService.onCreate, so no field is read unset from there on.
        inject();
        super.onCreate();
    }

    protected void inject() {
        // The flag makes injection run once per service instance.
        if (!injected) {
            // No lock: onCreate runs on the main thread, and the flag is set before the fields.
            injected = true;
            ApplicationComponent singletonC = (ApplicationComponent)
                ((GeneratedComponentManagerHolder) Contexts.getApplication(getApplicationContext())).generatedComponent();
            NativeVpnService service = UnsafeCasts.unsafeCast(this);
            // The provider itself is stored, not an instance, so the service decides when to call
            // get().
            service.engineProvider = singletonC.vpnEngineProvider;
            service.notifications = singletonC.notificationFactoryProvider.get();
            service.manager = singletonC.vpnManagerProvider.get();
            service.settings = singletonC.groupRepositoryProvider.get();
            service.logger = singletonC.loggerProvider.get();
            service.appInventory = singletonC.appInventoryProvider.get();
        }
    }
}
