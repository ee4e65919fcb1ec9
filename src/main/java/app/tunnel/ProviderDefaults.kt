package app.tunnel

/**
 * The value [EmptyProvider.DEFAULT_PROVIDER] supplies: the default text selection colours.
 */
internal object ProviderDefaults {
    /**
     * A getter, so every read asks ColorDefaults again instead of keeping a stored copy.
     */
    val DEFAULT: SelectionColors get() = ColorDefaults.colors
}
