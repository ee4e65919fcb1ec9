package compat

import android.app.Notification
import android.app.Service
import android.content.pm.ServiceInfo
import androidx.core.app.ServiceCompat

/**
 * Enters the foreground with a service type, which Android 14 (API 34) and later require; the
 * type must also be declared on the service in the manifest.
 */
object ForegroundCompat {
    /** The VPN service's notification id, the same one its pre-34 path passes itself. */
    const val VPN_NOTIFICATION_ID = 1001

    /** The VPN service: VPN apps run their foreground service as system-exempted. */
    fun start(
        service: Service,
        notification: Notification,
        id: Int = VPN_NOTIFICATION_ID,
        type: Int = ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED,
    ) = startForeground(service, notification, id, type)

    /**
     * Unlike start, the default type here is special-use; other services get it unless they pass a
     * type.
     */
    fun startForeground(
        service: Service,
        notification: Notification,
        id: Int,
        type: Int = ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE,
    ) {
        // ServiceCompat passes the type on to the platform only from API 29; below that it is
        // dropped.
        ServiceCompat.startForeground(service, id, notification, type)
    }
}
