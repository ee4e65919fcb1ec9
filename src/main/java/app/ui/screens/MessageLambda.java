package app.ui.screens;

import app.R;
import app.apps.AppViewModel;
import app.apps.IconDefaults;
import app.logging.LogLevel;
import app.vpn.ui.FunctionReference;
import core.Unit;
import functions.Callback0;
import functions.Function2;
import material.ButtonComposable;
import material.Text;
import reflect.ComposeLambda;
import runtime.Composer;
import runtime.ComposerConstants;
import text.TextStringsKt;
import ui.input.StringResources;

/**
 * Message-row composables chosen by classId. payload's type depends on the case:
 * ReadyToInstallUpdate, AppViewModel, LogLevel or String. A mismatch fails at the cast.
 */
public final class MessageLambda implements Function2 {
    public final int classId;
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
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.isSkipping()) {
                    // The payload must be a ReadyToInstallUpdate behind a ProgressHolder. Its
                    // version fills the placeholder in update_ready.
                    Text.text(StringResources.format(R.string.update_ready, new Object[]{((ReadyToInstallUpdate) ((ProgressHolder) this.payload)).update.version}, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.skipToGroupEnding();
                }
                return Unit.instance;
            case 1:
                Composer composer2 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer2.isSkipping()) {
                    // The replaceable group keeps the remembered reference tied to this call site.
                    composer2.startReplaceableGroup(936185904);
                    AppViewModel obj3 = (AppViewModel) this.payload;
                    boolean changed = composer2.changed(obj3);
                    Object rememberedValue = composer2.rememberedValue();
                    // The reference to applyLater is rebuilt only when the view model changes or
                    // nothing has been stored yet. This keeps the click callback stable across
                    // recompositions.
                    if (changed || rememberedValue == ComposerConstants.empty) {
                        rememberedValue = new FunctionReference(0, obj3, AppViewModel.class, "applyLater", "applyLater()V", 0, 12);
                        composer2.updateRememberedValue(rememberedValue);
                    }
                    composer2.setValid(false);
                    ButtonComposable.button((Callback0) ((ComposeLambda) rememberedValue), null, false, null, null, null, null, null, null, IconDefaults.icon, composer2, 805306368, 510);
                } else {
                    composer2.skipToGroupEnding();
                }
                return Unit.instance;
            case 2:
                Composer composer3 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer3.isSkipping()) {
                    // Pads the level name to four characters so log rows stay aligned. For
                    // example, "INFO" stays as it is and "WARN" is unchanged.
                    Text.text(TextStringsKt.pad(((LogLevel) this.payload).name(), 4), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer3, 0, 0, 131070);
                } else {
                    composer3.skipToGroupEnding();
                }
                return Unit.instance;
            default:
                Composer composer4 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer4.isSkipping()) {
                    Text.text((String) this.payload, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer4, 0, 0, 131070);
                } else {
                    composer4.skipToGroupEnding();
                }
                return Unit.instance;
        }
    }
}
