/*
 * Abstract type that only declares the configuration-callback, context-menu, lifecycle, view-model
 * store, default-factory and saved-state interfaces, and leaves every one of their methods to
 * subclasses.
 */
package app.base;

import androidx.savedstate.SavedStateRegistryOwner;

import android.content.ComponentCallbacks;
import android.view.View;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.LifecycleOwner;

public abstract class LifecycleComponentBase implements ComponentCallbacks, View.OnCreateContextMenuListener, LifecycleOwner, ViewModelStoreOwner, HasDefaultViewModelProviderFactory, SavedStateRegistryOwner { }
