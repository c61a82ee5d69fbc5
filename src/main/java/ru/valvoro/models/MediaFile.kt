/*
 * Maps one media-file XML node to a model: its trimmed text becomes the url, and each attribute is
 * read by XPath. A missing attribute falls back to an empty string, 0.0 or false, depending on the
 * field.
 */
package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.bool
import ru.valvoro.extensions.number
import ru.valvoro.extensions.text

class MediaFile(node: Node) {
    val url = node.text()?.trim() ?: ""
    val id = (node atXPath "@id")?.text() ?: ""
    val type = (node atXPath "@type")?.nodeValue ?: ""
    val delivery = (node atXPath "@delivery")?.nodeValue ?: ""

    val width = (node atXPath "@width")?.number ?: ""
    val height = (node atXPath "@height")?.number ?: ""
    val bitrate = (node atXPath "@bitrate")?.number ?: 0.0
    val maintainAspectRatio = (node atXPath "@maintainAspectRatio")?.bool ?: false
    val scalable = (node atXPath "@scalable")?.bool ?: false

}
