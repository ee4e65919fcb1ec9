/*
 * Injects BootCompletedReceiver's settings, credentials, manager and logger from the application's
 * Hilt component the first time onReceive runs on an instance.
 */
package com.valdero.vpn.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.CallSuper;

import app.di.ApplicationComponent;
import dagger.hilt.android.internal.Contexts;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The base Hilt generates for BootCompletedReceiver: its onReceive, which the receiver calls first,
 * fills the injected fields from the singleton component.
 */
public abstract class Hilt_BootCompletedReceiver extends BroadcastReceiver {
    /**
     * Volatile so that the unlocked first check sees a true that another thread wrote under the
     * lock.
     */
    private volatile boolean injected = false;
    private final Object injectedLock = new Object();

    @CallSuper
    @Override
    public void onReceive(Context context, Intent intent) {
        inject(context);
    }

    protected void inject(Context context) {
        if (!injected) {
            // The outer check skips the lock once injection is done. The inner check stops two
            // concurrent first calls from both injecting.
            synchronized (injectedLock) {
                if (!injected) {
                    ApplicationComponent singletonC = (ApplicationComponent)
                        ((GeneratedComponentManagerHolder) Contexts.getApplication(context.getApplicationContext())).generatedComponent();
                    BootCompletedReceiver receiver = UnsafeCasts.unsafeCast(this);
                    receiver.settings = singletonC.groupRepositoryProvider.get();
                    receiver.credentials = singletonC.credentialStoreProvider.get();
                    receiver.manager = singletonC.vpnManagerProvider.get();
                    receiver.logger = singletonC.loggerProvider.get();
                    // Set only after all four fields are assigned. A thread that reads true
                    // through the volatile therefore also sees the filled fields.
                    injected = true;
                }
            }
        }
    }
}
