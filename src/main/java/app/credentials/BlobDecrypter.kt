/*
 * Turns a stored blob back into password characters: it checks the version, fetches the AES key
 * from the Android keystore, decrypts with AES-GCM and the blob's IV, then decodes the UTF-8 bytes
 * into a new CharArray while the plaintext bytes are zeroed.
 */
package app.credentials

import java.nio.ByteBuffer
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec

/**
 * Расшифровка AES-GCM учётных данных Keystore-ключом.
 */
class BlobDecrypter {

    /** Возвращает пароль в CharArray. Гарантирует очистку промежуточных ByteArray. */
    fun decryptPassword(blob: EncryptedBlob): CharArray {
        // Any other version throws IllegalArgumentException before the keystore is opened.
        require(blob.version == CredentialStore.BlobFormatVersion) {
            "Unsupported blob version ${blob.version}"
        }
        val keyAlias = CredentialStore.KeyAlias
        val key = (KeyStore.getInstance(CredentialStore.KeyStoreProvider).apply { load(null) }
            .getEntry(keyAlias, null) as? KeyStore.SecretKeyEntry)
            ?.secretKey
            ?: error("Keystore key '${blob.keyAlias}' missing")

        val cipher = Cipher.getInstance(CredentialStore.Transformation)
        // The GCM tag is 128 bits; if it does not match, doFinal throws instead of returning
        // bytes.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, blob.iv))
        val plain = cipher.doFinal(blob.ciphertext)
        return try {
            val buffer = Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(plain))
            CharArray(buffer.remaining()).also { buffer.get(it) }
        } finally {
            plain.fill(0)
        }
    }
}
