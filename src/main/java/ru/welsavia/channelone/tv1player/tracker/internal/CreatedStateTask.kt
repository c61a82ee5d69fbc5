/*
 * Timer task for CREATED state: it logs once and never reschedules, so nothing counts.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import ru.welsavia.channelone.tv1player.util.Loggi

internal object CreatedStateTask : Runnable {
    override fun run() {
        Loggi.d("State is CREATED, do nothing")
    }
}
