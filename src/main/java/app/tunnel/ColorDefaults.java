/*
 * Holds composition-wide defaults for text selection: a composition local with structural equality
 * whose default comes from EmptyProvider.DEFAULT_PROVIDER, and one SelectionColors pair built once
 * when the class loads.
 */
package app.tunnel;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.ui.graphics.ColorKt;

public abstract class ColorDefaults {
   public static final ProvidableCompositionLocal handleStyle = CompositionLocalKt.compositionLocalOf(SnapshotStateKt.structuralEqualityPolicy(), EmptyProvider.DEFAULT_PROVIDER);
   public static final SelectionColors colors;

   static {
      long handleColor = ColorKt.Color(4282550004L);
      // The background colour is computed from the handle colour by ColorFunctions.copyAlpha with
      // 0.4, so changing the one base value changes both.
      colors = new SelectionColors(handleColor, ColorFunctions.copyAlpha(0.4F, handleColor));
   }
}
