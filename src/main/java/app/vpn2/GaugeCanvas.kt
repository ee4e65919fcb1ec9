/*
 * Draw callback for a circular gauge, layered from back to front. It draws a radial glow in the
 * current start colour, a dark track ring, an inner disc with a vertical gradient, and finally a
 * sweep-gradient ring of the given colours. Sizes scale with the smaller canvas side. For 200 px,
 * the stroke is 11, the radius 100, the ring radius 82.4 and the inner disc radius 75.8.
 */
package app.vpn2

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import app.settings.model.ErrorHolder
import app.settings.model.Idle

class GaugeCanvas(
    val alpha: Float,
    val values: List<Color>,
    val animate: Boolean,
    val ringState: ErrorHolder?,
    val startColor: State<Color>,
    progress: State<Float>
) : (DrawScope) -> Unit {
    val progress: State<Float> = progress

    override fun invoke(scope: DrawScope) {
        val minDimension = scope.size.minDimension
        val strokeWidth = minDimension * 0.055f
        val two = 2f
        val radius = minDimension / two
        val ringRadius = radius - 1.6f * strokeWidth
        val center = Offset(scope.size.width / two, scope.size.height / two)
        // Outer glow fading to transparent
        val baseColor = startColor.value
        val glow = baseColor.copy(alpha = alpha * 0.28f)
        val glowColors = listOf(glow, Color.Transparent)
        scope.drawCircle(Brush.radialGradient(glowColors, center, radius), radius, center)
        scope.drawCircle(Color(4279312703L), ringRadius, center, style = Stroke(strokeWidth))
        val innerColors = listOf(Color(4278984260L), Color(4278720309L))
        scope.drawCircle(Brush.verticalGradient(innerColors, center.y - ringRadius, center.y + ringRadius), ringRadius - 0.6f * strokeWidth, center)
        val sweep = Brush.sweepGradient(values, center)
        val arcTopLeft = Offset(center.x - ringRadius, center.y - ringRadius)
        val diameter = two * ringRadius
        val arcSize = Size(diameter, diameter)
        if (animate) {
            // Rotate the sweep ring around the center while animating
            val rotation = progress.value
            scope.rotate(rotation, center) {
                drawOval(sweep, arcTopLeft, arcSize, 1.0f, Stroke(strokeWidth, cap = StrokeCap.Round))
            }
        } else {
            val stroke = Stroke(strokeWidth, cap = StrokeCap.Round)
            // The static ring is fully opaque only when ringState is the Idle object. Every other
            // state, null included, draws it at 0.9 alpha.
            scope.drawCircle(sweep, ringRadius, center, if (ringState == Idle) 1.0f else 0.9f, stroke)
        }
    }
}
