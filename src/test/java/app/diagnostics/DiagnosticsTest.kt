/*
 * Checks the diagnostics screen's export, copy and clear actions against a log that holds a
 * password and a session cookie. setUp installs the keystore provider, resets the device host,
 * empties the group repository and writes one connect attempt into the logger. The view model and
 * the logger come from the same application graph, so what the tests read back has passed through
 * the same redaction path. The share test unpacks the exported zip, the copy test reads the system
 * clipboard, and the clear test watches the view model's state follow the logger.
 */
package app.diagnostics

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.platform.AndroidClipboardManager
import androidx.lifecycle.viewModelScope
import app.di.ApplicationComponent
import app.di.viewModelProviders
import app.logging.Logger
import app.settings.SetLogin
import com.valdero.R
import com.valdero.ValdeRoApp
import java.util.zip.ZipInputStream
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.host.DeviceHost
import stubs.keystore.AndroidKeyStoreProvider

/** The diagnostics screen's actions after a connect attempt whose log holds the password form. */
@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {
    private val app get() = RuntimeEnvironment.getApplication() as ValdeRoApp
    private val graph get() = app.generatedComponent() as ApplicationComponent
    private lateinit var vm: DiagnosticsViewModel
    private lateinit var logger: Logger

    @Before
    fun setUp() {
        // The keystore provider and the device host reset come before anything reads the graph's
        // repository. The repository is then cleared so each test sees an empty group store.
        AndroidKeyStoreProvider.install()
        DeviceHost.reset()
        runBlocking { graph.groupRepositoryProvider.get().updateGroups { it.clear() } }
        // Built through the graph's view model providers, so it shares the logger fetched on the
        // next line.
        vm = viewModelProviders(graph)[DiagnosticsViewModel::class.java]!!.get() as DiagnosticsViewModel
        logger = graph.loggerProvider.get()
        // What a connect attempt logs: the auth exchange and (at DEBUG) the auth reply with the password form.
        logger.newAttempt()
        logger.logInfo(TAG, "POST /auth: HTTP/1.1 200 OK [set-cookie=<masked>; content-type=text/xml]")
        logger.logDebug(
            TAG,
            "auth-reply <config-auth client=\"vpn\" type=\"auth-reply\"><auth><username>alice</username>" +
                "<password>$PASSWORD</password></auth></config-auth> cookie webvpn=$COOKIE",
        )
        // The exception message repeats the password in a "password: " form, which the copy test
        // expects to see masked as well.
        logger.logError(TAG, "Login refused", IllegalStateException("password: $PASSWORD"))
    }

    @Test
    fun theExportedZipHoldsEveryEntryAndNoSecret() {
        // The screen's context is the activity (sharing starts a chooser activity).
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A login with a backslash and a double quote. The last assertion reads it back from the
        // exported JSON, so it must survive escaping unchanged.
        runBlocking { graph.groupRepositoryProvider.get().updateGroups(SetLogin("CORP\\al\"ice", null)) }
        // Kind 1, with the activity as context. The share runs asynchronously, hence the wait
        // below.
        ShareActionRunner(vm, activity, 1)()
        var started: Intent? = null
        // Polls for up to 10 seconds until the activity has started something, keeping that intent
        // in started.
        assertTrue(DeviceHost.runUntil(10_000) { started = shadowOf(activity).nextStartedActivity; started != null })
        // The started intent is a chooser, and the share intent itself travels in its EXTRA_INTENT
        // extra.
        val share = started!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/zip", share.type)
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.valdero.fileprovider", uri.authority)

        // A linked map keeps the zip's entry order, which the next assertion compares as a list.
        val entries = linkedMapOf<String, String>()
        ZipInputStream(app.contentResolver.openInputStream(uri)!!).use { zip ->
            while (true) {
                val e = zip.nextEntry ?: break
                entries[e.name] = zip.readBytes().toString(Charsets.UTF_8)
            }
        }
        assertEquals(
            listOf("app-info.txt", "device-info.txt", "vpn-status.txt", "vpn-events.log", "routing.txt", "dns.txt",
                "split-tunnel.txt", "profile-sanitized.json", "native-engine.log"),
            entries.keys.toList(),
        )
        val log = entries.getValue("vpn-events.log")
        // The log keeps the request line but shows the password element as eight asterisks.
        assertTrue(log, log.contains("<password>********</password>") && log.contains("POST /auth"))
        // Every entry, not only the log, is searched for both secrets, with the entry name as the
        // failure message.
        entries.forEach { (name, body) -> assertFalse(name, body.contains(PASSWORD) || body.contains(COOKIE)) }
        assertEquals("CORP\\al\"ice", JSONObject(entries.getValue("profile-sanitized.json")).getString("login"))
    }

    @Test
    fun copyPutsTheRedactedLogOnTheClipboard() {
        val system = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipboard = AndroidClipboardManager(system)
        ClipboardActionRunner(vm, clipboard, app, 1)()
        DeviceHost.run(200)
        val raw = system.primaryClip!!.getItemAt(0).text.toString()
        // With kind 1 the clipboard holds one line per logger entry.
        assertEquals(logger.entries.size, raw.lines().size)
        assertTrue(raw, raw.contains("<password>********</password>") && raw.contains("password: ********"))
        assertFalse(raw, raw.contains(PASSWORD) || raw.contains(COOKIE))
        assertEquals(app.getString(R.string.diag_log_copied), ShadowToast.getTextOfLatestToast())

        // Kind 0 copies the whole text report: state and log, equally redacted.
        system.clearPrimaryClip()
        ClipboardActionRunner(vm, clipboard, app, 0)()
        assertTrue(DeviceHost.runUntil(5_000) { system.hasPrimaryClip() })
        val report = system.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(report, report.contains("state=") && report.contains("auth-reply"))
        assertFalse(report, report.contains(PASSWORD) || report.contains(COOKIE))
    }

    @Test
    fun clearEmptiesTheList() {
        // Keeps a collector running on the view model's scope, so its state flow has a subscriber
        // while the test polls value.
        vm.viewModelScope.launch { vm.state.collect {} }
        // Waits until the listed entries match the logger's count, which is at least the three
        // written in setUp.
        assertTrue(DeviceHost.runUntil(2_000) { vm.state.value.entries.size == logger.entries.size && logger.entries.size >= 3 })
        vm.clear()
        assertTrue(DeviceHost.runUntil(2_000) { vm.state.value.entries.isEmpty() })
        // Clearing through the view model also empties the logger itself.
        assertTrue(logger.entries.isEmpty())
    }

    private companion object {
        const val TAG = "CstpVpnEngine"
        const val PASSWORD = "s3cr3t-Pw"
        const val COOKIE = "A1B2C3D4E5F6"
    }
}
