package app.component;

import android.app.Application;

import app.di.ApplicationComponent;
import dagger.hilt.android.internal.managers.ComponentSupplier;

/**
 * Builds the application's singleton component from its context, once, when Hilt first asks.
 */
public final class ApplicationContextSupplier implements ComponentSupplier {
    private final Application application;

    public ApplicationContextSupplier(Application application) {
        this.application = application;
    }

    /**
     * Every call builds a separate component with its own singletons, so it must be called only
     * once per process.
     */
    @Override
    public Object get() {
        return new ApplicationComponent(application);
    }
}
