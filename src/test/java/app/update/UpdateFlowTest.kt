/*
 * Runs the update check, download, verification and install hand-off against a local server
 * serving a freshly signed APK. Robolectric cannot verify the APK itself, so serve() starts that
 * server and makes the package manager report both the installed app and the downloaded archive as
 * signed by the same certificate. Each test then drives an UpdateManager, directly or through
 * UpdateViewModel or UpdateCheckWorker, and reads its state. The after hook stops whichever server
 * the test started.
 */
package app.update

import android.app.Application
import android.content.Intent
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Looper
import com.android.apksig.ApkVerifier
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import android.content.Context
import app.ui.screens.NoUpdate
import app.ui.screens.ReadyToInstallUpdate
import app.ui.screens.UpdateOffer
import app.ui.screens.UpdateViewModel
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uz.uc84.updatekit.UpdateCheckWorker

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class UpdateFlowTest {
  /**
   * Gives each fixture a fresh folder for its keystore, APK and server files.
   */
  @get:Rule val tmp = TemporaryFolder()
  private val app: Application = RuntimeEnvironment.getApplication()
  private var server: UpdateServerFixture? = null

  @After fun stop() { server?.stop() }

  /** Serves [versionCode]; the installed app (version 55) is signed with the same key. */
  private fun serve(versionCode: Long): UpdateServerFixture {
    val fx = UpdateServerFixture(tmp.newFolder(), versionCode).also { server = it }
    val pm = shadowOf(app.packageManager)
    // The installed package reports the fixture's certificate, so a served APK signed with it
    // matches.
    pm.getInternalMutablePackageInfo(app.packageName).signingInfo = signingInfo(listOf(fx.certDer))
    // Robolectric's package parser reads the manifest but cannot verify APK signatures (its v1/v2
    // verifiers need Android's native zip and DirectByteBuffer), so the host's part is played
    // here: the manifest as parsed by the framework, the signers as verified by apksig.
    val archive = app.packageManager.getPackageArchiveInfo(fx.apk.path, 0)!!
    // Verified from the built file at platform level 26, matching the manifest's minimum SDK.
    val verified = ApkVerifier.Builder(fx.apk).setMinCheckedPlatformVersion(26).build().verify()
    check(verified.isVerified) { verified.errors.toString() }
    archive.signingInfo = signingInfo(verified.signerCertificates.map { it.encoded })
    // Registered at the path in the cache's updatekit directory where the download is written, so
    // a lookup of that file gets the verified signers.
    pm.setPackageArchiveInfo(File(app.cacheDir, "updatekit/com.valdero-$versionCode.apk").absolutePath, archive)
    return fx
  }

  /**
   * Each DER certificate becomes a Signature on a new SigningInfo through its shadow.
   */
  private fun signingInfo(certs: List<ByteArray>) =
    SigningInfo().also { shadowOf(it).setSignatures(certs.map(::Signature).toTypedArray()) }

  /**
   * Polls for up to 20 seconds, idling the main looper every 10 ms so work posted to it can run.
   */
  private fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
      check(System.currentTimeMillis() < end) { "timed out" }
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    }
  }

  @Test fun newerVersionDownloadsVerifiesAndOffersTheInstaller() {
    val fx = serve(56)
    val manager = UpdateManager(app, UpdateConfig.forInstalledApp(app, fx.baseUrl))
    val vm = UpdateViewModel(manager, flowOf(true))
    // A forced check, where version 56 is newer than the installed 55.
    runBlocking { vm.checkUpdates(true) }
    assertEquals(56L, (vm.state.value as UpdateOffer).update.versionCode)

    vm.download()
    // Waits until the download leaves the downloading state, whatever state it ends in.
    waitFor { vm.state.value !is app.ui.screens.DownloadingState }
    assertTrue(vm.state.value.toString(), vm.state.value is ReadyToInstallUpdate)

    // Without this permission, install() would not prepare the intent.
    shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
    vm.install()
    val intent = vm.pendingUpdate.value!!
    assertEquals(Intent.ACTION_VIEW, intent.action)
    assertEquals("content://com.valdero.updatekit.fileprovider/updatekit/com.valdero-56.apk", intent.data.toString())
    assertEquals("application/vnd.android.package-archive", intent.type)
    // The URI must yield exactly the served APK's bytes.
    app.contentResolver.openInputStream(intent.data!!)!!.use { assertTrue(it.readBytes().contentEquals(fx.apk.readBytes())) }

    // Launching starts the intent and clears the pending update.
    vm.launchPendingUpdate(app, intent)
    assertEquals(intent, shadowOf(app).nextStartedActivity)
    assertEquals(null, vm.pendingUpdate.value)
  }

  @Test fun sameVersionIsUpToDate() {
    val fx = serve(55)
    val manager = UpdateManager(app, UpdateConfig.forInstalledApp(app, fx.baseUrl))
    // The same version code as the installed app means no update.
    assertEquals(CheckOutcome.UpToDate, runBlocking { manager.check(force = true) })
    val vm = UpdateViewModel(manager, flowOf(true))
    runBlocking { vm.checkUpdates(true) }
    assertEquals(NoUpdate, vm.state.value)
  }

  @Test fun wrongSha256FailsAsChecksumAndDeletesTheFile() {
    val fx = serve(56)
    val manager = UpdateManager(app, UpdateConfig.forInstalledApp(app, fx.baseUrl))
    val found = runBlocking { manager.check(force = true) } as UpdateFoundState
    fx.build("1.0.56-rebuilt") // the file on the server changes after the check
    // The downloaded bytes no longer match the checked metadata, so verification fails.
    assertFalse(runBlocking { manager.verifyDownload(found.update) })
    assertEquals(FailureReason.Checksum, (manager.state.value as FailedState).error)
    // The failed file is removed from the download path.
    assertFalse(File(app.cacheDir, "updatekit/com.valdero-56.apk").exists())
  }

  @Test fun unknownAppIs404AndAServerError() {
    val fx = serve(56)
    // A package the server does not know.
    val manager = UpdateManager(app, UpdateConfig(listOf(fx.baseUrl), packageName = "com.example.other"))
    assertEquals(FailedCheck(FailureReason.Server), runBlocking { manager.check(force = true) })
  }

  @Test fun workerChecksThroughUpdateManager() {
    val fx = serve(56)
    // Uses init rather than the constructor. The worker gets no reference to this manager, yet its
    // state is checked afterwards.
    val manager = UpdateManager.init(app, UpdateConfig.forInstalledApp(app, fx.baseUrl))
    // Hand-built worker parameters with direct executors, an unconfined dispatcher and a factory
    // that creates nothing. The progress and foreground updaters throw, so any such call fails the
    // test.
    val params = WorkerParameters(UUID.randomUUID(), androidx.work.Data.EMPTY, emptyList(),
      WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, Dispatchers.Unconfined,
      WorkManagerTaskExecutor(Runnable::run), object : WorkerFactory() {
        override fun createWorker(c: Context, n: String, p: WorkerParameters) = null
      }, { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") })
    val result = runBlocking { UpdateCheckWorker(app, params).doWork() }
    // The worker must report success and leave the manager with version 56 available.
    assertEquals(ListenableWorker.Result.success(), result)
    assertEquals(56L, (manager.state.value as AvailableState).update.versionCode)
  }
}
