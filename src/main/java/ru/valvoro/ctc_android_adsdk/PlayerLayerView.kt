/*
 * Wraps an ExoPlayer inside an inflated layout and reports playback to a PlayerLayerViewDelegate
 * in seconds. The player is created lazily on first use. Creating it attaches it to the layout's
 * SimpleExoPlayerView and starts a main-thread loop that, every 100 ms, reports the position, runs
 * the position handlers and recomputes the state. ExoPlayer callbacks and that loop both write the
 * state and isPlaying properties, whose setters notify the delegate only on a change.
 * releasePlayer stops the loop, frees the player and arms a fresh lazy player, so the view can be
 * reused for another playUrl.
 */
package ru.valvoro.ctc_android_adsdk

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.valvoro.ctc_android_adsdk.view.TrackAction
import ru.valvoro.extensions.pause
import ru.valvoro.extensions.play
import kotlin.math.roundToLong

@Deprecated(message = "Use low level exoplayer view if needed")
class PlayerLayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), Player.EventListener {

    /**
     * Receives every callback; releasePlayer sets it to null, so no reports reach it after
     * release.
     */
    var listener: PlayerLayerViewDelegate? = null

    /**
     * Holds the source built by the last playUrl, which is what the player is prepared with.
     */
    private var nextMedia: MediaSource? = null
        set(value) {
            field = value
            clearMedia()
        }

    var isPlaying: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                listener?.playerIsPlaying(this, value)
            }
        }
    /**
     * The polling loop started in createPlayer; it must be cancelled before the player is
     * released.
     */
    private var playerJob: Job? = null

    /**
     * Starts at NotSetURL and is written both by ExoPlayer callbacks and by refreshState.
     */
    private var state: PlayerState = PlayerState.NotSetURL
        set(value) {
            if (field != value) {
                field = value
                listener?.playerStateDidChanged(this, value)
            }
        }

    /**
     * Each tick keeps a handler only while its process call returns true, so a handler that
     * returns false is dropped for good.
     */
    var pointsHandlers: ArrayList<TrackAction> = arrayListOf()

    /**
     * Inflation must come first, because createPlayer looks up playerViewV in this layout.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_player_layer_v, this, true)
    }

    /**
     * A var, so that releasePlayer can swap in a new lazy; the first read of player through
     * duration, play, pause, playUrl or seek creates the instance.
     */
    private var playerLazy = lazy { createPlayer() }
    private val player: SimpleExoPlayer get() = playerLazy.value

    /**
     * In milliseconds, unlike the seconds passed to the delegate.
     */
    val duration: Double
        get() = player.contentDuration.toDouble()

    private fun createPlayer(): SimpleExoPlayer {
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        return ExoPlayerFactory.newSimpleInstance(context, trackSelector).apply {
            addListener(this@PlayerLayerView)
            findViewById<SimpleExoPlayerView>(R.id.playerViewV)!!.player = this
            findViewById<SimpleExoPlayerView>(R.id.playerViewV)!!
                    .resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            // Polls the playback position every 100 ms while the view is alive
            playerJob = CoroutineScope(Dispatchers.Main).launch {
                while (true) {
                    // Positions come in milliseconds and are divided by 1000, e.g. 2500 ms is
                    // reported as 2.5.
                    listener?.playerPlayTimeDidChange(this@PlayerLayerView,
                            this@apply.contentPosition.toDouble() / 1000,
                            this@apply.contentDuration.toDouble() / 1000)
                    // Builds a new list instead of filtering in place, so the field is replaced
                    // each tick.
                    pointsHandlers = arrayListOf<TrackAction>().apply {
                        addAll(pointsHandlers.filter { it.process(contentPosition.toDouble() / 1000) })
                    }
                    // Runs every tick, so state set by the player callbacks, such as ReadyToPlay,
                    // is overwritten within 100 ms; only the end is kept.
                    refreshState(true)
                    // Also a cancellation point, which lets playerJob.cancel end the endless loop.
                    delay(100)
                }
            }
        }
    }

    /**
     * Outside the ended state, BufferFinished needs both READY and 100 % buffered; a playback
     * error is checked next, and anything else counts as Buffering. The parameter is not read.
     */
    private fun refreshState(isPlaying: Boolean) {
        if (player.playbackState != Player.STATE_ENDED) state = when {
            player.playbackState == Player.STATE_READY && player.bufferedPercentage == 100 -> PlayerState.BufferFinished
            player.playbackError != null -> PlayerState.Error
            else -> PlayerState.Buffering
        }

        if(player.playbackState == Player.STATE_ENDED){
            onPlayedToEnd()
        }
    }

    /**
     * Both the loop and onPlayerStateChanged can reach this, so the guard sends the final time
     * report and handler pass only once. Handlers get the full duration, so points at the very end
     * fire even if the last position falls short of it.
     */
    private fun onPlayedToEnd() {
        if (state != PlayerState.PlayedToTheEnd) {
            listener?.playerPlayTimeDidChange(this, player.contentPosition.toDouble() / 1000, player.contentDuration.toDouble() / 1000)
            pointsHandlers = arrayListOf<TrackAction>().apply {
                addAll(pointsHandlers.filter { it.process(player.contentDuration.toDouble() / 1000) })
            }
        }
        state = PlayerState.PlayedToTheEnd
        isPlaying = false
    }

    private fun clearMedia() {

    }

    override fun onLoadingChanged(isLoading: Boolean) {
        // A player that finishes loading plays only when playback was asked for.
        isPlaying = !isLoading && player.playWhenReady
    }

    /**
     * refreshState keeps Error while playbackError is set, unless the player is READY and fully
     * buffered.
     */
    override fun onPlayerError(error: ExoPlaybackException?) {
        state = PlayerState.Error
    }

    override fun onRepeatModeChanged(repeatMode: Int) {

    }

    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {

    }

    override fun onSeekProcessed() {

    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

    }

    override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {

    }

    /**
     * STATE_IDLE leaves the state unchanged; ENDED goes through onPlayedToEnd rather than a direct
     * assignment.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> state = PlayerState.Buffering
            Player.STATE_READY -> state = PlayerState.ReadyToPlay
        }
        if(playbackState == Player.STATE_ENDED){
            onPlayedToEnd()
        }
    }

    override fun onPositionDiscontinuity(reason: Int) {

    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {

    }

    /**
     * Sets isPlaying at once, so the delegate hears of it without waiting for a player callback.
     */
    fun pause() {
        player.pause()
        isPlaying = false
    }

    fun play() {
        player.play()
        isPlaying = true
    }

    /**
     * The user agent is built from the app_name string. isPlaying is not set here;
     * onLoadingChanged sets it once loading stops.
     */
    fun playUrl(url: String) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context,
                context.getString(R.string.app_name)), bandwidthMeter)
        this.nextMedia = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))
        player.prepare(nextMedia)
        player.play()
    }

    /**
     * The job is cancelled before release, so the loop never reads a released player.
     */
    fun releasePlayer() {
        playerJob?.cancel()
        player.removeListener(this)
        listener = null
        player.release()
        // The next ad of a pod plays in a new player, without this ad's position handlers.
        playerLazy = lazy { createPlayer() }
        pointsHandlers = arrayListOf()
    }

    /**
     * The position is in milliseconds and is rounded, e.g. 1500.6 becomes 1501. Outside READY
     * nothing happens and onComplete is not called.
     */
    fun seek(position: Double, onComplete: () -> Unit = { }) {
        if (player.playbackState == Player.STATE_READY) {
            player.seekTo(position.roundToLong())
            onComplete()
        }
    }
}
