/*
 * Hosts a composable in a Robolectric activity under the light app theme and drives it through
 * Compose semantics. Every lookup rebuilds the flat list of unmerged semantics nodes, finds a node
 * by its exact text, then climbs to the nearest ancestor that carries the needed action. Clicks
 * and typing invoke that action directly, then let the device host run for a fixed time so
 * recomposition and launched work settle before the next lookup.
 */
package app.settings2

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.settings.ThemeMode
import app.vpn.theme.AppTheme
import org.robolectric.Robolectric
import stubs.host.DeviceHost

/** Shows a screen in an activity and works its controls as a user would (test helper). */
class ScreenDriver(val activity: ComponentActivity) {
    /**
     * Builds and sets up a plain activity, shows the content and runs the host for 300 ms so the
     * first composition is in place.
     */
    constructor(content: @Composable () -> Unit) : this(Robolectric.buildActivity(ComponentActivity::class.java).setup().get()) {
        activity.setContent { AppTheme(ThemeMode.LIGHT) { content() } }
        DeviceHost.run(300)
    }

    fun texts(): List<String> = DeviceHost.texts(activity)

    private fun nodes(): List<SemanticsNode> {
        // Depth-first search for the first view that is a Compose test root.
        fun find(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val out = mutableListOf<SemanticsNode>()
        // A pre-order walk, so a parent comes before its children and the list follows screen
        // order, which the after lookup relies on.
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        // The unmerged tree keeps text nodes apart from the clickable or editable nodes around
        // them, hence up().
        walk(find(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    /**
     * Several text values are joined with ", ", and a node without text gives null.
     */
    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }

    /** The node showing [text] (the first at or after the node showing [after], if given). */
    private fun node(text: String, after: String? = null): SemanticsNode {
        val all = nodes()
        // The index of the first node showing after, failing with the screen's texts if there is
        // none. It is 0 when after is null.
        val from = after?.let { a -> all.indexOfFirst { it.text() == a }.also { check(it >= 0) { "no $a in ${texts()}" } } } ?: 0
        // The search includes the after node itself. For example, click("+", after = "Reconnect
        // delay, s") takes the first "+" at or following that label.
        return all.drop(from).firstOrNull { it.text() == text } ?: error("no $text in ${texts()}")
    }

    /**
     * Starts at the node itself, then tries its parents up to the root.
     */
    private fun SemanticsNode.up(has: (SemanticsNode) -> Boolean): SemanticsNode =
        generateSequence(this) { it.parent }.firstOrNull(has) ?: error("no control around ${text()}")

    /** Clicks the control that shows [text]; a disabled control ignores the click. */
    fun click(text: String, after: String? = null) {
        val control = node(text, after).up { SemanticsActions.OnClick in it.config }
        // A disabled control is found but not invoked; the host still runs afterwards.
        if (SemanticsProperties.Disabled !in control.config) control.config[SemanticsActions.OnClick].action!!.invoke()
        DeviceHost.run(400)
    }

    /** Types [value] into the text field labelled [label]. */
    fun type(label: String, value: String) {
        // SetText replaces the field's whole content with value.
        node(label).up { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        DeviceHost.run(200)
    }
}
