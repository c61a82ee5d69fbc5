/*
 * Builds a tracking event from an XML node. It reads the event attribute and the node's text, then
 * maps the attribute onto an EventType constant by exact name. The trimmed text is kept as the
 * tracking URL.
 */
package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text

class TrackingEvent(event: Node) {

    val attribute: String?
    val text: String?
    var type: EventType?
    var trackUrl: String?

    init {
        attribute = event.atXPath("@event")?.text()
        text = event.text()
        // An event name not in EventType gives a null type; matching is case-sensitive.
        type = attribute?.let { name -> EventType.values().firstOrNull { it.name == name } }
        // A node with no text gives an empty trackUrl rather than null, even though the field is
        // declared nullable.
        trackUrl = text?.trim() ?: ""
    }

    enum class EventType {
        creativeView,
        start,
        first,
        firstQuartile,
        midpoint,
        thirdQuartile,
        complete,
        mute,
        unmute,
        pause,
        rewind,
        resume,
        fullscreen,
        expand,
        collapse,
        acceptInvitation,
        close,
        skip,
        progress,
        closeLinear,
        exitFullscreen
    }

}
