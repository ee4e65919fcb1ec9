/*
 * Supplies Hilt's view model factory with a map from view model class to provider, built from the
 * singleton component. The builder ignores the saved state handle and lifecycle it receives, so
 * every view model is constructed only from singleton objects. No view model here is assisted, so
 * the assisted map is always empty.
 */
package app.di;

import dagger.hilt.internal.GeneratedComponent;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import javax.inject.Provider;

/**
 * The view model component: one provider for each view model that screens ask Hilt for.
 */
public final class ViewModelComponentImpl implements GeneratedComponent, ViewModelComponent,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint {
    private final Map<Class<?>, Provider<ViewModel>> viewModels;

    ViewModelComponentImpl(ApplicationComponent c) {
        // The providers build nothing at this point; each view model is created only when its
        // provider's get() is called.
        viewModels = ViewModels.viewModelProviders(c);
    }

    /** The view model classes this component can create. */
    public static Map<Class<?>, Boolean> keys() {
        Map<Class<?>, Boolean> keys = new HashMap<>();
        // A component built with null works here, because viewModelProviders dereferences its
        // argument only lazily inside the providers, and this loop reads only the map's keys.
        for (Class<?> type : new ViewModelComponentImpl(null).viewModels.keySet()) {
            keys.put(type, Boolean.TRUE);
        }
        return keys;
    }

    public static ViewModelComponentBuilder builder(ApplicationComponent singletonC) {
        return new ViewModelComponentBuilder() {
            @Override
            public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
                return this;
            }

            @Override
            public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
                return this;
            }

            @Override
            public ViewModelComponent build() {
                // Every build makes a fresh map of providers over the same singleton.
                return new ViewModelComponentImpl(singletonC);
            }
        };
    }

    @Override
    public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
        return viewModels;
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
        return Collections.emptyMap();
    }
}
