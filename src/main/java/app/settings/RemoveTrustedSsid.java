/*
 * Removes one Wi-Fi network name from the stored trusted set during a preferences edit. The name
 * is captured at construction, and create copies it into a new instance bound to the editor.
 * invoke runs that instance once, and it completes without suspending.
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
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.MutablePreferences;

public final class RemoveTrustedSsid extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object prefs;
    public final String $ssid;

    public RemoveTrustedSsid(String ssid, Continuation continuation) {
        super(2, continuation);
        this.$ssid = ssid;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        RemoveTrustedSsid removeTrustedSsid = new RemoveTrustedSsid(this.$ssid, completion);
        removeTrustedSsid.prefs = value;
        return removeTrustedSsid;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((RemoveTrustedSsid) create((MutablePreferences) prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        MutablePreferences prefsEditor = (MutablePreferences) this.prefs;
        Preferences.Key trustedWifiSsidsKey = SettingKeys.trustedWifiSsids;
        Set set = (Set) prefsEditor.get(trustedWifiSsidsKey);
        // A missing key reads as null and is treated as the empty set. Removing from nothing
        // therefore stores an empty set instead of leaving the key unset.
        if (set == null) {
            set = EmptySet.INSTANCE;
        }
        // minus builds a new set without the exact given string. No trimming is applied here, so
        // "Home " does not remove "Home". A name that is absent leaves the contents unchanged.
        prefsEditor.set(trustedWifiSsidsKey, SetsKt.minus(set, this.$ssid));
        return Unit.INSTANCE;
    }
}
