/*
 * Turns a click element of an XML node into a parsed URI and a ClickType.
 */
package ru.valvoro.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.extensions.text
import java.util.Locale

class VideoClick(node: Node) {
    val clickUrl: Uri
    val type: ClickType

    init {
        clickUrl = Uri.parse(node.text()?.trim())
        // The tag name, with "Click" removed and lowercased, must match a constant name. For
        // example, "ClickThrough" gives through, and any other name makes valueOf throw.
        type = ClickType.valueOf(node.nodeName.replace("Click", "").lowercase(Locale.getDefault()))
    }

    enum class ClickType {
        through,
        tracking,
        custom
    }

}
