package shape.clip

import android.graphics.Outline
import android.os.Build
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isSimple
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Outline as ComposeOutline

/**
 * Performs clipping by applying outlines to a [Canvas].
 */
class OutlineClip {
    /**
     * The path that should be used to clip content in [draw], if the outline needs one.
     */
    private var outlinePath: Path? = null

    /**
     * Reusable [Path] for rounded outlines whose corners differ, so that no
     * new path has to be allocated on every refresh.
     */
    private var ownedPath: Path? = null

    /**
     * Set whenever the shape or hasClip changes. refreshOutline rebuilds only while this is true,
     * so repeated draws reuse the cached outline.
     */
    private var dirty = false

    private var shape: ComposeOutline? = null
    private var size: Size = Size.Zero
    private var roundRect: RoundRect? = null
    private var roundRadius: Float = 0f
    private var path: Path? = null

    private var hasClip = false
    private var origin: Offset = Offset.Zero

    /**
     * The Android [Outline] handed out by [clipOutline].
     */
    private val outline: Outline = Outline().also {
        it.alpha = 1f
    }
    var usePathForClip = false
    private var clipEnabled = true

    /**
     * Clip the draw operations on [canvas] to the current outline.
     */
    fun draw(canvas: Canvas) {
        // This must run before outlinePath, roundRadius and origin are read, because those fields
        // are only current after a rebuild.
        refreshOutline()
        val path = outlinePath
        if (path != null) {
            canvas.clipPath(path, ClipOp.Intersect)
        } else {
            val roundRadius = roundRadius
            if (roundRadius > 0f) {
                var path = this.path
                // The cached path is reused only while its recorded rect still matches origin,
                // size and roundRadius. Otherwise it is reset and refilled rather than
                // reallocated.
                if (path == null || roundRect == null || !path.hasMatchingRoundRect()) {
                    val roundRect = RoundRect(
                        left = origin.x,
                        top = origin.y,
                        right = origin.x + size.width,
                        bottom = origin.y + size.height,
                        cornerRadius = CornerRadius(roundRadius, roundRadius)
                    )

                    if (path == null) {
                        path = Path()
                    } else {
                        path.reset()
                    }

                    path.addRoundRect(roundRect)
                    this.roundRect = roundRect
                    this.path = path
                }
                canvas.clipPath(path, ClipOp.Intersect)
            } else {
                // A plain rectangle clip is used for Rectangle outlines and whenever no radius or
                // path was derived, starting at origin with the stored size.
                canvas.clipRect(
                    left = origin.x,
                    top = origin.y,
                    right = origin.x + size.width,
                    bottom = origin.y + size.height,
                    clipOp = ClipOp.Intersect
                )
            }
        }
    }

    /**
     * True when the cached roundRect has uniform corners and equals the rect built from origin,
     * size and roundRadius. For example, origin (0,0), size 100x50 and radius 8 match RoundRect(0,
     * 0, 100, 50, 8).
     */
    private fun Path.hasMatchingRoundRect(): Boolean {
        return (
            roundRect?.run {
                isSimple &&
                    left == origin.x &&
                    top == origin.y &&
                    right == (origin.x + size.width) &&
                    bottom == (origin.y + size.height) &&
                    topLeftCornerRadius.x == roundRadius
            } ?: false
            )
    }

    /**
     * Returns the Outline that this clip is for.
     */
    val clipOutline: Outline?
        get() {
            refreshOutline()
            // Null when no clip is needed or when a pre-API-29 concave path turned the outline
            // off.
            return if (hasClip && clipEnabled) outline else null
        }

