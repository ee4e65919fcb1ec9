package app.settings.model

/**
 * Which apps the tunnel carries: all of them, only the selected packages, or all but those.
 */
enum class SplitTunnelMode {
    /**
     * The apps screen lists all three as radio rows; only ALL_THROUGH_VPN hides the app list.
     */
    ALL_THROUGH_VPN,
    ONLY_SELECTED,
    ALL_EXCEPT_SELECTED,
}
