/*
 * Checks that after installing the key store and resetting DeviceHost, MainActivity opens on the
 * setup screen, whose text Log in and connect must appear within 10 s.
 */
package com.valdero

import com.valdero.ui.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.host.DeviceHost
import stubs.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun freshInstallShowsTheSetupScreen() {
        AndroidKeyStoreProvider.install()
        DeviceHost.reset()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(DeviceHost.runUntil(10_000) { "Log in and connect" in DeviceHost.texts(activity) })
    }
}
