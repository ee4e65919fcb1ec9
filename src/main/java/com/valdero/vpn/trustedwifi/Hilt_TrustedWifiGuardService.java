package com.valdero.vpn.trustedwifi;

import android.app.Service;

import androidx.annotation.CallSuper;

import app.di.ApplicationComponent;
import dagger.hilt.android.internal.Contexts;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The base Hilt generates for TrustedWifiGuardService: fills its injected fields from the
 * singleton component before the service's own onCreate runs.
 */
public abstract class Hilt_TrustedWifiGuardService extends Service {
    private boolean injected = false;

    @CallSuper
    @Override
    public void onCreate() {
        // Injection precedes Service.onCreate, so the fields are set from there on.
        inject();
        super.onCreate();
    }

    protected void inject() {
        // The flag makes injection run once per service instance.
        if (!injected) {
            // No lock: onCreate runs on the main thread, and the flag goes up before the fields.
            injected = true;
            ApplicationComponent singletonC = (ApplicationComponent)
                ((GeneratedComponentManagerHolder) Contexts.getApplication(getApplicationContext())).generatedComponent();
            TrustedWifiGuardService service = UnsafeCasts.unsafeCast(this);
            service.settings = singletonC.groupRepositoryProvider.get();
            service.manager = singletonC.vpnManagerProvider.get();
            service.credentials = singletonC.credentialStoreProvider.get();
            service.logger = singletonC.loggerProvider.get();
        }
    }
}
