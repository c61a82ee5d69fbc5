/*
 * Shows an MRAID ad as HTML in a WebView inside a FrameLayout and tells listeners when the ad
 * finishes. prepare() stores the HTML and settings, builds the WebView, wraps it in a
 * JavaScriptInjector and starts loading; it must run before play(), because the WebView and
 * injector are lateinit. play() attaches the WebView on the main thread, then suspends until the
 * lazily started job receives from the channel. When the page finishes loading, the client pushes
 * placement, state, sizes and positions into the script and fires the ready and viewable events.
 * Navigations are routed by URI authority, and a close goes through updateState(), which then
 * releases play().
 */
package ru.valvoro.ctc_android_adsdk.mraid

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.R
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.MraidSettings
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.extensions.px2Dp
import ru.valvoro.interfaces.AdView

class MraidView : FrameLayout, AdView {

    private var adHtml: String = ""
    override val multicast: MulticastDelegate<AdViewListener> =
        MulticastDelegate()

    /**
     * A rendezvous channel, so send() in updateState() suspends until the job's receive() takes
     * the value; the Boolean itself is never read.
     */
    private val channel = Channel<Boolean>()
    /**
     * The job is created on first access, which is job.join() in play(); receive() starts only
     * then, and a send made earlier waits in its coroutine until that moment.
     */
    private val job by lazy {
        GlobalScope.launch {
            channel.receive()
        }
    }

