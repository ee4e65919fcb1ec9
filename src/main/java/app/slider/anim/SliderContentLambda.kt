/*
 * Packs several callbacks into one two-argument class, chosen by kind and fed three captured
 * values. Kinds 0 and 6 take float pairs: kind 0 forwards animation frames to AnimateOffsetToZero,
 * and kind 6 turns drag deltas into scroll. Every other kind is a composable body that gets a
 * composer and changed flags and may skip. Kinds 1, 2 and 4 emit a layout node by hand: they open
 * a reusable node, create or reuse it, set its measure policy, locals, key hash and modifier, run
 * the child content, then close it. Kinds 3, 5 and the default branch delegate to box,
 * content-host and display helpers.
 */
package app.slider.anim

import app.accessibility.SemanticsBlocks
import app.common.CommonBlock
import app.common.ComposeHelpers
import app.common.ContentBlock
import app.common.LayerBlock
import app.common.ModifierBlock
import app.compose.ComposableLambdas
import app.content.ContentHost
import app.content.ContentState
import app.display.DisplayContent
import app.display.DisplayModel
import app.display.DisplayOptions
import app.graphics.OutlineShape
import app.insets.Insets
import app.layout.Arrangements
import app.layout.Boxes
import app.layout.ContainerLayer
import app.layout.ContentPadding
import app.layout.LayoutDefaults
import app.layout.LinearPolicies
import app.layout.LinearScope
import app.layout.SpacedArrangement
import app.layout.Spacers
import app.material.BarDefaults
import app.material.ColorSet
import app.material.ContainerDefaults
import app.material.ListDefaults
import app.node.NodeSetters
import app.padding.InsetsModifiers
import app.scroll.ScrollDispatcher
import app.scroll.ScrollLogic
import app.semantics.SemanticsModifiers
import app.slider.SliderStep
import app.state.ComposeApplier
import app.state.ComposeUtils
import app.state.Composer
import app.state.ComposerConstants
import app.state.MutableState
import app.state.MutableStateRef
import app.theme.Dimens
import app.transition.SliderAnimationState
import app.ui.Alignments
import app.ui.EmptyModifier
import app.ui.Modifiers
import app.ui.UiModifier
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Shared two-argument callback; [kind] selects which behaviour runs with the captured values.
class SliderContentLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : Lambda<Unit>(2), (Any?, Any?) -> Unit {

