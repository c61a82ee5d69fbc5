package ru.valvoro.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.extensions.text
import java.util.Locale

class VideoClick(video_click: Node) {
    val clickUrl: Uri
    val type: ClickType

    init {
        clickUrl = Uri.parse(video_click.text()?.trim())
        video_click.text()
        val node = video_click.nodeName
        // "ClickThrough" becomes "through"; any other node name makes valueOf throw.
        type = ClickType.valueOf(node.replace("Click", "").lowercase(Locale.getDefault()))
    }

    enum class ClickType {
        through,
        tracking,
        custom
    }

}
