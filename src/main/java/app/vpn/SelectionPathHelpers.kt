@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.vpn

import androidx.compose.ui.text.AndroidParagraph
import androidx.compose.ui.text.android.TextLayout

/** The paragraph's text layout; the field is private to AndroidParagraph, so it is read reflectively. */
internal val AndroidParagraph.textLayout: TextLayout
    get() = AndroidParagraph::class.java.getDeclaredField("layout").also { it.isAccessible = true }.get(this) as TextLayout
