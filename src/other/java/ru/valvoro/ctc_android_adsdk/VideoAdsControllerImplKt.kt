@file:JvmName("VideoAdsControllerImplKt")

package ru.valvoro.ctc_android_adsdk

import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.view.TrackAction
import ru.valvoro.interfaces.Player

/**
 * Keeps only the actions whose process call returns true for this position, so each call both
 * fires the actions and drops those that report false; an empty list stays empty.
 */
internal fun MutableList<TrackAction>.retainProcessable(position: Double) {
    retainAll { it.process(position) }
}

/**
 * Default factory, reachable as AdController.defaultAdController, that builds a
 * VideoAdsControllerImpl from the player and settings.
 */
public fun AdController.Companion.defaultAdController (player: Player, adSettings: AdSettings): AdController =
    VideoAdsControllerImpl(player, adSettings)
