/*
 * Gives Java code static entry points to material3 Text and to string resources. The two Text
 * functions take the same seventeen parameters with the same defaults. Text forwards to text,
 * which forwards to the library, so both names draw the same thing. The StringResources functions
 * read LocalContext from the composer that the caller passes in, so they only work inside a
 * composition, and they resolve the string from that context's resources.
 */
package app.ui.screens.compat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

// Java-callable forms of the composables that the Java lambdas call with an explicit composer
// and change flags: each compiles to the same signature as the library function.

/** material3 `Text` under the names `Text.text` / `Text.Text`. */
object Text {
    /**
     * JvmStatic with JvmName fixes the static method name as text. The defaults are an unspecified
     * colour and sizes, clip overflow, unlimited maxLines, minLines 1, and a style taken from
     * LocalTextStyle at the call site.
     */
    @JvmStatic
    @JvmName("text")
    @Composable
    fun text(
        text: String,
        modifier: Modifier = Modifier,
        color: Color = Color.Unspecified,
        fontSize: TextUnit = TextUnit.Unspecified,
        fontStyle: FontStyle? = null,
        fontWeight: FontWeight? = null,
        fontFamily: FontFamily? = null,
        letterSpacing: TextUnit = TextUnit.Unspecified,
        textDecoration: TextDecoration? = null,
        textAlign: TextAlign? = null,
        lineHeight: TextUnit = TextUnit.Unspecified,
        overflow: TextOverflow = TextOverflow.Clip,
        softWrap: Boolean = true,
        maxLines: Int = Int.MAX_VALUE,
        minLines: Int = 1,
        onTextLayout: ((TextLayoutResult) -> Unit)? = null,
        style: TextStyle = LocalTextStyle.current,
    ) {
        // Arguments are passed by position, so their order must match the library's parameter
        // order. Swapping two of the same type, such as fontSize and letterSpacing, would still
        // compile.
        androidx.compose.material3.Text(
            text, modifier, color, fontSize, fontStyle, fontWeight, fontFamily, letterSpacing, textDecoration,
            textAlign, lineHeight, overflow, softWrap, maxLines, minLines, onTextLayout, style,
        )
    }

    /**
     * Same signature under the capitalised name, so Java callers may use either spelling.
     */
    @JvmStatic
    @JvmName("Text")
    @Composable
    fun Text(
        text: String,
        modifier: Modifier = Modifier,
        color: Color = Color.Unspecified,
        fontSize: TextUnit = TextUnit.Unspecified,
        fontStyle: FontStyle? = null,
        fontWeight: FontWeight? = null,
        fontFamily: FontFamily? = null,
        letterSpacing: TextUnit = TextUnit.Unspecified,
        textDecoration: TextDecoration? = null,
        textAlign: TextAlign? = null,
        lineHeight: TextUnit = TextUnit.Unspecified,
        overflow: TextOverflow = TextOverflow.Clip,
        softWrap: Boolean = true,
        maxLines: Int = Int.MAX_VALUE,
        minLines: Int = 1,
        onTextLayout: ((TextLayoutResult) -> Unit)? = null,
        style: TextStyle = LocalTextStyle.current,
    ) {
        // Forwards to text rather than to the library, so the forwarding lives in one place.
        text(
            text, modifier, color, fontSize, fontStyle, fontWeight, fontFamily, letterSpacing, textDecoration,
            textAlign, lineHeight, overflow, softWrap, maxLines, minLines, onTextLayout, style,
        )
    }
}

/** String resources read through the composer of a Java lambda. */
@OptIn(InternalComposeApi::class)
object StringResources {
    /**
     * Reads LocalContext through the composer's consume, the ambient read a composable compiles
     * to. An unknown id makes getString throw Resources.NotFoundException.
     */
    @JvmStatic
    fun stringResource(id: Int, composer: Composer): String =
        composer.consume(LocalContext).resources.getString(id)

    /**
     * The args array is spread into getString's varargs, so its elements fill the format
     * placeholders in order. A format that needs more arguments than given throws while
     * formatting.
     */
    @JvmStatic
    fun format(id: Int, args: Array<Any?>, composer: Composer): String =
        composer.consume(LocalContext).resources.getString(id, *args)
}
