/*
 * Declares another structurally compared composition local whose default comes from
 * EmptyProvider.NULL_PROVIDER, not the provider ColorDefaults uses.
 */
package app.tunnel;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.SnapshotStateKt;

public abstract class HandleStyles {
   public static final ProvidableCompositionLocal handleStyle = CompositionLocalKt.compositionLocalOf(SnapshotStateKt.structuralEqualityPolicy(), EmptyProvider.NULL_PROVIDER);
}
