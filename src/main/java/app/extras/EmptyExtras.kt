package app.extras

/**
 * Default [CreationExtras] with no values.
 */
class EmptyExtras : CreationExtras() {

    /**
     * No key is ever set, so every lookup returns null.
     */
    override fun <T> get(key: ExtrasKey<T>): T? = null

    companion object {
        /** A shared empty extras instance. */
        @JvmField
        val EMPTY: EmptyExtras = EmptyExtras()
    }
}
