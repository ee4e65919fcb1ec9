package start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.valdero.ui.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowVpnService
import stubs.host.DeviceHost
import stubs.keystore.AndroidKeyStoreProvider

/**
 * Starts the app as a launcher would, under Robolectric as the host: prints the texts of the
 * first screen and writes a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        AndroidKeyStoreProvider.install()
        DeviceHost.reset()
        // The user's VPN consent, which the host gives.
        ShadowVpnService.setPrepareResult(null)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        DeviceHost.run(3000)
        println("=== Screen texts ===")
        DeviceHost.texts(activity).forEach(::println)
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File("target/start.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== Picture: ${out.absolutePath} ===")
    }
}
