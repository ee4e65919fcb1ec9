package app.vpn

/** What [launchConnection] asks of the element that owns the stylus gesture. */
interface VpnOwner {
    /** While busy, a pointer outside the bounds is still watched in the initial pass. */
    val isBusy: Boolean

    /** Called once the pointer passes the touch slop; false leaves the gesture unclaimed. */
    fun canAcquire(): Boolean
}
