/*
 * Player states, from no URL set to playback end or error.
 */
package ru.valvoro.ctc_android_adsdk

enum class PlayerState {
    NotSetURL,
    ReadyToPlay,
    Buffering,
    BufferFinished,
    PlayedToTheEnd,
    Error
}
