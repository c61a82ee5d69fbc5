/*
 * Player contract that also listens to the ad controller, holds replaceable listeners and can be
 * told whether to play.
 */
package ru.valvoro.interfaces

import ru.valvoro.core.MulticastDelegate

public interface Player : AdControllerListener {

    var listeners: MulticastDelegate<PlayerListener>

    fun setCanPlay(canPlay: Boolean)

    public companion object
}