    lateinit var mraidSettings: MraidSettings
    private lateinit var jsInjector: JavaScriptInjector
    private lateinit var webView: WebView

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_mraid_v, this, true)
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        id = View.generateViewId()
    }

    /**
     * The setter writes both the settings and the page script, keeping them in step; the getter
     * reads only mraidSettings.
     */
    private var adState: MraidState
        get() = mraidSettings.adState
        set(value) {
            mraidSettings.adState = value
            jsInjector.setState(value)
        }

    private val displaySize: Size
        get() {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val size = Point()
            display.getSize(size)
            // Sizes handed to the script are in dp and truncated toward zero by toInt().
            return Size(context.px2Dp(size.x).toInt(), context.px2Dp(size.y).toInt())
        }

    private val selfSize: Size
        get() {
            // Falls back to 0 when there is no parent or the parent is not a ViewGroup, so before
            // attachment maxSize and positions report 0 by 0.
            val width = context.px2Dp((parent as? ViewGroup)?.width ?: 0).toInt()
            val height = context.px2Dp((parent as? ViewGroup)?.height ?: 0).toInt()
            return Size(width, height)
        }

    override suspend fun getMeta(): MraidMeta {
        return MraidMeta()
    }

    private fun openUrl(url: String) {
        mraidSettings.showUrlHandler(url)
    }

    /**
     * Drops every child, including the WebView, before the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        this.removeAllViews()
        super.onDetachedFromWindow()
    }

    /**
     * In the loading or hidden state the WebView is not attached, but play() still waits for
     * updateState() to send on the channel.
     */
    override suspend fun play() {
        withContext(Dispatchers.Main) {
            if (adState == MraidState.default
                || adState == MraidState.expanded
                || adState == MraidState.resized
            ) {
                addView(webView)
            }
        }
        job.join()
    }

    /**
     * Throws ClassCastException unless data is a String and adSettings is MraidSettings. The
     * WebView must exist before the injector wraps it.
     */
    override fun prepare(data: Any?, adSettings: AdSettings) {
        adHtml = data as String
        mraidSettings = adSettings as MraidSettings
        initWebView()
        jsInjector = JavaScriptInjector(this.webView)
        loadContent()
        mraidSettings.adState = MraidState.default
    }

    override fun release() {
        // do nothing
    }

    /**
     * Clears every child of the WebView's parent, which is this view once play() has attached it,
     * then reports the finish to all listeners.
     */
    private fun hideAd() {
        webView.stopLoading()
        adState = MraidState.hidden
        if (webView.parent != null) {
            (webView.parent as ViewGroup).removeAllViews()
        }
        multicast { onAdFinished(this@MraidView) }
    }

    private fun collapse() {
        // do nothing
    }

    private fun resize() {
        // do nothing
    }

    /**
     * Trace: loading hides; default hides unless the placement is interstitial; default
     * interstitial and expanded go to collapse(), resized goes to resize(), and both are no-ops;
     * hidden hides again. Every path then releases play().
     */
    private fun updateState() {
        when {
            adState == MraidState.loading -> {
                hideAd()
            }
            adState == MraidState.default && mraidSettings.placementType != PlacementType.interstitial -> {
                hideAd()
            }
            adState != MraidState.hidden -> {
                when {
                    adState == MraidState.default || adState == MraidState.expanded -> {
                        collapse()
                    }
                    adState == MraidState.resized -> {
                        resize()
                    }
                }
            }
            else -> {
                hideAd()
            }
        }
        // Runs in its own coroutine because send() suspends until the job's receive() is waiting.
        GlobalScope.launch {
            channel.send(false)
        }
    }

    private fun loadContent() {
        // The asset base URL lets relative references in the ad HTML resolve against the app's
        // assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", adHtml, "text/html", null, null)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        webView = WebView(context)

        webView.clearCache(true)
        webView.layoutParams =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
        webView.isScrollContainer = false
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        webView.setWebViewClient(AdSdkWebViewClient())
        webView.id = View.generateViewId()

        val set = webView.settings
        set.javaScriptEnabled = true
        // Greater than JELLY_BEAN means API 17 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            set.mediaPlaybackRequiresUserGesture = false
            set.setAllowUniversalAccessFromFileURLs(false)
            set.setAllowFileAccessFromFileURLs(false)
        }
        // Together with clearCache(true) above, each ad load ignores cached responses.
        set.cacheMode = WebSettings.LOAD_NO_CACHE
        set.setSupportZoom(false)
        set.domStorageEnabled = true
        set.allowFileAccess = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            set.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            set.mediaPlaybackRequiresUserGesture = false
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            set.setSupportMultipleWindows(true)
        }
    }

    /**
     * A null argument is treated as none, and any unrecognised value also maps to unspecified. The
     * cast throws if activityContext() does not return an Activity.
     */
    private fun setOrientationProperties(properties: String?) {
        val orientation: Int
        when (properties ?: "none") {
            "landscape" -> orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            "portrait" -> orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "none" -> orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            else -> orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        (this.mraidSettings.activityContext() as Activity).requestedOrientation = orientation
    }


    inner class AdSdkWebViewClient : WebViewClient() {

        /**
         * Makes the WebView visible and seeds the MRAID properties only after the HTML has loaded,
         * so the page script can receive them.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            this@MraidView.webView.visibility = View.VISIBLE

            super.onPageFinished(view, url)

            // prepare screenSize, maxSize and expandProperties on creation
            val jsInjector = this@MraidView.jsInjector
            jsInjector.setPlacementType(this@MraidView.mraidSettings.placementType)
            jsInjector.setSupportedFeature(*this@MraidView.mraidSettings.supportedFeature)
            jsInjector.setState(this@MraidView.adState)
            jsInjector.setScreenSize(this@MraidView.displaySize)
            jsInjector.setMaxSize(this@MraidView.selfSize)
            jsInjector.setExpandSize(this@MraidView.displaySize)
            // Both positions sit at the origin and use the parent's current size in dp.
            jsInjector.setCurrentPosition(AdPosition(0, 0, this@MraidView.selfSize))
            jsInjector.setDefaultPosition(AdPosition(0, 0, this@MraidView.selfSize))

            // manual fire events to webView
            jsInjector.fireReadyEvent()
            jsInjector.fireViewableChangeEvent(true)
        }

        /**
         * Returning true stops the WebView from loading the URL itself. For example, a link whose
         * authority is close and that has any scheme triggers updateState(). Unknown authorities
         * return false, so the WebView loads them.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            var isNeedOverrideUrlLoading = true
            val uri = Uri.parse(url)
            // handle MRAID commands by uri authority
            when (uri.authority) {
                "open" -> {
                    // A missing url parameter makes the open command fall through to normal
                    // loading, because false is returned.
                    val targetUrl = uri.getQueryParameter("url")
                    if (targetUrl != null) {
                        this@MraidView.openUrl(targetUrl)
                    } else {
                        return false
                    }
                }
                "createCalendarEvent" -> {
                    // do nothing
                }
                "playVideo" -> this@MraidView.mraidSettings.playVideoHandler(uri.getQueryParameter("url") ?: "")
                "close" -> this@MraidView.updateState()
                "setOrientationProperties" -> {
                    // do nothing
                }
                "expand" -> {
                    // do nothing
                }
                else -> isNeedOverrideUrlLoading = false
            }
            // Still true for the handled commands, including the no-op ones such as
            // createCalendarEvent and expand.
            return isNeedOverrideUrlLoading
        }
    }

}
