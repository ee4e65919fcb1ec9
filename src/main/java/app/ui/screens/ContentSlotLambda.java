/*
 * Draws a button whose first argument is the stored callback and whose inner slot is a
 * ScreenComposables instance built from the stored colors. classId picks the ScreenComposables
 * variant that fills the slot: 0, 2, 5 or 8 for ids 0, 1, 2 and anything else.
 * ComposableFactory.create wraps that slot with a distinct fixed key in each branch and uses the
 * current composer.
 */
package app.ui.screens;

import composables.ComposableFactory;
import core.Unit;
import functions.Callback0;
import functions.Function2;
import material.ButtonComposable;
import runtime.Composer;
import app.vpn.theme.AppColors;

public final class ContentSlotLambda implements Function2 {

    public final int classId;

    /**
     * Named shape but holds AppColors; it is forwarded unchanged into every ScreenComposables
     * slot.
     */
    public final AppColors shape;

    /**
     * Passed as the first argument of every button call.
     */
    public final Callback0 content;

    /**
     * Argument order is callback, colors, id, which differs from the field order.
     */
    public ContentSlotLambda(Callback0 callback0, AppColors appColors, int i) {
        this.classId = i;
        this.content = callback0;
        this.shape = appColors;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.classId) {
            case 0:
                Composer composer = (Composer) obj;
                // Every branch uses the same skip rule: it skips to the group end only when the
                // mask's low two bits are 2 and the composer is skipping. For example, mask 2
                // while skipping skips, and mask 0 draws.
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.isSkipping()) {
                    ButtonComposable.button(content, null, false, null, null, null, null, null, null, ComposableFactory.create(-51685585, new ScreenComposables(0, shape), composer), composer, 805306368, 510);
                } else {
                    composer.skipToGroupEnding();
                }
                return Unit.instance;
            case 1:
                Composer composer2 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer2.isSkipping()) {
                    ButtonComposable.button(content, null, false, null, null, null, null, null, null, ComposableFactory.create(-997888872, new ScreenComposables(2, shape), composer2), composer2, 805306368, 510);
                } else {
                    composer2.skipToGroupEnding();
                }
                return Unit.instance;
            case 2:
                Composer composer3 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer3.isSkipping()) {
                    ButtonComposable.button(content, null, false, null, null, null, null, null, null, ComposableFactory.create(347981304, new ScreenComposables(5, shape), composer3), composer3, 805306368, 510);
                } else {
                    composer3.skipToGroupEnding();
                }
                return Unit.instance;
            // Any classId above 2, or any negative one, uses variant 8.
            default:
                Composer composer4 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer4.isSkipping()) {
                    ButtonComposable.button(content, null, false, null, null, null, null, null, null, ComposableFactory.create(919670376, new ScreenComposables(8, shape), composer4), composer4, 805306368, 510);
                } else {
                    composer4.skipToGroupEnding();
                }
                return Unit.instance;
        }
    }
}
