/*
 * Per-activity component holding the application component and the activity. It supplies Hilt's
 * default view-model factory pieces. getHiltInternalFactoryFactory combines the view-model key map
 * with a new view-model component builder. Both come from ViewModelComponentImpl, and the builder
 * is tied to singletonC, so view models are built with the singletons available.
 */
package di;

import dagger.hilt.internal.GeneratedComponent;
import android.app.Activity;

import java.util.Map;

import app.di.ApplicationComponent;
import app.di.ViewModelComponentImpl;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;

/**
 * The activity component: it reaches the singletons through singletonC and hands Hilt the view
 * model factory of the activity.
 */
public final class SingletonComponentImpl implements GeneratedComponent, ActivityComponent,
        DefaultViewModelFactories.ActivityEntryPoint,
        HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint {
    public final ApplicationComponent singletonC;
    public final Activity activity;

    public SingletonComponentImpl(ApplicationComponent singletonC, Activity activity) {
        this.singletonC = singletonC;
        this.activity = activity;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Each call builds a new factory-factory from the current keys and a new builder.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
            getViewModelKeys(), getViewModelComponentBuilder());
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
        // The key map lets Hilt's factory tell which ViewModel classes it builds.
        return ViewModelComponentImpl.keys();
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
        // Passing singletonC gives each view-model component access to the application-wide
        // bindings.
        return ViewModelComponentImpl.builder(singletonC);
    }
}
