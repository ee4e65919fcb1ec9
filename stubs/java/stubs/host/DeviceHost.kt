/*
 * Stand-in for the parts of the Android host that Robolectric leaves out: it starts the services
 * whose start the app requested, lets the main looper run for a while, and reads the texts that a
 * Compose screen shows. Used by the start and by the tests.
 */
package stubs.host

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

object DeviceHost {
    /** Services this host has started, by class. */
    val services = mutableMapOf<Class<*>, ServiceController<out Service>>()

    /** Every service start the app requested, in order. */
    val startRequests = mutableListOf<Intent>()

    /** Forgets the services of an earlier test's application. */
    fun reset() {
        services.clear()
        startRequests.clear()
    }

    /** Runs the main looper and started services for [millis] of real time. */
    fun run(millis: Long) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            startRequestedServices()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs until [done] holds, for at most [millis]; returns whether it held. */
    fun runUntil(millis: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            if (done()) return true
            run(100)
        }
        return done()
    }

    @Suppress("UNCHECKED_CAST")
    fun startRequestedServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent: Intent = app.nextStartedService ?: break
            startRequests += intent
            val type = Class.forName(intent.component!!.className) as Class<Service>
            val controller = services.getOrPut(type) { Robolectric.buildService(type, intent).create() }
            controller.withIntent(intent).startCommand(0, 1)
        }
    }

    /** The texts the activity's Compose content shows, in layout order. */
    fun texts(activity: Activity): List<String> {
        val root = findCompose(activity.window.decorView) ?: return emptyList()
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            node.children.forEach(::walk)
        }
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    private fun findCompose(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findCompose(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}
