@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.extras

import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.CreationExtras.Key as ExtrasKey

/**
 * Mutable [CreationExtras] that starts from [initialExtras] and accumulates
 * explicit key-value overrides.
 */
class MutableExtras(
    initialExtras: CreationExtras,
) : CreationExtras() {

    constructor() : this(EmptyExtras.EMPTY)

    init {
        // The initial entries are copied once. A later put overrides them here only.
        (this as CreationExtras).map.putAll(initialExtras.map)
    }

    override fun <T> get(key: ExtrasKey<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return (this as CreationExtras).map[key] as T?
    }

    /** Puts a value for [key]. */
    fun <T> put(key: ExtrasKey<T>, value: T) {
        // Replaces any earlier value for the key, including a copied one.
        (this as CreationExtras).map[key] = value
    }
}
