package app.vpn2

import O.W0_2
import app.settings.model.ErrorHolder
import app.settings.model.Idle
import h0.M_2
import h0.V_2
import q.P_2

/**
 * Draws the gauge: an outer glow, a track ring, an inner gradient disc and a sweep ring. When
 * animate is set, the sweep ring rotates.
 */
class GaugeCanvas(
    val alpha: Float,
    val values: List<h0.v_2>,
    val animate: Boolean,
    val ringState: ErrorHolder?,
    val startColor: W0_2,
    progress: r.G_2
) : Y2.c_2 {
    val progress: W0_2 = progress

    override fun invoke(o: Any?): Any? {
        val scope = o as j0.d_2
        val minDimension = g0.f_2.c(scope.f())
        // Sizes scale with the smaller side. For example, at 200 px the stroke is 11, the radius
        // 100 and the ring radius 100 minus 17.6, which is 82.4.
        val strokeWidth = minDimension * 0.055f
        val two = 2f
        val radius = minDimension / two
        val ringRadius = radius - 1.6f * strokeWidth
        val center = a.a_2.b(g0.f_2.d(scope.f()) / two, g0.f_2.b(scope.f()) / two)
        // Outer glow fading to transparent
        val baseColor = (startColor.value as h0.v_2).a_3
        // The glow alpha is 28% of the given alpha, applied to the start color, and it fades to
        // transparent at the outer radius.
        val glow = h0.v_2.b(alpha * 0.28f, baseColor)
        val glowColors = arrayOf(h0.v_2(glow), h0.v_2(h0.v_2.f))
        j0.d_2.t(scope, A1.c_2.q(M2.o_2.a0(glowColors), center, radius), radius, center, 0.0f, null, 120)
        j0.d_2.l(scope, M_2.d(4279312703L), ringRadius, center, j0.h_2(strokeWidth, 0.0f, 0, 0, 30), 104)
        val innerColors = arrayOf(h0.v_2(M_2.d(4278984260L)), h0.v_2(M_2.d(4278720309L)))
        j0.d_2.t(scope, A1.c_2.r(M2.o_2.a0(innerColors), g0.c_2.e(center) - ringRadius, g0.c_2.e(center) + ringRadius, 8), ringRadius - 0.6f * strokeWidth, center, 0.0f, null, 120)
        val sweep = V_2(center, values)
        val arcTopLeft = a.a_2.b(g0.c_2.d(center) - ringRadius, g0.c_2.e(center) - ringRadius)
        val diameter = two * ringRadius
        val arcSize = i2.f_2.o(diameter, diameter)
        if (animate) {
            // Rotate the sweep ring around the center while animating
            val rotation = (progress.value as Number).toFloat()
            val drawContext = scope.e0()
            val previousSize = drawContext.p()
            // The canvas state is saved before rotating, and restored in finally, so the rotation
            // never leaks into later drawing even if drawing throws.
            drawContext.g().h()
            try {
                (drawContext.b as A1.a_2).w(rotation, center)
                scope.A(sweep, arcTopLeft, arcSize, 1.0f, j0.h_2(strokeWidth, 0.0f, 1, 0, 26), null, 3)
            } finally {
                P_2.f(drawContext, previousSize)
            }
        } else {
            val stroke = j0.h_2(strokeWidth, 0.0f, 1, 0, 26)
            // When not animating, the ring is fully opaque only for Idle and at 0.9 alpha
            // otherwise.
            j0.d_2.t(scope, sweep, ringRadius, center, if (ringState == Idle) 1.0f else 0.9f, stroke, 96)
        }
        return L2.x_2.a
    }
}
