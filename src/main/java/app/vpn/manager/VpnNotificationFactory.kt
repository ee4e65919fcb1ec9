/*
 * Builds an ongoing, service-category status notification whose tap brings MainActivity forward;
 * its text is always the connecting string.
 */
package app.vpn.manager

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.valdero.R
import com.valdero.ui.MainActivity

public class VpnNotificationFactory(val context: Context) {
    public fun buildNotification(): Notification {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        val pi = PendingIntent.getActivity(
            context, 0,
            Intent(context, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notificationText = context.getString(R.string.notification_vpn_connecting)
        // The "rkn_status" channel must already exist on Android 8 and later for this to appear;
        // minimum priority and secret visibility keep it quiet and off the lock screen.
        return NotificationCompat.Builder(context, "rkn_status")
            .setSmallIcon(R.drawable.ic_shield)
            .setContentText(notificationText)
            .setOngoing(true)
            .setShowWhen(false)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setVisibility(NotificationCompat.VISIBILITY_SECRET)
            .setContentIntent(pi)
            .build()
    }
}
