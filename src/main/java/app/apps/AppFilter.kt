package app.apps

/** Which part of the app list the apps screen shows. */
enum class AppFilter {
    /**
     * The screen shows one filter chip per entry, in this declaration order.
     */
    ALL,
    SELECTED,
    NOT_SELECTED,
}
