/*
 * Constants for selection handles: a size, a radius equal to that size, and a semantics key that
 * carries SelectionHandleInfo.
 */
package app.tunnel;

import androidx.compose.ui.semantics.SemanticsPropertyKey;

public abstract class HandleDefaults {
   public static final float handleSize = 25;
   public static final float handleRadius = handleSize;
   public static final SemanticsPropertyKey<SelectionHandleInfo> tag = new SemanticsPropertyKey<>("SelectionHandleInfo", false);
}
