package app.vpn.ui

import app.vpn2.QuickGroup

/** A quick group chip's click (kind 4): hands the group's id and label to the selection callback. */
class ClickAction(private val kind: Int, private val onSelect: Function2<*, *, *>, private val group: QuickGroup) : () -> Unit {
    /**
     * The unchecked cast succeeds for any Function2. A callback of another shape fails only when
     * clicked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        (onSelect as (String, String) -> Unit)(group.id, group.label)
    }
}
