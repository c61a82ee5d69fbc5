/*
 * XPath helpers for DOM nodes sharing one XPath instance: xpath returns every match, atXPath the
 * first, and text, number and bool read a node's value.
 */
package ru.valvoro.extensions

import javax.xml.xpath.XPath
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory
import org.w3c.dom.Node
import org.w3c.dom.NodeList

internal val xPath: XPath = XPathFactory.newInstance().newXPath()

internal fun Node.xpath(xpath: String): List<Node> {
    return xPath.evaluate(xpath, this, XPathConstants.NODESET)
        ?.let { it as NodeList }?.let { nodeList -> (0 until nodeList.length).map { nodeList.item(it) } }
        ?: emptyList()
}

internal infix fun Node.atXPath(xpath: String): Node? = xpath(xpath).firstOrNull()


internal fun Node.text(): String? = textContent


internal val Node.number: Double?
    get() = text()?.toDoubleOrNull()

internal val Node.bool: Boolean?
    get() {
        // Uses nodeValue, not text(); matching is exact, so "Yes" or " true" gives null.
        return when(nodeValue) {
            "yes", "true", "1" -> true
            "no", "false", "0" ->  false
            else -> null
        }
    }