    /**
     * Update this clip to match the requested definition.
     *
     * @param shape Outline used to compute clipping
     * @param alpha Alpha to draw the shadow
     * @param clip Whether or not clipping should be applied when drawing
     * @param elevation Elevation; a positive value also requires the outline
     * @param size Intrinsic size of the content filling in the shadow
     *
     * @return true if the shape has changed, false otherwise
     */
    fun updateClip(
        shape: ComposeOutline?,
        alpha: Float,
        clip: Boolean,
        elevation: Float,
        size: Size
    ): Boolean {
        // Alpha is applied on every call, whether or not the shape changed.
        outline.alpha = alpha
        val shapeChanged = shape != this.shape
        if (shapeChanged) {
            this.shape = shape
            dirty = true
        }
        if (this.size != size) dirty = true
        this.size = size

        // An outline is needed either for clipping or to cast a shadow at positive elevation.
        // Without a shape, neither applies.
        val hasClip = shape != null && (clip || elevation > 0f)
        if (this.hasClip != hasClip) {
            this.hasClip = hasClip
            dirty = true
        }
        return shapeChanged
    }

    /**
     * Rebuilds the cached outline when [shape], [size] or [hasClip] have changed.
     */
    fun refreshOutline() {
        if (dirty) {
            // Derived fields are reset first, so a branch that sets none of them keeps no values
            // from a previous shape.
            origin = Offset.Zero
            roundRadius = 0f
            outlinePath = null
            dirty = false
            usePathForClip = false
            val shape = shape
            // A missing shape, no clip or a zero size gives an empty outline.
            if (shape != null && hasClip && size.width > 0f && size.height > 0f) {
                clipEnabled = true
                when (shape) {
                    is ComposeOutline.Rectangle -> {
                        val rect = shape.rect
                        origin = Offset(rect.left, rect.top)
                        // The size becomes the outline's own bounds and replaces the size passed
                        // to updateClip.
                        size = Size(rect.width, rect.height)
                        // Outline takes integer bounds, so the edges are rounded to the nearest
                        // pixel. draw still clips with the float values.
                        outline.setRect(
                            Math.round(rect.left),
                            Math.round(rect.top),
                            Math.round(rect.right),
                            Math.round(rect.bottom)
                        )
                    }
                    is ComposeOutline.Rounded -> {
                        val roundRect = shape.roundRect
                        // For a simple round rect every corner has this radius, so the top-left x
                        // value stands for all of them.
                        val radius = roundRect.topLeftCornerRadius.x
                        origin = Offset(roundRect.left, roundRect.top)
                        size = Size(roundRect.width, roundRect.height)
                        if (roundRect.isSimple) {
                            outline.setRoundRect(
                                Math.round(roundRect.left),
                                Math.round(roundRect.top),
                                Math.round(roundRect.right),
                                Math.round(roundRect.bottom),
                                radius
                            )
                            roundRadius = radius
                        } else {
                            // Corners that differ can't be expressed with setRoundRect, so they go
                            // through a path kept in ownedPath.
                            val path = ownedPath ?: Path().also {
                                ownedPath = it
                            }
                            path.reset()
                            path.addRoundRect(roundRect)
                            setOutlinePath(path)
                        }
                    }
                    is ComposeOutline.Generic -> {
                        setOutlinePath(shape.path)
                    }
                }
            } else {
                outline.setEmpty()
            }
        }
    }

    fun setOutlinePath(path: Path) {
        // From API 29 setConvexPath accepts any path. Before that, only convex paths are taken.
        if (Build.VERSION.SDK_INT > 28 || path.isConvex) {
            // Only an Android-backed path exposes the platform Path that the outline needs.
            if (path is AndroidPath) {
                outline.setConvexPath(path.internalPath)
            } else {
                throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
            }
            // When the outline cannot clip to this path itself, callers must clip with the path.
            usePathForClip = !outline.canClip()
        } else {
            // Before API 29 the outline can't take a concave path, so the path itself is used for clipping.
            clipEnabled = false
            outline.setEmpty()
            usePathForClip = true
        }

        // The path is stored in both branches, so draw always clips with the exact path.
        this.outlinePath = path
    }
}
