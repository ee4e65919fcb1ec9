/*
 * Maps one input value to one result, choosing the branch by the kind fixed at construction, so
 * one function type serves many parsing, formatting and masking steps. Kinds turn regex matches of
 * tags into VpnGroup and FormField values, pull ids, names and keys, turn captured numbers into
 * characters, format bytes as hex, render header entries and overwrite secrets with asterisks.
 * Each branch casts its argument to the type it expects, so a mismatched value throws
 * ClassCastException. An unlisted kind returns Unit.
 */
package app.vpn.cstp

import app.settings.model.VpnGroup
import app.logging.LogEntry

class FormTransform(val kind: Int) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(value: Any?): Any? = when (kind) {
        // Kind 0 reads tag attributes from group 1 and the label text from group 2. A blank label
        // yields null.
        0 -> (value as MatchResult).let { match ->
            val attributes = match.groupValues[1]
            val fields = LOGIN_FIELDS
            val labelRaw = unescapeXml(match.groupValues[2].trim())
            if (labelRaw.isEmpty()) null else {
                // Only an explicit value counts, with quotes optional: selected="true" matches,
                // but a bare selected does not.
                val selected = Regex(
                    "selected\\s*=\\s*\"?(true|selected)\"?",
                    RegexOption.IGNORE_CASE
                ).containsMatchIn(attributes)
                // Only a double-quoted value is read. Without one, the label doubles as the id, so
                // a Staff label with no value gives id Staff.
                val value = Regex(
                    "value\\s*=\\s*\"([^\"]*)\"",
                    RegexOption.IGNORE_CASE
                ).find(attributes)
                    ?.groupValues?.get(1) ?: labelRaw
                VpnGroup(
                    id = value,
                    displayName = labelRaw,
                    selected = selected,
                )
            }
        }

        1 -> (value as VpnGroup).id
        2 -> (value as MatchResult).let { match ->
            val attributes = match.groupValues[1]
            // When an attribute is absent, type falls back to text, name to an empty string, and
            // label stays null.
            FormField(
                type = Regex("type\\s*=\\s*\"([^\"]*)\"", RegexOption.IGNORE_CASE)
                    .find(attributes)
                    ?.groupValues
                    ?.get(1)
                    ?: "text",
                name = Regex("name\\s*=\\s*\"([^\"]*)\"", RegexOption.IGNORE_CASE)
                    .find(attributes)
                    ?.groupValues
                    ?.get(1)
                    .orEmpty(),
                label = Regex("label\\s*=\\s*\"([^\"]*)\"", RegexOption.IGNORE_CASE)
                    .find(attributes)
                    ?.groupValues
                    ?.get(1),
            )
        }

        // Kind 3 reads the same name and label attributes, but its type is always select.
        3 -> (value as MatchResult).let { match ->
            val attributes = match.groupValues[1]
            FormField(
                type = "select",
                name = Regex("name\\s*=\\s*\"([^\"]*)\"", RegexOption.IGNORE_CASE)
                    .find(attributes)
                    ?.groupValues
                    ?.get(1)
                    .orEmpty(),
                label = Regex("label\\s*=\\s*\"([^\"]*)\"", RegexOption.IGNORE_CASE)
                    .find(attributes)
                    ?.groupValues
                    ?.get(1)
            )
        }

        // Returns true only for named fields, so a field built by kind 2 or 3 without a name
        // attribute fails.
        4 -> (value as FormField).name.isNotEmpty()
        // Unlike kind 0, the value may be single- or double-quoted and goes through
        // decodeXmlEntities, a bare selected word counts, and null comes only from an empty value.
        5 -> (value as MatchResult).let { match ->
            val attributes = match.groupValues[1]
            val optionFields = LOGIN_FIELDS
            val labelRaw = decodeXmlEntities(match.groupValues[2].trim())
            val encodedValue = Regex(
                "value\\s*=\\s*[\"']([^\"']*)[\"']",
                RegexOption.IGNORE_CASE
            ).find(attributes)
                ?.groupValues?.get(1)
            val value = encodedValue?.let(::decodeXmlEntities) ?: labelRaw
            // With value="gw1" and empty label text, both id and displayName become gw1.
            if (value.isEmpty()) null else VpnGroup(
                id = value,
                displayName = if (labelRaw.isEmpty()) value else labelRaw,
                selected = Regex("\\bselected\\b", RegexOption.IGNORE_CASE)
                    .containsMatchIn(attributes),
            )
        }

        6 -> (value as VpnGroup).id
        // Kinds 7 and 8 read group 1 as decimal or hex, so 65 and 41 both give A. Non-numeric text
        // throws NumberFormatException.
        7 -> ((value as MatchResult).groupValues[1].toInt().toChar()).toString()
        8 -> ((value as MatchResult).groupValues[1].toInt(16).toChar()).toString()
        // Kinds 9 and 10 give compact labels such as Staff→gw1 and select:group.
        9 -> (value as VpnGroup).let { group -> "${group.displayName}→${group.id}" }
        10 -> (value as FormField).let { field -> "${field.type}:${field.name}" }
        11 -> (value as MatchResult).groupValues[1]
        // Reading value forces the Lazy, computing it on first access.
        12 -> (value as Lazy<*>).value
        13 -> (value as Map.Entry<*, *>).let { entry ->
            val name = entry.key as String
            val parts = entry.value as List<String>
            // Prints the entry as name=a,b, but any name starting with set-cookie, in any case,
            // shows <masked> instead of its values.
            name + "=" + if (name.startsWith("set-cookie", ignoreCase = true)) "<masked>" else parts.joinToString(",")
        }
        // Gives two uppercase hex digits per byte, so -1 gives FF. Kinds 24 to 26 give lowercase.
        14 -> "%02X".format(value as Byte)
        15 -> "%02X".format(value as Byte)
        16 -> (value as VpnGroup).displayName
        17 -> (value as VpnGroup).displayName
        // Kinds 18 and 27 return an entry's value and key.
        18 -> (value as Map.Entry<*, *>).value
        // Keeps the tag name from group 1 and puts eight asterisks in place of the element's
        // content.
        19 -> (value as MatchResult).let { match ->
            val openTag = match.groupValues[1]
            val closeTag = match.groupValues[1]
            "<$openTag>********</$closeTag>"
        }
        // Keeps the name and quote character, so token='abc' becomes token='********'.
        20 -> (value as MatchResult).let { match ->
            val name = match.groupValues[1]
            val quote = match.groupValues[2]
            "$name=$quote********$quote"
        }
        // The name is the text before the first colon, trimmed, or the whole match if there is no
        // colon: "Cookie: a=b" becomes "Cookie: ********".
        21 -> (value as MatchResult).value.let { header ->
            val colon = header.indexOf(':')
            val name = if (colon == -1) header else header.substring(0, colon)
            "${name.trim()}: ********"
        }
        // Kinds 22 and 23 keep group 1 as a prefix, and kind 23 adds a space before the asterisks.
        22 -> "${(value as MatchResult).groupValues[1]}********"
        23 -> "${(value as MatchResult).groupValues[1]} ********"
        24 -> "%02x".format(value as Byte)
        25 -> "%02x".format(value as Byte)
        26 -> "%02x".format(value as Byte)
        27 -> (value as Map.Entry<*, *>).key
        28 -> (value as LogEntry).toLogLine()
        else -> Unit
    }
}
