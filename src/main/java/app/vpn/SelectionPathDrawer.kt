package app.vpn

import H0.q_2
import I0.A_2
import android.graphics.Matrix
import android.graphics.Path
import h0.K_2
import h0.j_2
import w0.Q_2
import w0.S_2

public class SelectionPathDrawer(
    public val first: Int,
    public val second: Int,
    public val variant: Int,
    public val target: Any?,
) : (Any?) -> Unit {

    /**
     * Placeable overload always selects variant 1, the centering placement.
     */
    public constructor(first: Int, placeable: S_2, second: Int) : this(first, second, 1, placeable)

    override fun invoke(input: Any?) {
        when (variant) {
            0 -> {
                val scope = input as Q_2
                Q_2.d(scope, target as S_2, -first, -second)
            }
            1 -> {
                // Centers the placeable inside first x second
                val scope = input as Q_2
                val placeable = target as S_2
                // Example: first 100 and width 40 give x = 30; an odd gap of 61 gives 30.5 before
                // rounding.
                val x = a3.a_2.M((first - placeable.e) / 2.0f)
                Q_2.d(scope, placeable, x, a3.a_2.M((second - placeable.g) / 2.0f))
            }
            2 -> {
                val scope = input as Q_2
                Q_2.g(scope, target as S_2, first, second)
            }
            3 -> Q_2.d(input as Q_2, target as S_2, first, second)
            else -> {
                // Any variant other than 0 to 3 expects selection input and appends a highlight
                // path.
                val info = input as q_2
                val paragraph: H0.a_2 = info.a_3
                val start = info.b(first)
                val end = info.b(second)
                val text = paragraph.e
                // Offsets are mapped through info.b first, so the check covers the mapped values.
                if (start < 0 || start > end || end > text.length) {
                    throw IllegalArgumentException(
                        "start($start) or end($end) is out of range [0..${text.length}], or start > end!",
                    )
                }
                val path = Path()
                val layout: A_2 = paragraph.d
                layout.f.getSelectionPath(start, end, path)
                val topPadding = layout.h
                // The offset is skipped when it would do nothing or the path has no segments.
                if (topPadding != 0 && !path.isEmpty) {
                    path.offset(0.0f, topPadding.toFloat())
                }
                // Shifts the path by info.f vertically only; the x part is always zero.
                val offset = a.a_2.b(0.0f, info.f)
                val matrix = Matrix()
                matrix.setTranslate(g0.c_2.d(offset), g0.c_2.e(offset))
                path.transform(matrix)
                // The target must be both a K_2 and a j_2, or this cast throws.
                val destination = target as K_2 as j_2
                destination.a.addPath(path, g0.c_2.d(0L), g0.c_2.e(0L))
            }
        }
    }
}
