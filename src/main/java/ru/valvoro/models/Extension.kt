/*
 * Maps extension XML nodes onto a sealed set of typed values and supplies the string helpers they
 * use. create trims the first child's text and converts it to seconds, a boolean, a URI or decoded
 * HTML text, as the type attribute selects.
 */
package ru.valvoro.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.ctc_android_adsdk.view.decodeHtmlEntities
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text

sealed class Extension {

    class StartTime(val value: Double) : Extension()
    class SkipTime(val value: Double) : Extension()
    class SkipTime2(val value: Double) : Extension()

    class LinkTxt(val value: String) : Extension()
    class IsClickable(val value: Boolean) : Extension()

    class SkipAd(val value: Uri) : Extension()
    class AddClick(val value: Uri) : Extension()
    class FiveSecondPoint(val value: Uri) : Extension()

    class Exclusive(val value: Boolean) : Extension()
    class CloseAct(val value: Boolean) : Extension()

    class AdTitle(val value: String) : Extension()

    class CustomTracking(val value: Uri) : Extension()

    companion object {
        /**
         * Returns null when the type attribute is missing, the node has no child, or the type
         * matches none of the listed case-sensitive names.
         */
        fun create(node: Node): Extension? {
            return node.atXPath("@type")?.text()?.trim()?.let { type ->
                val firstChild = node.firstChild ?: return null
                val txt = firstChild.text()?.trim() ?: ""
                when (type) {
                    "startTime" -> StartTime(txt.timeInterval() ?: 0.0)
                    "skipTime" -> SkipTime(txt.timeInterval() ?: 0.0)
                    "skipTime2" -> SkipTime2(txt.timeInterval() ?: 0.0)
                    "linkTxt" -> LinkTxt(txt.decodeHtmlEntities())
                    "isClickable" -> IsClickable(txt.toBool())

                    "skipAd" -> SkipAd(Uri.parse(txt))
                    "addClick" -> AddClick(Uri.parse(txt))
                    "fiveSecondPoint" -> FiveSecondPoint(Uri.parse(txt))


                    "exclusive" -> Exclusive(txt.toBool())
                    "closeAct" -> CloseAct(txt.toBool())
                    "AdTitle" -> AdTitle(txt.decodeHtmlEntities())

                    "CustomTracking" -> CustomTracking(Uri.parse(txt))

                    else ->  null
                }
            }
        }
    }
}

fun String.timeInterval(): Double? {
    if (isBlank()) return null
    return split(":")
        .reversed()
        .takeIf { it.count() <= 3 }
        ?.let { // 00:30:00 - reversed to seconds first >> 30m = 1800
            // [0] - secs, [1] - mins * 60, [2] - hours * 60 * 60
            val multipliers = arrayOf(1.0, 60.0, 60.0 * 60.0)

            it.indices.fold(0.0) { acc, i ->
                acc + ( it[i].toDouble() * multipliers[i] )
            }
        } ?: 0.0
}

/**
 * Accepts only the exact strings 1, true and yes, so "TRUE" is false.
 */
fun String.toBool(): Boolean {
    return this == "1" || this == "true" || this == "yes"
}
