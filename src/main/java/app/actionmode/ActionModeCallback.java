/*
 * Adapts the platform's floating text action mode to a Compose TextActionModeCallback, which holds
 * all menu and selection state. The platform drives these methods: clicks and menu creation are
 * forwarded, preparation asks the wrapped callback to refresh its items, the content rectangle is
 * copied from its selection, and teardown runs its optional destroy handler.
 */
package app.actionmode;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import kotlin.jvm.functions.Function0;
import androidx.compose.ui.platform.actionmodecallback.TextActionModeCallback;

public final class ActionModeCallback extends ActionMode.Callback2 {
    public final TextActionModeCallback callback;

    public ActionModeCallback(TextActionModeCallback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        return this.callback.onActionItemClicked(actionMode, item);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        this.callback.onCreateActionMode(actionMode, menu);
        // The wrapped callback's own result is not used; returning true always lets the mode
        // start.
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        Function0 onDestroy = this.callback.getOnActionModeDestroy();
        if (onDestroy != null) {
            onDestroy.invoke();
        }
    }

    @Override
    public final void onGetContentRect(ActionMode actionMode, View view, Rect outRect) {
        androidx.compose.ui.geometry.Rect selection = this.callback.getRect();
        if (outRect != null) {
            // Each float edge is cast to int, which truncates toward zero, so a left edge of 10.7
            // becomes 10.
            outRect.set((int) selection.getLeft(), (int) selection.getTop(), (int) selection.getRight(), (int) selection.getBottom());
        }
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        boolean result;
        TextActionModeCallback c = this.callback;
        c.getClass();
        // Without a mode or a menu there is nothing to refresh, so false reports the menu as
        // unchanged.
        if (actionMode == null || menu == null) {
            result = false;
        } else {
            c.updateMenuItems$ui_release(menu);
            result = true;
        }
        return result;
    }
}