    /**
     * p1 is a Composer for composable kinds and a float for kinds 0 and 6; p2 is either the
     * changed flags or a second float.
     */
    override fun invoke(p1: Any?, p2: Any?) {
        // Shared receiver scope passed to the child content in kinds 1 and 2.
        val scopeInstance = LinearScope.INSTANCE
        // Starting modifier for the spacer, indicator and container chains.
        val base = EmptyModifier.INSTANCE
        when (kind) {
            // Runs once per animation frame; AnimateOffsetToZero is a suspend function, so each
            // frame is launched in the captured coroutine scope.
            0 -> {
                val value = (p1 as Number).toFloat()
                (p2 as Number).toFloat()
                val animation = second as SliderAnimationState
                val step = third as SliderStep
                (first as CoroutineScope).launch { AnimateOffsetToZero(value, animation, step) }
            }
            1 -> {
                val composer = p1 as Composer
                // If the low two bits of the flags equal 2 and the composer allows skipping, the
                // group is skipped and the nodes emitted earlier stay; e.g. flags 6 give 6 and 3 =
                // 2.
                if (((p2 as Number).toInt() and 3) == 2 && composer.canSkip()) {
                    composer.skipToGroupEnd()
                } else {
                    val verticalPadding = ListDefaults.VERTICAL_PADDING
                    // The captured modifier is padded with ListDefaults.VERTICAL_PADDING, passed
                    // through one more layout call and then padded by the captured Insets.
                    val modifier = InsetsModifiers.insetsPadding(
                        androidx.compose.foundation.layout.a_2.m(
                            androidx.compose.foundation.layout.a_2.k(first as UiModifier, 0.0f, verticalPadding, 1), 2
                        ),
                        second as Insets
                    )
                    // Top arrangement with start alignment stacks the children vertically.
                    val policy = LinearPolicies.measurePolicy(Arrangements.TOP, Alignments.START, composer, 0)
                    // The key hash, locals and materialized modifier are read before the node is
                    // opened, because they are written into it just after.
                    val keyHash = composer.compoundKeyHash
                    val locals = composer.currentLocals()
                    val materialized = Modifiers.materialize(composer, modifier)
                    val factory = NodeSetters.CONSTRUCTOR
                    // The node can only be emitted into a ComposeApplier; any other applier is
                    // reported through invalidApplier.
                    if (composer.applier !is ComposeApplier) {
                        ComposeUtils.invalidApplier()
                    }
                    composer.startReusableNode()
                    // On first composition a node is created with the factory; on recomposition
                    // the existing node is reused.
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeUtils.update(composer, NodeSetters.SET_MEASURE_POLICY, policy)
                    ComposeUtils.update(composer, NodeSetters.SET_LOCALS, locals)
                    val setKeyHash = NodeSetters.SET_KEY_HASH
                    // The key hash is written only when inserting or when it differs from the
                    // remembered value, which avoids redundant writes.
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        ComposeHelpers.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    ComposeUtils.update(composer, NodeSetters.SET_MODIFIER, materialized)
                    (third as (Any?, Any?, Any?) -> Unit).invoke(scopeInstance, composer, 6)
                    // Closes the node opened by startReusableNode; each start needs exactly one
                    // matching end.
                    composer.end(true)
                }
            }
            2 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.canSkip()) {
                    composer.skipToGroupEnd()
                } else {
                    val fill = androidx.compose.foundation.layout.c_2.b
                    val layoutDefault = LayoutDefaults.DEFAULT
                    // The fill modifier is extended with a block built from the captured
                    // ContentPadding and then sized with Dimens.MIN_SIZE.
                    val sized = androidx.compose.foundation.layout.c_2.n(
                        Modifiers.composed(fill, ModifierBlock(5, first as ContentPadding)),
                        Dimens.MIN_SIZE, 0.0f, 2
                    )
                    // The same spacing is used for the vertical padding and for the gap between
                    // children in the row policy.
                    val spacing = BarDefaults.SPACING
                    val modifier = SemanticsModifiers.semantics(
                        androidx.compose.foundation.layout.a_2.k(sized, 0.0f, spacing, 1), false,
                        SemanticsBlocks.DEFAULT
                    )
                    val verticalAlignment = Alignments.CENTER_VERTICALLY
                    val startArrangement = Arrangements.START
                    val policy = LinearPolicies.measurePolicy(SpacedArrangement(spacing), verticalAlignment, composer, 54)
                    val keyHash = composer.compoundKeyHash
                    val locals = composer.currentLocals()
                    val materialized = Modifiers.materialize(composer, modifier)
                    val factory = NodeSetters.CONSTRUCTOR
                    if (composer.applier !is ComposeApplier) {
                        ComposeUtils.invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeUtils.update(composer, NodeSetters.SET_MEASURE_POLICY, policy)
                    ComposeUtils.update(composer, NodeSetters.SET_LOCALS, locals)
                    val setKeyHash = NodeSetters.SET_KEY_HASH
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        ComposeHelpers.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    ComposeUtils.update(composer, NodeSetters.SET_MODIFIER, materialized)
                    // A replace group wraps the optional leading content so the slot layout stays
                    // consistent whether or not leading is present.
                    composer.startReplaceGroup(722845512)
                    val leading = second as ((Any?, Any?, Any?) -> Unit)?
                    if (leading != null) {
                        leading.invoke(scopeInstance, composer, 6)
                        // A BarDefaults.GAP spacer separates the leading content from the main
                        // content and appears only when leading exists.
                        Spacers.spacer(composer, androidx.compose.foundation.layout.c_2.d(base, BarDefaults.GAP))
                    }
                    // Closes the replace group; the node itself stays open until the end(true)
                    // below.
                    composer.end(false)
                    (third as (Any?, Any?, Any?) -> Unit).invoke(scopeInstance, composer, 6)
                    composer.end(true)
                }
            }
            3 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.canSkip()) {
                    composer.skipToGroupEnd()
                } else {
                    // Tags the indicator modifier with the label "indicator".
                    val modifier = androidx.compose.ui.layout.a_2.c(base, "indicator")
                    val state = first as MutableStateRef<*>
                    val changed = composer.changed(state)
                    var layerBlock = composer.rememberedValue()
                    // The layer block is rebuilt only when a different state object is passed or
                    // nothing is remembered yet, so recompositions reuse the remembered one.
                    if (changed || layerBlock === ComposerConstants.EMPTY) {
                        layerBlock = LayerBlock(state, 2)
                        composer.updateRememberedValue(layerBlock)
                    }
                    // Draws the indicator as a box using the remembered layer block, the ColorSet
                    // indicator color and the captured OutlineShape.
                    Boxes.box(
                        androidx.compose.foundation.a_2.b(
                            androidx.compose.ui.graphics.a_2.a(modifier, layerBlock as (Any?) -> Unit),
                            (second as ColorSet).indicatorColor, third as OutlineShape
                        ),
                        composer, 0
                    )
                }
            }
            4 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.canSkip()) {
                    composer.skipToGroupEnd()
                } else {
                    // Tags the container modifier with the label "Container".
                    val container = androidx.compose.ui.layout.a_2.c(base, "Container")
                    // A property reference is passed instead of the value, so the draw block reads
                    // the current state value each time it runs.
                    val valueProperty = (first as MutableState<*>)::value
                    val containerSize = ContainerDefaults.SIZE
                    val modifier = androidx.compose.ui.draw.a_2.c(
                        container, CommonBlock(10, valueProperty, second as ContainerLayer)
                    )
                    // Box policy anchored at the top start for the container's children.
                    val policy = Boxes.boxPolicy(Alignments.TOP_START, true)
                    val keyHash = composer.compoundKeyHash
                    val locals = composer.currentLocals()
                    val materialized = Modifiers.materialize(composer, modifier)
                    val factory = NodeSetters.CONSTRUCTOR
                    if (composer.applier !is ComposeApplier) {
                        ComposeUtils.invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeUtils.update(composer, NodeSetters.SET_MEASURE_POLICY, policy)
                    ComposeUtils.update(composer, NodeSetters.SET_LOCALS, locals)
                    val setKeyHash = NodeSetters.SET_KEY_HASH
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        ComposeHelpers.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    ComposeUtils.update(composer, NodeSetters.SET_MODIFIER, materialized)
                    (third as (Any?, Any?) -> Unit).invoke(composer, 0)
                    composer.end(true)
                }
            }
            5 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.canSkip()) {
                    composer.skipToGroupEnd()
                } else {
                    // The captured content is cast to CommonBlock and then wrapped, together with
                    // the state, in a ContentBlock.
                    val content = third as Function1<*, *> as CommonBlock
                    val state = first as ContentState
                    // The fixed key lets the composer recognise the same composable lambda across
                    // recompositions.
                    val block = ComposableLambdas.create(1156688164, ContentBlock(5, content, state), composer)
                    ContentHost.show(state, second as UiModifier, block, composer, 384)
                }
            }
            6 -> {
                // p1 is the running drag value; p2 is read but plays no part.
                val value = (p1 as Number).toFloat()
                (p2 as Number).toFloat()
                // Holds the value reached so far, so each call handles only the change since the
                // last one.
                val previous = first as Ref.FloatRef
                val delta = value - previous.element
                val logic = second as ScrollLogic
                // The delta is reversed for the scroll direction and turned into an offset along
                // the scroll axis.
                val offset = logic.toOffset(logic.reverse(delta))
                val target = (third as ScrollDispatcher).logic
                // Only the part actually consumed by the scroll is added to the running value.
                val consumed = logic.axisValue(
                    logic.reverseOffset(ScrollLogic.performScroll(target, target.scrollSource, offset, 1))
                )
                // Example: with a stored value of 10 and a new value of 25 the delta is 15; if the
                // scroll takes only 9, the stored value becomes 19, and the 6 left over shows up
                // again in the next call's delta.
                previous.element += consumed
            }
            else -> {
                // Default kind: passes the captured model, options and content lambda straight to
                // DisplayContent.render.
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.canSkip()) {
                    composer.skipToGroupEnd()
                } else {
                    DisplayContent.render(
                        first as DisplayModel, second as DisplayOptions, third as (Any?, Any?) -> Unit, composer, 0
                    )
                }
            }
        }
    }
}
