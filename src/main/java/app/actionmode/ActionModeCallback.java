package app.actionmode;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import functions.Callback0;
import geometry.FocusBounds;

/**
 * Bridges the platform floating action mode to an ActionModeController, forwarding menu creation,
 * clicks, teardown and the content rectangle.
 */
public final class ActionModeCallback extends ActionMode.Callback2 {
    public final ActionModeController callback;

    public ActionModeCallback(ActionModeController callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        return this.callback.handleItemClick(actionMode, item);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Returning true always lets the action mode start, even when populateMenu adds nothing.
        this.callback.populateMenu(actionMode, menu);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        // onDestroy is optional; when it is null, teardown does nothing here.
        Callback0 onDestroy = (Callback0) this.callback.onDestroy;
        if (onDestroy != null) {
            onDestroy.invoke();
        }
    }

    @Override
    public final void onGetContentRect(ActionMode actionMode, View view, Rect outRect) {
        // The float bounds are truncated toward zero by the int casts, so 10.9 becomes 10.
        // selection is read before the outRect check and must be non-null.
        FocusBounds selection = (FocusBounds) this.callback.focusBounds;
        if (outRect != null) {
            outRect.set((int) selection.left, (int) selection.top, (int) selection.right, (int) selection.bottom);
        }
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        boolean result;
        ActionModeController c = this.callback;
        c.getClass();
        // Without both an action mode and a menu, nothing is added and false is returned.
        if (actionMode == null || menu == null) {
            result = false;
        } else {
            // Items are offered in the fixed order 1 to 4, each with its own action.
            ActionModeController.addItem(menu, 1, (Callback0) c.action1);
            ActionModeController.addItem(menu, 2, (Callback0) c.action2);
            ActionModeController.addItem(menu, 3, (Callback0) c.action3);
            ActionModeController.addItem(menu, 4, (Callback0) c.action4);
            result = true;
        }
        return result;
    }
}
