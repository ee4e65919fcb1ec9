/*
 * Hilt base for MainActivity. The constructor registers a MainActivityInjector to run once a
 * context is available, the activity component manager is created lazily on first use, and
 * onCreate and onDestroy attach and release the saved-state holder. generatedComponent, the
 * injector and onCreate all go through componentManager, so they share a single manager instance.
 */
package app.vpn.ui;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.valdero.ui.MainActivity;

import androidx.activity.ComponentActivity;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class GeneratedActivity extends ComponentActivity implements GeneratedComponentManagerHolder {
    /**
     * Volatile so that the unlocked first check in componentManager sees a fully built manager
     * published by another thread.
     */
    public volatile ActivityComponentManager activityComponentManager;
    /**
     * Set by MainActivityInjector on the first context callback, so later callbacks skip
     * injection.
     */
    public boolean injected;
    public final Object lock;
    public SavedStateHandleHolder savedStateHolder;

    public GeneratedActivity() {
        this.lock = new Object();
        this.injected = false;
        MainActivityInjector listener = new MainActivityInjector((MainActivity) this);
        // If a context already exists, the helper runs the listener at once.
        addOnContextAvailableListener(listener);
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's activity factory wraps the default factory from ComponentActivity rather than
        // replacing it.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public final ActivityComponentManager componentManager() {
        if (this.activityComponentManager == null) {
            Object monitor = this.lock;
            synchronized (monitor) {
                // The second check under the lock stops two threads that both saw null from
                // building two managers.
                if (activityComponentManager == null) {
                    activityComponentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.activityComponentManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application app = getApplication();
        if (app instanceof GeneratedComponentManager) {
            SavedStateHandleHolder savedState =
                componentManager().getSavedStateHandleHolder();
            this.savedStateHolder = savedState;
            // Extras are set only when the holder reports itself invalid; a holder that is already
            // valid is left untouched.
            if (savedState.isInvalid())
                savedState.setExtras(getDefaultViewModelCreationExtras());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder holder = this.savedStateHolder;
        if (holder != null) {
            holder.clear();
        }
    }
}
