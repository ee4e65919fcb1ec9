/*
 * Writes five connection settings into one preferences edit: autoReconnect, reconnectAttempts,
 * reconnectDelay, useDtls and connectTimeout. Because they share one edit, they are saved
 * together. create copies the five captured values into an instance bound to the editor, and
 * invoke runs it once. Every write finishes before Unit is returned.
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

public final class SetReconnectSettings extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object prefs;
    public final boolean $autoReconnect;
    public final int $connectTimeout;
    public final int $reconnectAttempts;
    public final int $reconnectDelay;
    public final boolean $useDtls;

    /**
     * The parameter order differs from the field order, with useDtls placed before connectTimeout.
     * create repeats this order, so reordering one without the other would swap values.
     */
    public SetReconnectSettings(boolean autoReconnect, int reconnectAttempts, int reconnectDelay, boolean useDtls, int connectTimeout, Continuation continuation) {
        super(2, continuation);
        this.$autoReconnect = autoReconnect;
        this.$reconnectAttempts = reconnectAttempts;
        this.$reconnectDelay = reconnectDelay;
        this.$useDtls = useDtls;
        this.$connectTimeout = connectTimeout;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        SetReconnectSettings setReconnectSettings = new SetReconnectSettings(this.$autoReconnect, this.$reconnectAttempts, this.$reconnectDelay, this.$useDtls, this.$connectTimeout, completion);
        setReconnectSettings.prefs = value;
        return setReconnectSettings;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((SetReconnectSettings) create((MutablePreferences) prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        MutablePreferences prefsEditor = (MutablePreferences) this.prefs;
        prefsEditor.set(SettingKeys.autoReconnect, Boxing.boxBoolean(this.$autoReconnect));
        // The ints are stored as given with no range check. A zero or negative count, delay or
        // timeout is saved unchanged.
        prefsEditor.set(SettingKeys.reconnectAttempts, Boxing.boxInt(this.$reconnectAttempts));
        prefsEditor.set(SettingKeys.reconnectDelay, Boxing.boxInt(this.$reconnectDelay));
        prefsEditor.set(SettingKeys.useDtls, Boxing.boxBoolean(this.$useDtls));
        // unlimitedReconnect is not among these keys; SetUnlimitedReconnect writes it separately.
        prefsEditor.set(SettingKeys.connectTimeout, Boxing.boxInt(this.$connectTimeout));
        return Unit.INSTANCE;
    }
}
