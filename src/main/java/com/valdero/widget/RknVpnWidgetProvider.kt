/*
 * Draws the home-screen widget from the singleton manager's current state, both when the system
 * asks through onUpdate and when refresh is called. update builds one RemoteViews from the
 * platform's simple list row, with the text "app name: state". It attaches a PendingIntent that
 * opens MainActivity with EXTRA_CONNECT. The same views are then applied to every widget id.
 */
package com.valdero.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.valdero.R
import com.valdero.ui.MainActivity

/**
 * Home-screen widget: one line with the connection state; a tap opens the app with
 * [EXTRA_CONNECT], which connects.
 */
class RknVpnWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        update(context, appWidgetManager, appWidgetIds)
    }

    companion object {
        /**
         * The tile's openAppToConnect uses this key too, so both entry points send the same extra.
         */
        const val EXTRA_CONNECT = "com.valdero.widget.CONNECT"

        /** Redraws every placed widget with the current state. */
        @JvmStatic
        fun refresh(context: Context) {
            // If no widget manager is available, the refresh ends without drawing.
            val manager = AppWidgetManager.getInstance(context) ?: return
            val ids = manager.getAppWidgetIds(ComponentName(context, RknVpnWidgetProvider::class.java))
            // When no widget is placed the id array is empty, so nothing is drawn.
            if (ids.isNotEmpty()) update(context, manager, ids)
        }

        private fun update(context: Context, appWidgetManager: AppWidgetManager, ids: IntArray) {
            val state = connectionManager(context).state.value
            val views = RemoteViews(context.packageName, android.R.layout.simple_list_item_1)
            views.setTextViewText(
                android.R.id.text1,
                "${context.getString(R.string.app_name)}: ${stateLabel(context, state)}",
            )
            val open = Intent(context, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(EXTRA_CONNECT, true)
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent on every redraw and
            // refreshes its extras instead of adding new ones.
            views.setOnClickPendingIntent(
                android.R.id.text1,
                PendingIntent.getActivity(
                    context, 0, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                ),
            )
            // A single call pushes the same views to all the ids.
            appWidgetManager.updateAppWidget(ids, views)
        }
    }
}
