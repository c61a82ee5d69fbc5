/*
 * Drives the ad's MRAID JavaScript object from native code by building script strings and running
 * them in the given WebView. Each public method formats its arguments into one mraid call and
 * passes it to runScript. Getter methods receive their answer asynchronously through
 * ScriptResultCallback, which strips quotes before handing the text on; getState further converts
 * that text into an enum constant.
 */
package ru.valvoro.ctc_android_adsdk.mraid

import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.AdOrientationProperties
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.MraidState
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.PlacementType
import ru.valvoro.ctc_android_adsdk.mraid.mraidProperties.SupportedNativeFeature

class JavaScriptInjector(
    private val webView: WebView
) {

    private val tag: String = "JavaScriptInjector"

    /**
     * Turns the unquoted script result into a MraidState via valueOf, so a result that matches no
     * constant name throws IllegalArgumentException.
     */
    private class MraidStateCallback(private val callback: (MraidState) -> Unit) : (String) -> Unit {
        override fun invoke(value: String) {
            dispatchState(value)
        }

        fun dispatchState(state: String) {
            callback(MraidState.valueOf(state))
        }
    }

    /**
     * evaluateJavascript delivers results JSON-encoded, so a string result arrives as "\"abc\"".
     * Removing every double quote yields abc, but quotes inside the string are removed too.
     */
    private class ScriptResultCallback(private val callback: ((String) -> Unit)?) :
        ValueCallback<String> {
        override fun onReceiveValue(value: String) {
            val result = value.replace("\"", "")
            callback?.invoke(result)
        }
    }

    fun close() {
        runScript("mraid.close();")
    }

    /**
     * url is inserted into the script text as-is, without quoting or escaping.
     */
    fun expand(url: String = "") {
        runScript("mraid.expand($url);")
    }

    fun fireReadyEvent() {
        runScript("mraid.fireReadyEvent();")
    }

    fun fireViewableChangeEvent(isViewable: Boolean) {
        runScript("mraid.fireViewableChangeEvent($isViewable);")
    }

    fun getCurrentPosition(callback: ((String) -> Unit)?) {
        runScript("mraid.getCurrentPosition();", callback)
    }

    fun getMaxSize(callback: ((String) -> Unit)?) {
        runScript("mraid.getMaxSize();", callback)
    }

    fun getState(callback: (MraidState) -> Unit) {
        runScript("mraid.getState();", MraidStateCallback(callback))
    }

    fun getVersion(callback: ((String) -> Unit)?) {
        runScript("mraid.getVersion();", callback)
    }

    fun open(url: String) {
        runScript("mraid.open($url);")
    }

    fun setCurrentPosition(position: AdPosition) {
        runScript("mraid.setCurrentPosition(${position.left}, ${position.top}, ${position.size.width}, ${position.size.height});")
    }

    fun setDefaultPosition(position: AdPosition) {
        runScript("mraid.setDefaultPosition(${position.left}, ${position.top}, ${position.size.width}, ${position.size.height});")
    }

    fun setExpandSize(size: Size) {
        runScript("mraid.setExpandSize(${size.width}, ${size.height});")
    }

    fun setInfoLogLvl() {
        runScript("mraid.logLevel = mraid.LogLevelEnum.INFO;")
    }

    fun setMaxSize(size: Size) {
        runScript("mraid.setMaxSize(${size.width},${size.height});")
    }

    /**
     * The script argument is whatever prop's toString produces.
     */
    fun setOrientationProperties(prop: AdOrientationProperties) {
        runScript("mraid.setOrientationProperties($prop)")
    }

    fun setPlacementType(type: PlacementType) {
        runScript("mraid.setPlacementType('$type');")
    }

    fun setScreenSize(size: Size) {
        runScript("mraid.setScreenSize(${size.width}, ${size.height});")
    }

    /**
     * The annotation lets page JavaScript call this method only if this object is registered as a
     * JavaScript interface.
     */
    @JavascriptInterface
    fun setState(state: MraidState) {
        runScript("mraid.fireStateChangeEvent('$state');")
    }

    /**
     * Runs one separate setSupports script per feature; an empty argument list runs none.
     */
    fun setSupportedFeature(vararg features: SupportedNativeFeature) {
        for (i in features.indices) {
            runScript("mraid.setSupports('${features[i].mraidName}', true);")
        }
    }

    /**
     * evaluateJavascript exists only from KitKat on. On older devices the script runs through a
     * javascript: URL, which returns nothing, so any callback is never invoked.
     */
    private fun runScript(script: String, callback: ((String) -> Unit)? = null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, ScriptResultCallback(callback))
        } else {
            webView.loadUrl("javascript: $script")
        }
    }
}
