/*
 * Adds one Wi-Fi network name to the stored set of trusted names during a preferences edit. The
 * name is captured once, and create copies it into a new instance bound to the editor. invoke runs
 * that instance once with Unit, and the edit finishes without suspending.
 */
package app.settings;

import java.util.Set;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.collections.EmptySet;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.MutablePreferences;

public final class AddTrustedSsid extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object prefs;
    public final String $ssid;

    public AddTrustedSsid(String ssid, Continuation continuation) {
        super(2, continuation);
        this.$ssid = ssid;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        AddTrustedSsid addTrustedSsid = new AddTrustedSsid(this.$ssid, completion);
        addTrustedSsid.prefs = value;
        return addTrustedSsid;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((AddTrustedSsid) create((MutablePreferences) prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        MutablePreferences prefsEditor = (MutablePreferences) this.prefs;
        Preferences.Key trustedWifiSsidsKey = SettingKeys.trustedWifiSsids;
        Set set = (Set) prefsEditor.get(trustedWifiSsidsKey);
        // A key that was never written reads as null. Starting from the empty set lets the first
        // add store a one-element set.
        if (set == null) {
            set = EmptySet.INSTANCE;
        }
        // plus returns a new set and leaves the one that was read unchanged. The name is trimmed
        // first, so " Home " is stored as "Home". Adding a name that is already present leaves the
        // set the same.
        prefsEditor.set(trustedWifiSsidsKey, SetsKt.plus(set, StringsKt.trim(this.$ssid).toString()));
        return Unit.INSTANCE;
    }
}
