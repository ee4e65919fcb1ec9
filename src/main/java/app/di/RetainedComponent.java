/*
 * A retained-scope component that owns one lifecycle object and builds activity components from
 * the shared singleton plus the activity given to its builder. Hilt first reaches the builder
 * through activityComponentBuilder(), calls activity(), then build().
 */
package app.di;

import dagger.hilt.internal.GeneratedComponent;
import android.app.Activity;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import di.SingletonComponentImpl;

/**
 * The component that outlives configuration changes of one activity; it builds the activity
 * components.
 */
public final class RetainedComponent implements GeneratedComponent, ActivityRetainedComponent,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
    public final ApplicationComponent singletonC;
    /**
     * Created once per retained component, so every call to the getter returns the same lifecycle.
     */
    private final RetainedLifecycleImpl lifecycle = new RetainedLifecycleImpl();

    public RetainedComponent(ApplicationComponent singletonC) {
        this.singletonC = singletonC;
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
        return lifecycle;
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
        return new ActivityComponentBuilder() {
            // Stays null if build() is called before activity(), and that null is passed on.
            private Activity activity;

            @Override
            public ActivityComponentBuilder activity(Activity activity) {
                this.activity = activity;
                return this;
            }

            @Override
            public ActivityComponent build() {
                // Each build creates a new component from the shared singleton and the last
                // activity set.
                return new SingletonComponentImpl(singletonC, activity);
            }
        };
    }
}
