/*
 * Player helpers built only on playWhenReady and the playback state.
 */
package ru.valvoro.extensions

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

internal val SimpleExoPlayer.isPlaying: Boolean
    get() {
        // False while buffering or idle, even when playWhenReady is true.
        return playWhenReady && playbackState == Player.STATE_READY
    }

internal fun SimpleExoPlayer.pause(){
    // Only clears the request to play; position and state are kept.
    playWhenReady = false
}

internal fun SimpleExoPlayer.play(){
    playWhenReady = true
}
