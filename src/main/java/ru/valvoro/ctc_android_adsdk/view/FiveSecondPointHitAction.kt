/*
 * A callable that, when invoked, makes the player item's view hit the URL in the extension's
 * value.
 */
package ru.valvoro.ctc_android_adsdk.view

import ru.valvoro.models.Extension

internal class FiveSecondPointHitAction(private val extension: Extension, private val item: VASTView.PlayerItem) : () -> Unit {

    override fun invoke() {
        // Throws ClassCastException if the extension is any other kind than FiveSecondPoint.
        val extension = extension as Extension.FiveSecondPoint
        item.vastView.hitUrl(extension.value)
    }
}
