package app.settings

/**
 * The app's colour scheme choice, stored by name.
 */
enum class ThemeMode {
    /**
     * Stored by name, so renaming a constant leaves previously stored names unmatched.
     */
    SYSTEM,
    LIGHT,
    DARK,
}
