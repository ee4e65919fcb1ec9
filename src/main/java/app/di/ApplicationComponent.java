/*
 * Holds the app-wide objects and the context they are built from, and hands out retained
 * components that all refer back to this one instance. Every provider except the engine's is
 * wrapped by DoubleCheck, so its object is built on the first get() and reused after that. The
 * lambdas call one another's get(), so objects are built in the order they are first needed, not
 * in field order.
 */
package app.di;

import android.app.Application;
import android.content.Context;

import app.credentials.BlobDecrypter;
import app.credentials.CredentialStore;
import app.logging.Logger;
import app.settings.GroupRepository;
import app.vpn.cstp.CstpVpnEngine;
import app.vpn.engine.VpnEngine;
import app.vpn.manager.VpnConnectionManager;
import app.vpn.manager.VpnNotificationFactory;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.internal.DoubleCheck;
import inventory.AppInventory;
import javax.inject.Provider;

/**
 * The singleton component, written out by hand: one provider per binding, each object created
 * once on first use.
 */
public final class ApplicationComponent implements GeneratedAppComponent {
    /**
     * The Application itself, so objects built from it are not tied to any activity.
     */
    public final Context appContext;
    public final Provider<Logger> loggerProvider;
    public final Provider<GroupRepository> groupRepositoryProvider;
    public final Provider<CredentialStore> credentialStoreProvider;
    public final Provider<VpnConnectionManager> vpnManagerProvider;
    /** A fresh engine for each connect attempt. */
    public final Provider<VpnEngine> vpnEngineProvider;
    public final Provider<VpnNotificationFactory> notificationFactoryProvider;
    public final Provider<AppInventory> appInventoryProvider;

    public ApplicationComponent(Application application) {
        this.appContext = application;
        this.loggerProvider = DoubleCheck.provider(Logger::new);
        this.groupRepositoryProvider = DoubleCheck.provider(() -> new GroupRepository(appContext));
        // The first get() here also builds the repository and logger if nothing has asked for them
        // yet.
        this.credentialStoreProvider = DoubleCheck.provider(() -> new CredentialStore(
            groupRepositoryProvider.get(), new BlobDecrypter(), loggerProvider.get()));
        this.vpnManagerProvider = DoubleCheck.provider(() -> new VpnConnectionManager(
            appContext, groupRepositoryProvider.get(), credentialStoreProvider.get(), loggerProvider.get()));
        // This one is not wrapped in DoubleCheck, so each get() builds a new engine with the
        // shared logger.
        this.vpnEngineProvider = () -> new CstpVpnEngine(loggerProvider.get());
        this.notificationFactoryProvider = DoubleCheck.provider(() -> new VpnNotificationFactory(appContext));
        this.appInventoryProvider = DoubleCheck.provider(() -> new AppInventory(appContext));
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        // Inside the anonymous builder, `this` would mean the builder, so the component is
        // captured under this name first.
        ApplicationComponent singleton = this;
        return new ActivityRetainedComponentBuilder() {
            @Override
            public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
                // The holder is ignored; returning the builder lets calls chain.
                return this;
            }

            @Override
            public dagger.hilt.android.components.ActivityRetainedComponent build() {
                // Each build gives a new retained component, and all of them share this singleton.
                return new RetainedComponent(singleton);
            }
        };
    }
}
