package app.tunnel

import kotlin.jvm.internal.Lambda

/**
 * Provider that returns `null` for kind 0 and [ProviderDefaults.DEFAULT] for any other kind.
 */
class EmptyProvider(arity: Int, private val kind: Int) : Lambda<Any?>(arity), () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            // Kind 0 yields null; every other kind returns the same shared default.
            0 -> null
            else -> ProviderDefaults.DEFAULT
        }
    }

    companion object {
        /** Provider returning `null`. */
        @JvmField
        val NULL_PROVIDER = EmptyProvider(0, 0)

        /** Provider returning [ProviderDefaults.DEFAULT]. */
        @JvmField
        val DEFAULT_PROVIDER = EmptyProvider(0, 1)
    }
}
