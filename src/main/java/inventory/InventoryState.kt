package inventory

/** The installed-app list: still loading, or loaded. */
sealed interface InventoryState {
    /**
     * The start state, and again during a refresh.
     */
    data object Loading : InventoryState

    data class Ready(val apps: List<InstalledApp>) : InventoryState
}
