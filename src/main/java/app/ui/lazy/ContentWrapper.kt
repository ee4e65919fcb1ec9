package app.ui.lazy

import app.vpn.ui2.ModifierExtensions

// Restart block: re-invokes the list composable with the captured arguments.
class ContentWrapper(
    private val modifier: CoreListCtor,
    private val state: LineWeightLabelValueItem,
    private val contentPadding: PaddingValues,
    private val reverseLayout: Boolean,
    private val verticalArrangement: VerticalArrangement,
    private val horizontalAlignment: HorizontalAlignment,
    private val flingBehavior: FlingBehavior,
    private val userScrollEnabled: Boolean,
    private val content: Function1<*, *>,
    private val updatedChildKey: Int
) : (ColorProvider, Int) -> Unit {
    /**
     * OR-ing 1 into the saved flags marks the recomposition as forced, so the list is redrawn even
     * if the arguments look unchanged.
     */
    override fun invoke(composer: ColorProvider, force: Int) {
        val flags = updateChangedFlags(updatedChildKey or 1)
        // Arguments are passed in the same order they were captured; reordering them would shift
        // every parameter.
        ModifierExtensions.lazyColumn(modifier, state, contentPadding, reverseLayout, verticalArrangement, horizontalAlignment, flingBehavior, userScrollEnabled, content, composer, flags)
    }
}
