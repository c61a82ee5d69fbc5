package ru.valvoro.models

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Node
import org.xml.sax.InputSource
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.number
import ru.valvoro.extensions.xpath

/**
 * A VAST document read from its <VAST> node. ads holds every Ad that has an InLine or a Wrapper;
 * pods holds the ads that carry a sequence attribute, as (sequence, ad) ordered by sequence.
 */
class VAST(node: Node) {
    private val parsed = node.xpath("Ad").map { (it atXPath "@sequence")?.number?.toInt() to Ad.create(it) }

    val ads: List<Ad> = parsed.mapNotNull { it.second }

    val pods: List<Pair<Int, Ad?>> = parsed.mapNotNull { (sequence, ad) -> sequence?.let { it to ad } }
        .sortedBy { it.first }

    companion object {
        fun init(string: String): VAST = VAST(
            DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(InputSource(StringReader(string))).documentElement
        )
    }
}
