/*
 * Holds the version, key alias, IV and ciphertext of one encrypted password.
 */
package app.credentials

data class EncryptedBlob(
    @JvmField val version: Int,
    @JvmField val keyAlias: String,
    @JvmField val iv: ByteArray,
    @JvmField val ciphertext: ByteArray,
) {

    /**
     * Arrays are compared by content, since the generated data-class equality would compare them
     * by reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EncryptedBlob) return false
        return version == other.version &&
            keyAlias == other.keyAlias &&
            iv.contentEquals(other.iv) &&
            ciphertext.contentEquals(other.ciphertext)
    }

    /**
     * Hashes array contents so the result stays consistent with equals.
     */
    override fun hashCode(): Int {
        var result = version
        result = 31 * result + keyAlias.hashCode()
        result = 31 * result + iv.contentHashCode()
        result = 31 * result + ciphertext.contentHashCode()
        return result
    }
}
