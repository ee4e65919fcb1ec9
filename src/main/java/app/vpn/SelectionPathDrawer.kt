/*
 * A function object whose variant picks one of five branches. Variants 0 to 3 place a Placeable
 * from a PlacementScope at offsets derived from first and second. Any other variant appends a
 * paragraph's text-selection path to a Compose Path. Both input and target must match the branch,
 * or the casts throw. The Suppress annotation allows use of Compose members not normally visible
 * here, such as toLocalIndex.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.vpn

import androidx.compose.ui.text.ParagraphInfo as q_2
import androidx.compose.ui.text.android.TextLayout as A_2
import android.graphics.Matrix
import android.graphics.Path
import androidx.compose.ui.graphics.Path as K_2
import androidx.compose.ui.graphics.AndroidPath as j_2
import androidx.compose.ui.layout.Placeable.PlacementScope as Q_2
import androidx.compose.ui.layout.Placeable as S_2
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AndroidParagraph
import kotlin.math.roundToInt

public class SelectionPathDrawer(
    public val first: Int,
    public val second: Int,
    public val variant: Int,
    public val target: Any?,
) : (Any?) -> Unit {

    /**
     * Fixes variant 1, so first and second act as the outer width and height.
     */
    public constructor(first: Int, placeable: S_2, second: Int) : this(first, second, 1, placeable)

    override fun invoke(input: Any?) {
        when (variant) {
            0 -> {
                val scope = input as Q_2
                // Places at the negated offsets: with first 5 and second 3, the placeable lands at
                // (-5, -3).
                with(scope) { (target as S_2).place(-first, -second) }
            }
            1 -> {
                // Centers the placeable inside first x second
                val scope = input as Q_2
                val placeable = target as S_2
                // With first 100 and width 41, the float division gives 29.5, which rounds to 30.
                val x = ((first - placeable.width) / 2.0f).roundToInt()
                with(scope) { placeable.place(x, ((second - placeable.height) / 2.0f).roundToInt()) }
            }
            2 -> {
                val scope = input as Q_2
                // placeRelative mirrors x in right-to-left layouts, unlike place in variant 3.
                with(scope) { (target as S_2).placeRelative(first, second) }
            }
            3 -> with(input as Q_2) { (target as S_2).place(first, second) }
            else -> {
                val info = input as q_2
                val paragraph = info.paragraph as AndroidParagraph
                // first and second are whole-text offsets, converted here to this paragraph's
                // local indices.
                val start = with(info) { first.toLocalIndex() }
                val end = with(info) { second.toLocalIndex() }
                val text = paragraph.charSequence
                // Rejects reversed or out-of-range ranges; end may equal the text length.
                if (start < 0 || start > end || end > text.length) {
                    throw IllegalArgumentException(
                        "start($start) or end($end) is out of range [0..${text.length}], or start > end!",
                    )
                }
                val path = Path()
                val layout: A_2 = paragraph.textLayout
                layout.layout.getSelectionPath(start, end, path)
                val topPadding = layout.topPadding
                // Shifts the path down by the layout's top padding, skipping the shift when there
                // is nothing to move.
                if (topPadding != 0 && !path.isEmpty) {
                    path.offset(0.0f, topPadding.toFloat())
                }
                // Translates by the paragraph's top so the path sits in the coordinate space of
                // the whole text.
                val offset = Offset(0.0f, info.top)
                val matrix = Matrix()
                matrix.setTranslate(offset.x, offset.y)
                path.transform(matrix)
                val destination = target as K_2 as j_2
                // Appends to the destination, keeping any existing contours already in it.
                destination.internalPath.addPath(path, Offset.Zero.x, Offset.Zero.y)
            }
        }
    }
}
