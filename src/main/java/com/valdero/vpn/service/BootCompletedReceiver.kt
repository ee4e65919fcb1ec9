package com.valdero.vpn.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.VpnService

import app.credentials.CredentialStore
import app.logging.Logger
import app.settings.GroupRepository
import app.vpn.manager.VpnConnectionManager
import app.vpn.manager.onBootCompleted

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Автозапуск VPN после перезагрузки.
 * Ловит BOOT_COMPLETED и LOCKED_BOOT_COMPLETED и продолжает работу
 * асинхронно через goAsync().
 */
@AndroidEntryPoint
class BootCompletedReceiver : Hilt_BootCompletedReceiver() {

    @Inject
    lateinit var settings: GroupRepository

    @Inject
    lateinit var credentials: CredentialStore

    @Inject
    lateinit var manager: VpnConnectionManager

    @Inject
    lateinit var logger: Logger

    override fun onReceive(context: Context, intent: Intent) {
        // The generated base injects the fields first.
        super.onReceive(context, intent)
        // Only the two boot actions are handled; any other intent returns before goAsync(), so no
        // pending result is left open.
        if (intent.action != Intent.ACTION_BOOT_COMPLETED &&
            intent.action != Intent.ACTION_LOCKED_BOOT_COMPLETED
        ) return

        // goAsync() keeps the broadcast alive after onReceive returns; the result must be finished
        // exactly once or the receiver stays pending.
        val pending = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            // onBootCompleted finishes the pending result itself, also when it throws.
            onBootCompleted(context, pending)
        }
    }
}
