/*
 * Composable bodies picked by kind, all sharing one MutableState. Kind 1 draws a Surface whose
 * content is a ScreenContent of kind 0 on the same state. Kind 0 draws a Toggle whose action is a
 * remembered StateSetterAction that writes false. Any other kind draws a Switch showing the
 * state's Boolean.
 */
package app.vpn.ui;

import material.SurfaceComposable;
import material.SwitchComposable;
import lang.Unit;
import runtime.Composer;
import runtime.ComposerConstants;
import runtime.MutableState;
import composable.ComposableFactory;
import functions.Callback0;
import functions.Function2;
import widgets.ToggleKt;

public final class ScreenContent implements Function2 {
    public final int kind;
    public final MutableState state;

    public ScreenContent(MutableState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object value, Object changed) {
        Composer composer = (Composer) value;
        switch (kind) {
            case 0: {
                // When the low two bits equal 2 and skipping is allowed, the inputs are unchanged,
                // so the earlier output is reused.
                if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // The keyed replaceable group keeps the remembered slot at a fixed position,
                    // so the cached action is found again on recomposition.
                    composer.startReplaceableGroup(1067788443);
                    Object cached = composer.rememberedValue();
                    // Empty marks the first composition: the action is built once and then reused,
                    // so Toggle receives the same instance each time.
                    if (cached == ComposerConstants.Empty) {
                        cached = new StateSetterAction(state, 2);
                        composer.updateRememberedValue(cached);
                    }
                    Callback0 onToggle = (Callback0) cached;
                    composer.endReplaceableGroup(false);
                    ToggleKt.Toggle(null, onToggle, composer, 48);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    SurfaceComposable.Surface(androidx.compose.foundation.layout.c_2.c, null, 0L,
                        0L, 0.0f, 0.0f, null,
                        ComposableFactory.composableLambda(
                            1909916582,
                            new ScreenContent(state, 0),
                            composer), composer, 12582918, 126);
                }
                return Unit.INSTANCE;
            }
            default: {
                if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // The state must hold a Boolean, or this cast throws.
                    Boolean isChecked = (Boolean) state.getValue();
                    SwitchComposable.INSTANCE.Switch(isChecked, null, composer, 0);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
