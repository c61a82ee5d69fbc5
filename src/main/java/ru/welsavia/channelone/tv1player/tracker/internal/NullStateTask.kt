/*
 * Timer task for NULL state: it logs once and never reschedules, so counting stops.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import ru.welsavia.channelone.tv1player.util.Loggi

internal object NullStateTask : Runnable {
    override fun run() {
        Loggi.d("State is NULL, stop all timers")
    }
}
