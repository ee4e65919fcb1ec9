/*
 * Writes four booleans into one preferences edit so they are saved together: requireBiometric,
 * hideInRecents, blockScreenshots and autoStartOnBoot. create copies the captured flags into an
 * instance bound to the editor, and invoke runs it once, ending with Unit.
 */
package app.settings;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import androidx.datastore.preferences.core.MutablePreferences;

public final class SetWindowSecurityFlags extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object prefs;
    public final boolean $autoStartOnBoot;
    public final boolean $blockScreenshots;
    public final boolean $hideInRecents;
    public final boolean $requireBiometric;

    /**
     * The constructor order is requireBiometric, hideInRecents, blockScreenshots, autoStartOnBoot,
     * which differs from the field order. create follows the constructor order, so the two have to
     * change together.
     */
    public SetWindowSecurityFlags(boolean requireBiometric, boolean hideInRecents, boolean blockScreenshots, boolean autoStartOnBoot, Continuation continuation) {
        super(2, continuation);
        this.$requireBiometric = requireBiometric;
        this.$hideInRecents = hideInRecents;
        this.$blockScreenshots = blockScreenshots;
        this.$autoStartOnBoot = autoStartOnBoot;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        SetWindowSecurityFlags setWindowSecurityFlags = new SetWindowSecurityFlags(this.$requireBiometric, this.$hideInRecents, this.$blockScreenshots, this.$autoStartOnBoot, completion);
        setWindowSecurityFlags.prefs = value;
        return setWindowSecurityFlags;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((SetWindowSecurityFlags) create((MutablePreferences) prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        MutablePreferences prefsEditor = (MutablePreferences) this.prefs;
        prefsEditor.set(SettingKeys.requireBiometric, Boxing.boxBoolean(this.$requireBiometric));
        prefsEditor.set(SettingKeys.hideInRecents, Boxing.boxBoolean(this.$hideInRecents));
        prefsEditor.set(SettingKeys.blockScreenshots, Boxing.boxBoolean(this.$blockScreenshots));
        // This key is shared with SetAutoStartOnBoot. Whichever of the two edits runs later
        // determines the stored value.
        prefsEditor.set(SettingKeys.autoStartOnBoot, Boxing.boxBoolean(this.$autoStartOnBoot));
        return Unit.INSTANCE;
    }
}
