/*
 * Counts whole seconds the player spends in each TimerState, keeping one counter per state in a
 * TimerCountsContainer. Player callbacks from TrackerTimerStateChanger call switchState, which
 * clears every pending task on the Handler and schedules the task for the new state. Each counting
 * task adds one and reposts itself every 1000 ms, so only one counter grows at a time. Buffering
 * is tracked apart: entering it keeps stateBeforeBuffering, so leaving it returns to that state.
 * getCurrentPlayerTimersAndClear hands the counts out and zeroes them.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import android.os.Handler
import ru.welsavia.channelone.tv1player.tracker.internal.model.TimerCountsContainer
import ru.welsavia.channelone.tv1player.tracker.internal.model.TimerState
import ru.welsavia.channelone.tv1player.util.Loggi

class TimeCountsResolver : TrackerTimerStateChanger {

    private var countsContainer = TimerCountsContainer.createNewContainer()

    private var timerState = TimerState.CREATED
    /**
     * Last non-buffering state switched to; onBuffering(false) switches back to it.
     */
    private var stateBeforeBuffering = TimerState.CREATED

    /**
     * Bound to the creating thread's Looper; all counter tasks run on it, and
     * removeCallbacksAndMessages(null) clears only this handler's queue.
     */
    private val handler = Handler()

    private val initTimerTask = object : Runnable {
        override fun run() {
            countsContainer.initTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            handler.postDelayed(this, 1000)
        }
    }

    private val preparingTimerTask = object : Runnable {
        override fun run() {
            countsContainer.preparingTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            handler.postDelayed(this, 1000)
        }
    }

    private val bufferingTimerTask = object : Runnable {
        override fun run() {
            countsContainer.bufferingTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            handler.postDelayed(this, 1000)
        }
    }


    private val adTimerTask = object : Runnable {
        override fun run() {
            countsContainer.adTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            handler.postDelayed(this, 1000)
        }
    }

    private val pauseTimerTask = object : Runnable {
        override fun run() {
            countsContainer.pausedTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            handler.postDelayed(this, 1000)
        }
    }

    private val mainContentTimerTask = object : Runnable {
        override fun run() {
            countsContainer.mainContentTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            handler.postDelayed(this, 1000)
        }
    }

    private val blackoutTimerTask = object : Runnable {
        override fun run() {
            countsContainer.blackOutTime.incrementAndGet()
            Loggi.d("TRACKER_TIMERS is $countsContainer")
            handler.postDelayed(this, 1000)
        }
    }

    init {
        // timerState starts at CREATED, so this switch always takes effect and INIT seconds start
        // counting about one second later.
        switchState(TimerState.INIT)
    }

    private fun taskFor(state: TimerState): Runnable {
        return when (state) {
            TimerState.CREATED -> CreatedStateTask
            TimerState.INIT -> initTimerTask
            TimerState.PREPARING -> preparingTimerTask
            TimerState.BUFFERING -> bufferingTimerTask
            TimerState.PAUSED -> pauseTimerTask
            TimerState.AD -> adTimerTask
            TimerState.MAIN_CONTENT -> mainContentTimerTask
            TimerState.BLACKOUT -> blackoutTimerTask
            TimerState.NULL -> NullStateTask
        }
    }

    private fun switchState(state: TimerState) {
        val task = taskFor(state)

        // Entering BUFFERING leaves stateBeforeBuffering alone, so MAIN_CONTENT, then BUFFERING,
        // then onBuffering(false) goes back to MAIN_CONTENT. Switching to the current state again
        // falls to the else branch and changes nothing.
        val stateChanged = timerState != state && state != TimerState.BUFFERING
        val bufferingStarted = timerState != state && state == TimerState.BUFFERING

        if (stateChanged) {
            // Drops the running counter task so two counters never tick at once.
            handler.removeCallbacksAndMessages(null)

            Loggi.d("Timer state set to $state")
            // The new task first runs one second later, so a state held for under a second adds
            // nothing.
            handler.post(object : Runnable {
                override fun run() {
                    handler.postDelayed(task, 1000)
                }
            }
            )

            timerState = state
            stateBeforeBuffering = state
        } else if (bufferingStarted) {
            handler.removeCallbacksAndMessages(null)

            Loggi.d("Timer state set to $state")
            handler.post(object : Runnable {
                override fun run() {
                    handler.postDelayed(task, 1000)
                }
            }
            )

            timerState = state
        } else {
            Loggi.d("Timer state is $state already")
        }
    }

    fun getCurrentPlayerTimersAndClear(): TimerCountsContainer {
        // Copies the container, then resets the live counters through clearCounts; all callers
        // share one set of counters, so each call restarts counting for everyone.
        val result = countsContainer.copy()
        clearCounts()
        return result
    }

    override fun onAdStarted() {
        switchState(TimerState.AD)
    }

    override fun onBlackoutStarted() {
        switchState(TimerState.BLACKOUT)
    }

    override fun onBuffering(isBuffering: Boolean) {
        if (isBuffering) {
            switchState(TimerState.BUFFERING)
        } else {
            // Returns to stateBeforeBuffering; if buffering started from INIT, INIT seconds resume
            // counting.
            switchState(stateBeforeBuffering)
        }
    }

    override fun onClear() {
        // NULL maps to NullStateTask, which only logs, so after clearing no counter grows.
        switchState(TimerState.NULL)
    }

    override fun onGoToBackground() {
        Loggi.d("Player is coming to background, stop all timers")
        // timerState is kept, so onResume can restart the same counter.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onMainContentStarted() {
        switchState(TimerState.MAIN_CONTENT)
    }

    override fun onPaused() {
        switchState(TimerState.PAUSED)
    }

    override fun onPreparing() {
        switchState(TimerState.PREPARING)
    }

    override fun onResume() {
        resumeTimers()
    }

    private fun clearCounts() {
        countsContainer.clearTimers()
    }

    private fun resumeTimers() {
        val task = taskFor(timerState)
        Loggi.d("Timer state resumed to $timerState")
        handler.post(
            object : Runnable {
                override fun run() {
                    // Clearing inside the posted runnable also drops any task queued earlier,
                    // leaving one counter running.
                    handler.removeCallbacksAndMessages(null)
                    handler.postDelayed(task, 1000)
                }
            }
        )
    }
}
