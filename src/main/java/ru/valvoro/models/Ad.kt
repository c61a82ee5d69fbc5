package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

/**
 * One <Ad> of a VAST document: id from the Ad node, the rest from its InLine or Wrapper node.
 */
sealed class Ad(adNode: Node, node: Node) {
    val id: String = (adNode atXPath "@id")?.text() ?: ""
    val impression: MutableList<String> = node.xpath("Impression").mapNotNull { it.text()?.trim() }.toMutableList()
    val errors: MutableList<String> = node.xpath("Error").mapNotNull { it.text()?.trim() }.toMutableList()
    val extensions: MutableList<Extension> = node.xpath("Extensions/Extension").mapNotNull { Extension.create(it) }.toMutableList()
    val creatives: List<Creative> = node.xpath("Creatives/Creative").mapNotNull { Creative.create(it) }

    /**
     * Takes in what a wrapper adds to the ad it points at: its impressions, error URLs, extensions
     * and the tracking events and clicks of its linear creatives.
     */
    operator fun plusAssign(wrapper: Wrapper) {
        impression += wrapper.impression
        errors += wrapper.errors
        extensions += wrapper.extensions
        creatives.filterIsInstance<Creative.Linear>().forEach { linear ->
            wrapper.creatives.filterIsInstance<Creative.Linear>().forEach { linear += it }
        }
    }

    class InLine(adNode: Node, node: Node) : Ad(adNode, node)

    class Wrapper(adNode: Node, node: Node) : Ad(adNode, node) {
        val referenceUri: String = node.atXPath("VASTAdTagURI")?.text()?.trim() ?: ""
    }

    companion object {
        fun create(node: Node): Ad? {
            node.atXPath("InLine")?.let { return InLine(node, it) }
            node.atXPath("Wrapper")?.let { return Wrapper(node, it) }
            return null
        }
    }
}
