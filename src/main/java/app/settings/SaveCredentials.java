/*
 * Writes an encrypted password record into a preferences edit. The format version and key alias
 * are stored as they are, and the IV and ciphertext bytes are stored as Base64 text because their
 * keys hold strings. create binds a copy carrying the captured blob to the editor, and invoke runs
 * it once without suspending.
 */
package app.settings;

import android.util.Base64;
import app.credentials.EncryptedBlob;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import androidx.datastore.preferences.core.MutablePreferences;

public final class SaveCredentials extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object prefs;
    public final EncryptedBlob $credentials;

    public SaveCredentials(EncryptedBlob encryptedBlob, Continuation continuation) {
        super(2, continuation);
        this.$credentials = encryptedBlob;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        SaveCredentials saveCredentials = new SaveCredentials(this.$credentials, completion);
        saveCredentials.prefs = value;
        return saveCredentials;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((SaveCredentials) create((MutablePreferences) prefs, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        MutablePreferences prefsEditor = (MutablePreferences) this.prefs;
        // Each of the four parts overwrites any earlier value, so a new save replaces the previous
        // record as a whole. ClearPasswordCredentials removes the same four keys.
        prefsEditor.set(SettingKeys.pwdVersion, this.$credentials.version);
        prefsEditor.set(SettingKeys.pwdAlias, this.$credentials.keyAlias);
        // Flag 2 is Base64.NO_WRAP, so the encoded IV is a single line with no trailing newline.
        // The ciphertext below uses the same flag.
        prefsEditor.set(SettingKeys.pwdIv, Base64.encodeToString(this.$credentials.iv, 2));
        prefsEditor.set(SettingKeys.pwdCt, Base64.encodeToString(this.$credentials.ciphertext, 2));
        return Unit.INSTANCE;
    }
}
