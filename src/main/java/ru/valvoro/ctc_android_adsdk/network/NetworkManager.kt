/*
 * Declares a suspending fetch of a response body as text, and a request that returns nothing. Both
 * can force HTTPS.
 */
package ru.valvoro.ctc_android_adsdk.network

import android.net.Uri
import java.io.IOException

interface NetworkManager {
    @Throws(IOException::class)
    suspend fun getData(urlStr: String, forceHttps: Boolean): String
    fun touch(uri: Uri, forceHttps: Boolean)
}
