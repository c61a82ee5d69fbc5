/*
 * Default VAST overlay view. It inflates vast_overlay_v into itself and wires each control to the
 * action listener first and the tracking listener second. It exposes VastViewOverlay setters that
 * show or hide those controls. Both listeners start null and are set later, so clicks before that
 * are dropped. Subclasses may override the setters, but @CallSuper requires them to call these
 * base versions.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.CallSuper
import ru.valvoro.ctc_android_adsdk.R
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayListener

open class AdSDKVastViewOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
): FrameLayout(context, attrs, defStyleAttr), VastViewOverlay {
    private var listener: VastViewOverlayListener? = null
    private var trackingListener: OverlayTrackingListener? = null
    /**
     * The overlay is its own view.
     */
    override val view: View get() = this

    init {
        // With attachToRoot true, the layout's children go inside this FrameLayout, so the
        // findViewById calls below find them. Each !! throws during construction if an id is
        // missing.
        LayoutInflater.from(context).inflate(R.layout.vast_overlay_v, this, true)
        findViewById<TextView>(R.id.skipAdV)!!.setOnClickListener {
            listener?.onSkip()
            trackingListener?.trackOnSkip()
        }
        findViewById<ImageView>(R.id.closeAdV)!!.setOnClickListener {
            listener?.onClose()
            trackingListener?.trackOnClose()
        }
        findViewById<TextView>(R.id.openAdV)!!.setOnClickListener {
            listener?.onGoto(VastViewGoToContext.Label)
            trackingListener?.trackGoTo()
        }
        findViewById<ImageView>(R.id.playButtonV)!!.setOnClickListener {
            listener?.onPlay()
            trackingListener?.trackOnPlay()
        }
        // A tap on the overlay itself reports Fullscreen and, unlike the controls, sends no
        // tracking event.
        setOnClickListener {
            listener?.onGoto(VastViewGoToContext.Fullscreen)
        }
    }

    @CallSuper
    override fun adLinkText(linkText: String?) {
        findViewById<TextView>(R.id.openAdV)!!.text = linkText
    }

    @CallSuper
    override fun adTitleText(titleText: String?) {
        findViewById<TextView>(R.id.adTitleV)!!.text = titleText
    }

    @CallSuper
    override fun canClose(canClose: Boolean) {
        findViewById<ImageView>(R.id.closeAdV)!!.setVisibleOrGone(canClose)
    }

    @CallSuper
    override fun canGoto(canGoto: Boolean) {
        findViewById<TextView>(R.id.openAdV)!!.setVisibleOrGone(canGoto)
    }

    @CallSuper
    override fun canSkip(canSkip: Boolean) {
        findViewById<TextView>(R.id.skipAdV)!!.setVisibleOrGone(canSkip)
    }

    @CallSuper
    override fun isInteractive(isInteractive: Boolean) {
        // setOnClickListener in init made the view clickable. Passing false stops the Fullscreen
        // goto, while child controls keep working.
        this.isClickable = isInteractive
    }

    @CallSuper
    override fun isLoading(isLoading: Boolean) {
        findViewById<ProgressBar>(R.id.progressBarV)!!.setVisibleOrGone(isLoading)
    }

    @CallSuper
    override fun isPlaying(isPlaying: Boolean) {
        // The play button shows only while playback is paused.
        findViewById<ImageView>(R.id.playButtonV)!!.setVisibleOrGone(!isPlaying)
    }

    override fun setActionListener(listener: VastViewOverlayListener?) {
        this.listener = listener
    }

    /**
     * Not part of VastViewOverlay. The tracking listener cannot be cleared once set.
     */
    fun setTrackingListener(trackingListener: OverlayTrackingListener) {
        this.trackingListener = trackingListener
    }

    @CallSuper
    override fun updateCounter(current: Double, total: Double) {
        // toInt truncates toward zero. For example, current 3.6 of total 10.0 leaves 6.4, which is
        // shown as 6.
        val left = (total - current).toInt()
        // This is the only lookup using a safe call, so a layout without countdownTextV leaves the
        // counter unshown instead of throwing.
        findViewById<TextView>(R.id.countdownTextV)?.apply {
            text = resources.getQuantityString(R.plurals.seconds, left, left)
        }
    }
}

fun View.setVisibleOrGone(visible: Boolean) {
    // GONE rather than INVISIBLE, so a hidden control also gives up its layout space.
    visibility = if (visible) View.VISIBLE else View.GONE
}
