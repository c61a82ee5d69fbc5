/*
 * Holds an optional ad roll configuration for each playback position; any may be null.
 */
package ru.valvoro.models

class SirenAd (
        val preRoll: SirenAdRoll?,
        val pauseRoll: SirenAdRoll?,
        val postRoll: SirenAdRoll?,
        val midRoll: SirenAdRoll?,
        val prePauseRoll: SirenAdRoll?,
        val contentRoll: SirenAdRoll?
)
