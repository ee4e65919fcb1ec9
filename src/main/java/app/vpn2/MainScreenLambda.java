/*
 * Restart block for VpnMainScreen that captures the UI state, six click callbacks, a content slot,
 * the bookmark flag and a Modifier, and passes them on unchanged when Compose runs the screen
 * again. The callbacks are passed in the order connect toggle, settings, logs, bookmark toggle,
 * bookmarks, folks. All six are Function0, so a wrong order would still compile but would wire a
 * click to the wrong handler.
 */
package app.vpn2;

import kotlin.Unit;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import androidx.compose.ui.Modifier;

public final class MainScreenLambda implements Function2 {
    public final /* synthetic */ Function0 $onConnectToggle;
    public final /* synthetic */ Function0 $onOpenFolks;
    public final /* synthetic */ Function0 $onOpenLogs;
    public final /* synthetic */ Function0 $onOpenBookmarks;
    public final /* synthetic */ Function0 $onOpenSettings;
    public final /* synthetic */ Function0 $onToggleBookmark;
    public final /* synthetic */ int $$changed;
    public final /* synthetic */ Function2 $content;
    public final /* synthetic */ boolean $isBookmarked;
    public final /* synthetic */ Modifier $modifier;
    public final /* synthetic */ ConnectionUiState $state;

    /**
     * Parameters come in the same order that VpnMainScreen takes them; the order of the field
     * declarations has no effect.
     */
    public /* synthetic */ MainScreenLambda(ConnectionUiState connectionUiState, Function0 onConnectToggle, Function0 onOpenSettings, Function0 onOpenLogs, Function0 onToggleBookmark, Function0 onOpenBookmarks, Function0 onOpenFolks, Function2 function2, boolean isBookmarked, Modifier modifier, int changed) {
        this.$state = connectionUiState;
        this.$onConnectToggle = onConnectToggle;
        this.$onOpenSettings = onOpenSettings;
        this.$onOpenLogs = onOpenLogs;
        this.$onToggleBookmark = onToggleBookmark;
        this.$onOpenBookmarks = onOpenBookmarks;
        this.$onOpenFolks = onOpenFolks;
        this.$content = function2;
        this.$isBookmarked = isBookmarked;
        this.$modifier = modifier;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).getClass();
        // The Integer from Compose is only checked through getClass, so a null value throws
        // NullPointerException; the captured mask with bit 0 set is normalised and passed on.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        boolean isBookmarked = this.$isBookmarked;
        Modifier modifier = this.$modifier;
        VpnScreenKt.VpnMainScreen(this.$state, this.$onConnectToggle, this.$onOpenSettings, this.$onOpenLogs, this.$onToggleBookmark, this.$onOpenBookmarks, this.$onOpenFolks, this.$content, isBookmarked, modifier, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
