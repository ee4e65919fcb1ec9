package app.vpn.cstp

/** A frame of the given [type] carrying [payload]. */
data class Frame(val type: Int, val payload: ByteArray)
