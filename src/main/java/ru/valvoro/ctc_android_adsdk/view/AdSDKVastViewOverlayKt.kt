@file:JvmName("AdSDKVastViewOverlayKt")

package ru.valvoro.ctc_android_adsdk.view

import android.view.View

/**
 * GONE, unlike INVISIBLE, gives up the view's layout space.
 */
fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
