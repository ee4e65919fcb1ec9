/*
 * Composable body that renders one message element from a single untyped payload, chosen by
 * classId. The element is an update-ready text, a button bound to a view model, a padded log-level
 * label, or plain text. Every branch casts the payload without a check, so each id must come with
 * the matching payload type. Each branch follows the usual skip rule on the changed mask and
 * returns Unit.
 */
package app.ui.screens;

import app.R;
import app.apps.AppViewModel;
import app.apps.IconDefaults;
import app.logging.LogLevel;
import app.vpn.ui.FunctionReference;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.ui.screens.compat.Text;
import androidx.compose.runtime.Composer;
import kotlin.text.StringsKt;
import app.ui.screens.compat.StringResources;

public final class MessageLambda implements Function2 {
    public final int classId;
    /**
     * Type depends on classId: a ReadyToInstallUpdate for 0, an AppViewModel for 1, a LogLevel for
     * 2 and a String for anything else.
     */
    public final Object payload;

    public MessageLambda(int i, Object obj) {
        this.classId = i;
        this.payload = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.classId;
        switch (i) {
            case 0:
                Composer composer = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.getSkipping()) {
                    // The payload is cast through ProgressHolder to ReadyToInstallUpdate, so any
                    // other holder state throws ClassCastException. The version name fills the
                    // single format argument.
                    Text.text(StringResources.format(R.string.update_ready, new Object[]{((ReadyToInstallUpdate) ((ProgressHolder) this.payload)).update.getVersionName()}, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer2.getSkipping()) {
                    // The remembered callback sits in its own replaceable group, which must be
                    // closed before the button is drawn.
                    composer2.startReplaceableGroup(936185904);
                    AppViewModel obj3 = (AppViewModel) this.payload;
                    boolean changed = composer2.changed(obj3);
                    Object rememberedValue = composer2.rememberedValue();
                    // The reference is rebuilt only when the view model differs from the last
                    // composition or nothing has been stored yet. Otherwise the same instance is
                    // reused, so the button receives a stable callback.
                    if (changed || rememberedValue == Composer.Companion.getEmpty()) {
                        rememberedValue = new FunctionReference(0, obj3, AppViewModel.class, "applyLater", "applyLater()V", 0, 12);
                        composer2.updateRememberedValue(rememberedValue);
                    }
                    composer2.endReplaceableGroup();
                    ButtonComposable.button((Function0) rememberedValue, null, false, null, null, null, null, null, null, IconDefaults.icon, composer2, 805306368, 510);
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 2:
                Composer composer3 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer3.getSkipping()) {
                    // padEnd only lengthens: a three-letter name gets one trailing space, and
                    // names of four or more characters pass through unchanged.
                    Text.text(StringsKt.padEnd(((LogLevel) this.payload).name(), 4, ' '), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer3, 0, 0, 131070);
                } else {
                    composer3.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                Composer composer4 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer4.getSkipping()) {
                    Text.text((String) this.payload, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer4, 0, 0, 131070);
                } else {
                    composer4.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
