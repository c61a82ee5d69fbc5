/*
 * Builds creative models from XML nodes and recognises only a Linear child, whose init reads media
 * files, duration, tracking events and video clicks through XPath. Linear instances merge with +=,
 * which appends the other's tracking events and video clicks but keeps this one's media files and
 * duration.
 */
package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

open class Creative {
    companion object {
        /**
         * Returns null when the node has no Linear child.
         */
        fun create(node: Node): Creative? {
            node.atXPath("Linear")?.let { return Linear(it) }
            return null
        }
    }

    class Linear(node: Node) : Creative() {
        val trackingEvents = mutableListOf<TrackingEvent>()
        val mediaFiles: List<MediaFile>
        val videoClicks = mutableListOf<VideoClick>()
        val duration: Double

        operator fun plusAssign(other: Linear) {
            trackingEvents.addAll(other.trackingEvents)
            videoClicks.addAll(other.videoClicks)
        }

        init {
            this.mediaFiles = node.xpath("MediaFiles/MediaFile").map { MediaFile(it) }

            // A missing or blank Duration yields 0.0, while "00:00:15" yields 15.0.
            this.duration = node.atXPath("Duration")?.text()?.timeInterval() ?: 0.0

            this.trackingEvents.addAll(node.xpath("TrackingEvents/Tracking").map { TrackingEvent(it) })

            this.videoClicks.addAll(node.xpath("VideoClicks/*").map { VideoClick(it) })

            // The skip offset is parsed but its value is not used
            val skipoffset = node.atXPath("skipoffset")?.text().orEmpty()
            val parsedSkipOffset = if (skipoffset.contains("%")) {
                (skipoffset.replace("%", "").toDouble())
            } else {
                skipoffset.timeInterval()
            }
        }
    }
}
