package app.base;

import savedstate.SavedStateOwner;

import android.content.ComponentCallbacks;
import android.view.View;

import androidx.lifecycle.Z_2;
import androidx.lifecycle.j_2;
import androidx.lifecycle.t_2;

/**
 * Base for components that take configuration callbacks, context menus, lifecycle interfaces and
 * saved state.
 */
public abstract class LifecycleComponentBase implements ComponentCallbacks, View.OnCreateContextMenuListener, t_2, Z_2, j_2, SavedStateOwner { }
