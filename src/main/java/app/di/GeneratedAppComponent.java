package app.di;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;
import dagger.hilt.components.SingletonComponent;

/**
 * The application-level component as the Hilt runtime reaches it through EntryPoints.
 */
public interface GeneratedAppComponent extends SingletonComponent,
        ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint {
}
