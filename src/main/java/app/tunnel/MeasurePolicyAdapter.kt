@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tunnel

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

/**
 * [MeasurePolicy] for Java subclasses: the constraints arrive as their packed Long, and [measure]
 * measures a child with packed constraints.
 */
abstract class MeasurePolicyAdapter : MeasurePolicy {
    abstract fun measurePacked(measureScope: MeasureScope, measurables: List<Measurable>, constraints: Long): MeasureResult

    /**
     * The scope becomes an explicit argument and the constraints arrive as their packed value.
     * Subclasses therefore never implement the receiver form.
     */
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult =
        measurePacked(this, measurables, constraints.value)

    /**
     * Any argument that is not a Measurable throws ClassCastException. The Long must be the packed
     * value of a real Constraints.
     */
    fun measure(measurable: Any?, constraints: Long): Placeable = (measurable as Measurable).measure(Constraints(constraints))
}
