/*
 * Keeps the login and an AES-GCM-encrypted password in group settings, with the AES key held in
 * the Android keystore under one fixed alias. Saving writes the login, creates the key on first
 * use and stores the blob. Loading decrypts the blob through BlobDecrypter, and clearing wipes the
 * settings and deletes the key. BlobDecrypter reads the companion constants, so both sides share
 * the alias, provider, transformation and version.
 */
package app.credentials

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import app.logging.Logger
import app.settings.ClearPasswordCredentials
import app.settings.GroupRepository
import app.settings.SaveCredentials
import app.settings.SetLogin
import java.nio.CharBuffer
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

class CredentialStore(
    private val settings: GroupRepository,
    private val crypto: BlobDecrypter,
    private val logger: Logger,
) {

    companion object {
        internal const val KeyAlias = "native_secure_vpn_credential_key_v1"
        internal const val KeyStoreProvider = "AndroidKeyStore"
        internal const val Transformation = "AES/GCM/NoPadding"
        internal const val BlobFormatVersion = 1
        private const val LogTag = "CredentialStore"
    }

    /**
     * Returns true only when a saved group exists and the key alias is present; the blob itself is
     * not decrypted here.
     */
    suspend fun hasCredentials(): Boolean {
        if (!settings.hasSavedGroup()) return false
        val keyStore = KeyStore.getInstance(KeyStoreProvider).apply { load(null) }
        return keyStore.containsAlias(KeyAlias)
    }

    /**
     * Settings are cleared before the key is deleted, and a missing alias is skipped rather than
     * treated as an error.
     */
    suspend fun clearCredentials() {
        settings.updateGroups(ClearPasswordCredentials(2, null))
        val keyStore = KeyStore.getInstance(KeyStoreProvider).apply { load(null) }
        if (keyStore.containsAlias(KeyAlias)) {
            keyStore.deleteEntry(KeyAlias)
        }
        logger.logInfo(LogTag, "Saved credentials and Keystore key removed")
    }

    /**
     * Returns null when nothing is saved or when decryption throws for any reason, such as a
     * version mismatch, a missing key or a failed GCM tag; the error is logged.
     */
    suspend fun loadPassword(): CharArray? {
        val blob = settings.loadSavedGroup() ?: return null
        return runCatching { crypto.decryptPassword(blob) }
            .getOrElse { t ->
                logger.logError(LogTag, "Password decrypt failed", t)
                null
            }
    }

    suspend fun saveCredentials(login: String, password: CharArray?) {
        settings.updateGroups(SetLogin(login, null))
        // The login is already written at this point, so a null or empty password leaves any
        // existing blob untouched.
        if (password == null || password.isEmpty()) {
            logger.logInfo(LogTag, "Login updated, password unchanged")
            return
        }

        val key = getOrCreateKey()
        val cipher = Cipher.getInstance(Transformation)
        // No IV is passed here, so the provider generates one, which is read back below from
        // cipher.iv.
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val encoded = Charsets.UTF_8.newEncoder().encode(CharBuffer.wrap(password))
        val passwordBytes = ByteArray(encoded.remaining())
        encoded.get(passwordBytes)
        val blob = try {
            EncryptedBlob(
                version = BlobFormatVersion,
                keyAlias = KeyAlias,
                ciphertext = cipher.doFinal(passwordBytes),
                iv = cipher.iv,
            )
        } finally {
            passwordBytes.fill(0)
        }
        settings.updateGroups(SaveCredentials(blob, null))
        // The caller's array is overwritten with spaces, but only after a successful save.
        password.fill(' ')
        logger.logInfo(LogTag, "Credentials saved (login stored, password encrypted with Keystore AES-GCM)")
    }

    private fun getOrCreateKey(): SecretKey {
        val keyStore = KeyStore.getInstance(KeyStoreProvider).apply { load(null) }
        val existing = keyStore.getEntry(KeyAlias, null) as? KeyStore.SecretKeyEntry
        val key = existing?.secretKey
        if (key != null) {
            return key
        }

        // Builds a 256-bit AES key limited to GCM without padding; because randomized encryption
        // is required, the keystore rejects caller-supplied IVs when encrypting.
        val spec = KeyGenParameterSpec.Builder(
            KeyAlias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .setRandomizedEncryptionRequired(true)
            .build()
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KeyStoreProvider)
        generator.init(spec)
        return generator.generateKey()
    }
}
