package com.valdero.vpn.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.VpnService

import app.credentials.CredentialStore
import app.logging.Logger
import app.settings.GroupRepository
import app.vpn.manager.VpnConnectionManager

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
class BootCompletedReceiver : BroadcastReceiver() {

    @Inject
    lateinit var groupRepository: GroupRepository

    @Inject
    lateinit var credentialStore: CredentialStore

    @Inject
    lateinit var vpnConnectionManager: VpnConnectionManager

    @Inject
    lateinit var logger: Logger

    override fun onReceive(context: Context, intent: Intent) {
        // Only the two boot actions are handled; any other intent returns before goAsync(), so no
        // pending result is left open.
        if (intent.action != Intent.ACTION_BOOT_COMPLETED &&
            intent.action != Intent.ACTION_LOCKED_BOOT_COMPLETED
        ) return

        // goAsync() keeps the broadcast alive after onReceive returns; the result must be finished
        // exactly once or the receiver stays pending.
        val pending = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            try {
                // A null result from VpnService.prepare means consent is already granted; without
                // it no UI can be shown from a boot receiver, so the tunnel is not started.
                if (VpnService.prepare(context) == null &&
                    credentialStore.hasCredentials()
                ) {
                    vpnConnectionManager.startTunnel()
                }
            } finally {
                // In finally, so the broadcast is released even when the credential check or
                // startTunnel throws.
                pending.finish()
            }
        }
    }
}
