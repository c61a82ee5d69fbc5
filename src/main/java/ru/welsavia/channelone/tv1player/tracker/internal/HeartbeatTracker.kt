/*
 * Schedules two repeating tracker pings, heartbeat and heartbeatTns, on one Handler bound to the
 * creating thread's Looper. Each ping task calls the tracker and reposts itself after its own
 * period. The init block takes that period from the tracker's TrackingInfo, or uses 30 seconds
 * when none is set. The started flags keep repeated start calls from posting a second copy of a
 * loop, and the stop methods remove the pending task and clear the flag so that a later start
 * works again.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import android.os.Handler
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo
import ru.welsavia.channelone.tv1player.util.Loggi

class HeartbeatTracker @JvmOverloads constructor(
    private val tracker: ValvoroStatisticTracker? = null
) {

    private val handler = Handler()

    private val heartbeatPeriod: Long

    private val heartbeatTnsPeriod: Long

    private var heartbeatStarted = false
    private var heartbeatTnsStarted = false

    /**
     * Without a tracker the task runs once, does nothing and stops; the started flag stays true
     * until a stop call.
     */
    private val heartbeatTask = object : Runnable {
        override fun run() {
            tracker?.let {
                it.heartbeat()
                handler.postDelayed(this, heartbeatPeriod)
            }
        }
    }

    private val heartbeatTnsTask = object : Runnable {
        override fun run() {
            tracker?.let {
                it.heartbeatTns()
                handler.postDelayed(this, heartbeatTnsPeriod)
            }
        }
    }

    companion object {
        const val DEFAULT_HEARTBEAT_INTERVAL = 30000L
        const val HEARTBEAT_TAG = "HEARTBEAT"
        const val HEARTBEAT_TNS_TAG = "HEARTBEAT_TNS"
    }

    init {
        val trackingInfo = tracker?.trackingInfo

        // -1 means the period is not set, fall back to the default interval
        heartbeatPeriod = if (trackingInfo == null || trackingInfo.heartbeatPeriod == TrackingInfo.NOT_VALID_VALUE) {
            DEFAULT_HEARTBEAT_INTERVAL
        } else {
            trackingInfo.heartbeatPeriod
        }

        heartbeatTnsPeriod = if (trackingInfo == null || trackingInfo.heartbeatTnsPeriod == TrackingInfo.NOT_VALID_VALUE) {
            DEFAULT_HEARTBEAT_INTERVAL
        } else {
            trackingInfo.heartbeatTnsPeriod
        }
    }

    /**
     * Stopping first clears the flag; otherwise start would do nothing while the loop is running.
     */
    fun restartHeartbeatTns() {
        stopHeartbeatTns()
        startHeartbeatTns()
    }

    fun startHeartbeat() {
        Loggi.d(HEARTBEAT_TAG, "try to start heartbeat")
        // post runs the first ping right away, not after one period; the flag takes post's result,
        // so a failed post leaves start retryable.
        if (!heartbeatStarted) heartbeatStarted = handler.post(heartbeatTask)
    }

    fun startHeartbeatTns() {
        Loggi.d(HEARTBEAT_TNS_TAG, "try to start heartbeat tns")
        if (!heartbeatTnsStarted) heartbeatTnsStarted = handler.post(heartbeatTnsTask)
    }

    fun stopHeartbeat() {
        Loggi.d(HEARTBEAT_TAG, "try to stop heartbeat")
        handler.removeCallbacks(heartbeatTask)
        heartbeatStarted = false
    }

    fun stopHeartbeatTns() {
        Loggi.d(HEARTBEAT_TNS_TAG, "try to stop heartbeat tns")
        handler.removeCallbacks(heartbeatTnsTask)
        heartbeatTnsStarted = false
    }

    fun stopHeartbeats() {
        stopHeartbeat()
        stopHeartbeatTns()
    }
}
