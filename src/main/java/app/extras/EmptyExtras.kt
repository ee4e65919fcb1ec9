@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.extras

import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.CreationExtras.Key as ExtrasKey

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
